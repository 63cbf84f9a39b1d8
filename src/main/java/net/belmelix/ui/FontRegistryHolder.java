/*
 * Gives the process one shared FontRegistry, created when this class loads.
 */
package net.belmelix.ui;

public final class FontRegistryHolder {
    private static final FontRegistry registry = new FontRegistry();

    public static FontRegistry getRegistry() {
        return registry;
    }
}
