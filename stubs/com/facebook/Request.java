// Stand-in for the Facebook SDK's Request (com.facebook.Request): the "me" request answers, on the
// main thread, with the open session's user; no network.
package com.facebook;

import android.os.Handler;
import android.os.Looper;

public class Request {

    public static void executeMeRequestAsync(final cg session, final bt callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.a(session.a() ? session.user() : null, new cf());
            }
        });
    }
}
