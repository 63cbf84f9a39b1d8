/*
 * Holds a family's lookup names and styles, plus the registry that created it.
 */
package net.belmelix.ui;

import java.util.List;

public final class FontFamily {
    public List<String> names;
    public List<FontStyle> styles;

    final FontRegistry registry;

    public FontFamily(FontRegistry registry) {
        super();
        this.registry = registry;
    }
}
