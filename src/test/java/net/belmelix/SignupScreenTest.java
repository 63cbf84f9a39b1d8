/*
 * Drives UserAuthActivity the way MainActivity starts it when no one is logged in. setUp builds
 * MainActivity with the service bound, takes the activity it started for a result, builds that and
 * switches it to the sign-up form. Each test then fills the form through submit, which reports the
 * error dialog's message, or passes results back to MainActivity by hand and waits on the shared
 * login state.
 */
package net.belmelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The sign-up / login form: from the welcome screen to a user the server knows, and the form's
 * checks.
 */
@RunWith(RobolectricTestRunner.class)
public class SignupScreenTest {
	private ScreenHarness harness;
	private UserAuthActivity auth;

	@Before
	public void setUp() throws Exception {
		// Without this, a dialog from an earlier test would still count as the latest one.
		ShadowAlertDialog.reset();
		harness = new ScreenHarness();
		// The service is made bindable before MainActivity is set up, in the same order as the
		// harness's login.
		harness.startService();
		harness.main = Robolectric.buildActivity(MainActivity.class).setup();
		// With no login MainActivity starts UserAuthActivity for a result. Taking that request
		// here also removes it, so later checks see only new requests.
		ShadowActivity.IntentForResult login = shadowOf(harness.main.get()).getNextStartedActivityForResult();
		auth = Robolectric.buildActivity(UserAuthActivity.class, login.intent).setup().get();
		auth.findViewById(R.id.btnSignup).performClick();
		ScreenHarness.await(() -> auth.findViewById(R.id.buttonSignup) != null);
	}

	@After
	public void tearDown() {
		harness.stop();
	}

	private String submit(String email, String password, String confirm) {
		((EditText) auth.findViewById(R.id.enterEmail)).setText(email);
		((EditText) auth.findViewById(R.id.enterPass)).setText(password);
		((EditText) auth.findViewById(R.id.confirmPass)).setText(confirm);
		// The record is cleared before the click, so only a dialog raised by this submission is
		// read. A null return means the form passed its checks.
		ShadowAlertDialog.reset();
		auth.findViewById(R.id.buttonSignup).performClick();
		AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
		return error == null || !error.isShowing() ? null : shadowOf(error).getMessage().toString();
	}

	@Test
	public void signUpReachesTheServerThroughMainActivity() {
		assertEquals(View.VISIBLE, auth.findViewById(R.id.confirmPass).getVisibility());
		assertEquals(null, submit("new@belmelix.net", "secret123", "secret123"));
		assertTrue(auth.isFinishing());
		ShadowActivity shadow = shadowOf(auth);
		assertEquals(Activity.RESULT_OK, shadow.getResultCode());
		Intent result = shadow.getResultIntent();
		assertTrue(result.getBooleanExtra("s", false));

		// Separately built activities do not hand results to each other, so the sign-up result is
		// delivered to MainActivity here.
		shadowOf(harness.main.get()).receiveResult(new Intent(harness.app, UserAuthActivity.class), shadow.getResultCode(),
				result);
		// Once logged in, MainActivity asks for the user's info and badges.
		ScreenHarness.await(() -> AuthPrefs.getLoginToken(harness.app) != null && AppState.badges != null);
		assertFalse(harness.main.get().isFinishing());
	}

	@Test
	public void formRejectsBadInput() {
		assertEquals("Email address too short!", submit("a@b.c", "secret123", "secret123"));
		assertEquals("Invalid email", submit("not-an-email", "secret123", "secret123"));
		// abcdef is six characters, one short of the seven the message asks for.
		assertEquals("Password must have at least 7 characters", submit("new@belmelix.net", "abcdef", "abcdef"));
		assertEquals("The passwords do not match", submit("new@belmelix.net", "secret123", "secret124"));
		assertEquals("", ((EditText) auth.findViewById(R.id.enterPass)).getText().toString());
		assertEquals("", ((EditText) auth.findViewById(R.id.confirmPass)).getText().toString());
		assertFalse(auth.isFinishing());

		// The sign-in form has no confirmation, and backing out tells MainActivity, which closes.
		auth.findViewById(R.id.txtViewSignIn).performClick();
		ScreenHarness.await(() -> auth.findViewById(R.id.confirmPass).getVisibility() == View.GONE);
		assertNotNull(auth.findViewById(R.id.buttonSignup));
		harness.main.get();
		// Code 1 is neither RESULT_OK (-1) nor RESULT_CANCELED (0). With no data, it makes
		// MainActivity finish.
		shadowOf(harness.main.get()).receiveResult(new Intent(harness.app, UserAuthActivity.class), 1, null);
		assertTrue(harness.main.get().isFinishing());
	}

	@Test
	public void refusedLoginAsksForTheLoginAgain() {
		Intent login = new Intent().putExtra("t", 1).putExtra("e", "demo@belmelix.net").putExtra("p", "wrongpass");
		shadowOf(harness.main.get()).receiveResult(new Intent(harness.app, UserAuthActivity.class), Activity.RESULT_OK, login);
		ScreenHarness.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Peeking waits without taking the request, so the next line still finds it. The request
		// from setUp was already taken, so this one is new.
		ScreenHarness.await(() -> shadowOf(harness.main.get()).peekNextStartedActivityForResult() != null);
		assertEquals(UserAuthActivity.class.getName(),
				shadowOf(harness.main.get()).getNextStartedActivityForResult().intent.getComponent().getClassName());
		assertEquals(null, AuthPrefs.getLoginToken(harness.app));
	}
}
