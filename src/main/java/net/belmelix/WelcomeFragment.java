/*
 * Welcome screen with Facebook, sign-up and login buttons. The Facebook button opens a session
 * requesting "email" and "user_birthday". Session changes from a(cg, dd, Exception) and from g all
 * go through onSessionStateChange, which passes session.d() to the host's TokenCallback when
 * state.a() is true. The sign-up and login buttons instead ask UserAuthActivity to show its auth
 * fragment. uiHelper is created in b and receives the fragment's later state, result and lifecycle
 * calls.
 */
package net.belmelix;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.Arrays;

public final class WelcomeFragment extends Fragment implements View.OnClickListener, com.facebook.cy {

    private TokenCallback listener = null;
    private com.facebook.dl uiHelper;

    /**
     * When state.a() is true and a listener is attached, session.d() is handed to it. Otherwise
     * only state.b() is called, and its result is not used.
     */
    private void onSessionStateChange(final com.facebook.cg session, final com.facebook.dd state, Exception exception) {
        new StringBuilder("FB sessionStateChange: ").append(state.name());
        if (exception != null) {
            new StringBuilder("FB sessionStateChange: exception : ").append(exception.getMessage());
        }
        if (state.a()) {
            if (listener != null) {
                listener.onTokenReceived(session.d());
            }
        } else {
            state.b();
        }
    }

    @Override
    public final View a(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.welcome, container, false);
    }

    @Override
    public final void a(final int requestCode, final int resultCode, final Intent data) {
        super.a(requestCode, resultCode, data);
        // Every activity result is passed to uiHelper, whatever its request code.
        this.uiHelper.a(requestCode, resultCode, data, null);
    }

    @Override
    public final void a(final Activity activity) {
        super.a(activity);
        // The host activity must implement TokenCallback, otherwise this cast throws
        // ClassCastException when a(Activity) runs.
        this.listener = ((TokenCallback) activity);
    }

    @Override
    public final void a(final View view, final Bundle savedInstanceState) {
        super.a(view, savedInstanceState);
        view.findViewById(R.id.btnFacebook).setOnClickListener(this);
        view.findViewById(R.id.btnSignup).setOnClickListener(this);
        view.findViewById(R.id.btnLogin).setOnClickListener(this);
    }

    @Override
    public final void a(final com.facebook.cg session, final com.facebook.dd state, final Exception exception) {
        this.onSessionStateChange(session, state, exception);
    }

    @Override
    public final void b(final Bundle savedInstanceState) {
        super.b(savedInstanceState);
        // uiHelper is used by g, h, d and a(int, int, Intent), so b must run before them or they
        // throw NullPointerException.
        this.uiHelper = new com.facebook.dl(u, this);
        this.uiHelper.a(savedInstanceState);
    }

    @Override
    public final void d(final Bundle outState) {
        super.d(outState);
        this.uiHelper.b(outState);
    }

    @Override
    public final void g() {
        super.g();
        final com.facebook.cg session = com.facebook.cg.g();
        // A current session for which a() or b() is true goes through onSessionStateChange at once
        // with its state from c(), so the listener can receive the token again on each g call.
        if ((session != null) && ((session.a()) || (session.b()))) {
            this.onSessionStateChange(session, session.c(), null);
        }
        this.uiHelper.a();

        MainApp application = (MainApp) u.getApplication();
        com.google.android.gms.b.o tracker = application.getTracker();
        tracker.a("&cd", "Welcome");
        tracker.a(new com.google.android.gms.b.l().a());
    }

    @Override
    public final void h() {
        this.uiHelper.b();
        super.h();
    }

    @Override
    public final void i() {
        com.facebook.d.b();
        super.i();
    }

    @Override
    public final void k() {
        super.k();
    }

    public final void onClick(final View view) {
        switch (view.getId()) {
        // Clicks from any view other than the three buttons fall to the default branch and are
        // ignored.
        default:
            return;
        case R.id.btnFacebook:
            final com.facebook.cu openRequest = new com.facebook.cu(this);
            openRequest.b(Arrays.asList(new String[] { "email", "user_birthday" }));
            com.facebook.cg session = com.facebook.cg.g();
            // A new session is made and set as current when none exists or when the existing
            // session's b() is true; otherwise the current session receives the open request.
            if ((session == null) || (session.b())) {
                session = new com.facebook.cg(this.u);
                com.facebook.cg.a(session);
            }
            session.a(openRequest);
            return;
        // Sign-up passes true as the first argument and login passes false; both pass true as the
        // second, and both need the host to be a UserAuthActivity.
        case R.id.btnSignup:
            ((UserAuthActivity) this.u).showAuthFragment(true, true);
            return;
        case R.id.btnLogin:
            ((UserAuthActivity) this.u).showAuthFragment(false, true);
            return;
        }
    }
}
