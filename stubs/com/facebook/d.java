// Stand-in for the Facebook SDK's AppEventsLogger (obfuscated com.facebook.d): a plain stand-in;
// app events are not sent anywhere.
package com.facebook;

import android.content.Context;

public class d {

    /** activateApp */
    public static void a(Context context) {
    }

    /** onContextStop */
    public static void b() {
    }
}
