// Stand-in for Play services analytics' GoogleAnalytics (obfuscated com.google.android.gms.b.e): a
// plain stand-in that hands out trackers which keep the hits they are given; nothing is sent.
package com.google.android.gms.b;

import android.content.Context;

public class e {

    private static e instance;

    /** getInstance */
    public static synchronized e a(Context context) {
        if (instance == null) {
            instance = new e();
        }
        return instance;
    }

    /** newTracker */
    public o b() {
        return new o();
    }
}
