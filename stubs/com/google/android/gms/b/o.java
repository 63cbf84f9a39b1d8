// Stand-in for Play services analytics' Tracker (obfuscated com.google.android.gms.b.o): keeps each
// hit it is given, with the fields set on the tracker (such as "&cd", the screen name) at that time.
package com.google.android.gms.b;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class o {

    /** The hits sent so far, oldest first. */
    public final List<Map<String, String>> hits = Collections.synchronizedList(new ArrayList<Map<String, String>>());

    private final Map<String, String> fields = new HashMap<String, String>();

    /** set */
    public synchronized void a(String key, String value) {
        fields.put(key, value);
    }

    /** send */
    public synchronized void a(Map<String, String> hit) {
        Map<String, String> kept = new HashMap<String, String>(fields);
        kept.putAll(hit);
        hits.add(kept);
    }
}
