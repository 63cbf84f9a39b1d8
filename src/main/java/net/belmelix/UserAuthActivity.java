/*
 * Entry activity for authentication. A user with a stored login token goes straight to
 * MainActivity. Otherwise a welcome fragment is shown, which showAuthFragment later replaces with
 * the signup fragment. A token arriving through onTokenReceived is returned to the caller with
 * RESULT_OK, while pressing back returns result code 1.
 */
package net.belmelix;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

/** Activity for signing up or logging in */
public class UserAuthActivity extends android.support.v4.app.x implements TokenCallback {

	SignupFragment authFragment = null;
    private Fragment fragment;
    boolean isRegistering = false;

    public final void showAuthFragment(boolean isSignup, boolean noRedirection) {
        isRegistering = isSignup;
		// A new SignupFragment is created on every call; isRegistering records which mode it was
		// opened for.
		authFragment = new SignupFragment();

        if (!noRedirection) {
            b.c();
        }

        android.support.v4.app.ao trans = b.a();
        trans.b(android.R.id.content, authFragment);
        trans.a((String)null);
        trans.a();
    }

    @Override
    public final void onTokenReceived(String token) {
        Intent authResults = new Intent();
        authResults.putExtra("t", 2);
        authResults.putExtra("f", token);
        setResult(RESULT_OK, authResults);
		finish();
    }

    @Override
    public void onBackPressed() {
		// tell the caller that authentication was canceled
		setResult(1);

        // The result is set before super.onBackPressed, which may finish the activity. The value 1
        // equals RESULT_FIRST_USER, unlike the RESULT_OK (-1) from onTokenReceived.
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

		boolean loggedIn = AuthPrefs.getLoginToken(this) != null;
        if (!loggedIn) {
            // When state is being restored, no new WelcomeFragment is created; fragment is taken
            // from b.a with the content id instead.
            if (savedInstanceState == null) {
                fragment = new WelcomeFragment();
                b.a().a(android.R.id.content, fragment).a();
            } else {
                fragment = b.a(android.R.id.content);
            }
        } else {
            Intent userIntent = new Intent(this, MainActivity.class);
			userIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		    startActivity(userIntent);
            // finish removes this activity, so pressing back from MainActivity does not return to
            // the auth screen.
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        com.facebook.d.a(this);
    }
}
