// Stand-in for Play services analytics' HitBuilders.ScreenViewBuilder (obfuscated
// com.google.android.gms.b.l): builds a screen-view hit as a map of fields.
package com.google.android.gms.b;

import java.util.HashMap;
import java.util.Map;

public class l {

    private final Map<String, String> fields = new HashMap<String, String>();

    public l() {
        fields.put("&t", "screenview");
    }

    /** setCustomDimension */
    public l a(int index, String value) {
        fields.put("&cd" + index, value);
        return this;
    }

    /** build */
    public Map<String, String> a() {
        return new HashMap<String, String>(fields);
    }
}
