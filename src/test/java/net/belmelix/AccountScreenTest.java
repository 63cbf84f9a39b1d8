/*
 * Drives the account screen through ScreenHarness. setUp logs in, opens drawer row 5, and waits
 * until the account fragment shows the user's name, so each test starts on a filled screen. One
 * test checks the preselected gender and then polls until a changed choice is read back through
 * harness.ask. The other checks that the invite button opens a WebDialog.
 */
package net.belmelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.Spinner;
import android.widget.TextView;

import com.facebook.widget.WebDialog;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The account screen from the drawer: the user's info from the server, the gender choice, and
 * the Facebook invite.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class AccountScreenTest {
	private ScreenHarness harness;
	private MainActivity activity;

	@Before
	public void setUp() throws Exception {
		harness = new ScreenHarness();
		activity = harness.login();
		ScreenHarness.openDrawerRow(activity, 5);
		// The fragment and the name view can exist before the name is set, so waiting for the
		// exact text keeps the tests from reading a half-filled screen.
		ScreenHarness.await(() -> activity.accountFragment != null && activity.findViewById(R.id.txtUsername) != null
				&& "Demo User".equals(((TextView) activity.findViewById(R.id.txtUsername)).getText().toString()));
	}

	@After
	public void tearDown() {
		harness.stop();
	}

	/**
	 * Returns the "g" value of the reply to a request with rid 3; it throws if the call fails or
	 * the field is absent.
	 */
	private int storedGender() throws Exception {
		return harness.ask(new JSONObject().put("rid", 3)).getInt("g");
	}

	@Test
	public void accountShowsTheUserAndSendsTheChosenGender() throws Exception {
		Spinner gender = (Spinner) activity.findViewById(R.id.spinnerGender);
		assertEquals(1, gender.getSelectedItemPosition());
		ScreenHarness.screenshot(activity, "account");

		gender.setSelection(2);
		// The new choice is stored asynchronously, so this polls; an exception counts as "not
		// yet", and the poll tries again.
		ScreenHarness.await(() -> {
			try {
				return storedGender() == 2;
			} catch (Exception e) {
				return false;
			}
		});
	}

	@Test
	public void inviteShowsTheInviteDialogAtTheFirstTap() {
		activity.findViewById(R.id.btnInvite).performClick();
		// Runs the work the click posted to the main thread, so the dialog exists before the
		// check.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ShadowDialog.getLatestDialog() instanceof WebDialog);
	}
}
