/*
 * Holds font families loaded from app assets and looks up a typeface by family name and style.
 * Until init runs, families is null and every lookup returns null. A lookup takes the first family
 * with a matching name and, within it, the first style with a matching number.
 */
package net.belmelix.ui;

import android.content.res.AssetManager;
import android.graphics.Typeface;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class FontRegistry {
    public boolean cacheable = false;
    public boolean initialized = false;
    public boolean logging = false;

    public List<FontFamily> families = null;

    FontRegistry() {
        super();
    }

    /**
     * Fills families once from the files in assets/fonts: one family a file, named after the file
     * without its extension, holding the typeface as style 0.
     */
    public final synchronized void init(AssetManager assets) {
        // Repeat calls do nothing, so the assets are scanned only once.
        if (initialized)
            return;
        families = new ArrayList<FontFamily>();
        try {
            for (String file : assets.list("fonts")) {
                FontStyle fontStyle = new FontStyle(this);
                fontStyle.typeface = Typeface.createFromAsset(assets, "fonts/" + file);
                FontFamily family = new FontFamily(this);
                // The name is cut at the last dot, so "title.ttf" becomes "title" and "a.b.ttf"
                // becomes "a.b". A file with no dot makes substring throw.
                family.names = Collections.singletonList(file.substring(0, file.lastIndexOf('.')));
                family.styles = Collections.singletonList(fontStyle);
                families.add(family);
            }
        } catch (IOException e) {
            // Families read before the error stay loaded, and initialized is still set, so init
            // does not retry.
            e.printStackTrace();
        }
        initialized = true;
    }

    public final Typeface findTypeface(String name, int style) {
        Typeface result = null;

        if (null != families) {
            // A null name needs at least one family, and it takes the first name of the first
            // family.
            if (null == name) {
                name = families.get( 0 ).names.get( 0 );
            }

            searchLoop: for (FontFamily family : families) {
                for (String familyName : family.names) {
                    if (familyName.equals(name)) {
                        // Styles built by init keep the default 0, so only a style of 0 or -1
                        // matches them.
                        if (-1 == style)
                            style = 0;
                        for (FontStyle fontStyle : family.styles) {
                            if (fontStyle.style == style) {
                                result = fontStyle.typeface;
                                break searchLoop;
                            }
                        }
                    }
                }
            }
        }
        return result;
    }
}
