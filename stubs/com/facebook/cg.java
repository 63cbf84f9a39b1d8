// Stand-in for the Facebook SDK's Session (obfuscated com.facebook.cg), a sign-in service: a plain
// stand-in with no network. A session opens, when asked, for the device's one Facebook user with a
// new access token, and tells its callbacks (cy) each state change.
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

public class cg {

    private static cg active;
    /** The lifecycle helpers whose callbacks follow the active session. */
    static final Set<dl> helpers = new LinkedHashSet<dl>();

    private final Context context;
    private final Set<cy> callbacks = new LinkedHashSet<cy>();
    private dd state = dd.CREATED;
    private String accessToken;

    public cg(Context context) {
        this.context = context;
    }

    /** getActiveSession */
    public static cg g() {
        return active;
    }

    /** setActiveSession */
    public static void a(cg session) {
        active = session;
        if (session != null) {
            for (dl helper : helpers) {
                session.addCallback(helper.callback);
            }
        }
    }

    /** openActiveSession with the login screen: a new active session, opened, reporting to callback. */
    public static cg a(Activity activity, cy callback) {
        cg session = new cg(activity);
        a(session);
        session.addCallback(callback);
        session.open();
        return session;
    }

    void addCallback(cy callback) {
        if (callback != null) {
            callbacks.add(callback);
        }
    }

    void removeCallback(cy callback) {
        callbacks.remove(callback);
    }

    /** isOpened */
    public final boolean a() {
        return state.a();
    }

    /** isClosed */
    public final boolean b() {
        return state.b();
    }

    /** getState */
    public final dd c() {
        return state;
    }

    /** getAccessToken: null until opened. */
    public final String d() {
        return accessToken;
    }

    /** openForRead */
    public final void a(cu request) {
        open();
    }

    private void open() {
        if (state != dd.CREATED) {
            throw new UnsupportedOperationException("Session: an attempt was made to open a session that was not new.");
        }
        setState(dd.OPENING, null);
        // The service reports the opened session later, not inside the open call.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (state == dd.OPENING) {
                    accessToken = "fb." + user().getId() + "." + UUID.randomUUID().toString().replace("-", "");
                    setState(dd.OPENED, null);
                }
            }
        });
    }

    /** Logs out: the session closes and forgets its token. */
    public final void closeAndClearTokenInformation() {
        accessToken = null;
        if (!state.b()) {
            setState(dd.CLOSED, null);
        }
    }

    /** The signed-in user: the device's one Facebook user, whose id is fixed for the app. */
    final GraphUser user() {
        String id = String.valueOf(100000000000000L + Math.abs((long) context.getPackageName().hashCode()));
        return new GraphUser(id, "Facebook User");
    }

    private void setState(dd newState, Exception exception) {
        state = newState;
        for (cy callback : new ArrayList<cy>(callbacks)) {
            callback.a(this, newState, exception);
        }
    }
}
