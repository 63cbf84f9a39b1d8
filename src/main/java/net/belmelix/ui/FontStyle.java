/*
 * A typeface with its style number, tied to the registry that created it.
 */
package net.belmelix.ui;

import android.graphics.Typeface;

public final class FontStyle {
    public Typeface typeface;
    public int style;

    final FontRegistry registry;

    public FontStyle(FontRegistry registry) {
        super();
        this.registry = registry;
    }
}
