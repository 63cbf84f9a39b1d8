// Stand-in for Play services analytics' HitBuilders.EventBuilder (obfuscated
// com.google.android.gms.b.i): builds an event hit as a map of fields.
package com.google.android.gms.b;

import java.util.HashMap;
import java.util.Map;

public class i {

    private final Map<String, String> fields = new HashMap<String, String>();

    public i() {
        fields.put("&t", "event");
    }

    /** set */
    public i a(String key, String value) {
        fields.put(key, value);
        return this;
    }

    /** setCustomDimension */
    public i a(int index, String value) {
        fields.put("&cd" + index, value);
        return this;
    }

    /** build */
    public Map<String, String> a() {
        return new HashMap<String, String>(fields);
    }
}
