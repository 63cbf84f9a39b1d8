/*
 * Logs in through ScreenHarness before each test and drives MainActivity directly, with no
 * screenshots. notification delivers an intent with the given action, and the merchant id in extra
 * m, through the activity controller's newIntent. The back test checks three steps in order:
 * closing an open drawer, returning from merchant pages to home, then a confirm dialog whose
 * positive button finishes the activity.
 */
package net.belmelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.widget.DrawerLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * MainActivity itself: the notification actions open their screens, back walks the history and
 * asks before leaving.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
	private ScreenHarness harness;
	private MainActivity activity;

	@Before
	public void setUp() throws Exception {
		harness = new ScreenHarness();
		activity = harness.login();
	}

	@After
	public void tearDown() {
		harness.stop();
	}

	private void notification(String action, int merchantId) {
		harness.main.newIntent(new Intent(harness.app, MainActivity.class).setAction(action).putExtra("m", merchantId));
		// Because the condition is already true, await returns at its first check.
		ScreenHarness.await(() -> true);
	}

	@Test
	public void notificationActionsOpenTheirScreens() {
		notification("net.belmelix.ACTION_CLOSEST_MERCHANT", 2);
		ScreenHarness.await(() -> activity.merchantPagesFragment != null);
		// The closest-merchant action puts the merchant id in argument a of the merchant pages.
		// The popup offer action opens list type 1 with the id in argument b, and new offers found
		// opens list type 4.
		assertEquals(2, activity.merchantPagesFragment.getArguments().getInt("a"));

		notification("net.belmelix.ACTION_POPUP_CLOSEST_OFFER", 1);
		ScreenHarness.await(() -> activity.offersFragment != null);
		assertEquals(1, activity.offersFragment.getListType());
		assertEquals(1, activity.offersFragment.getArguments().getInt("b"));

		notification("net.belmelix.ACTION_NEW_OFFERS_FOUND", 0);
		ScreenHarness.await(() -> activity.offersFragment != null && activity.offersFragment.getListType() == 4);
	}

	@Test
	public void backWalksTheHistoryThenAsksBeforeLeaving() {
		DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
		drawer.openDrawer(activity.findViewById(R.id.left_drawer));
		activity.onBackPressed();
		assertFalse(drawer.isDrawerOpen(activity.findViewById(R.id.left_drawer)));

		// Merchant pages opened over home are popped by the first back, and the activity is not
		// finished.
		activity.showOffersList(1, false);
		ScreenHarness.await(() -> activity.merchantPagesFragment != null);
		activity.onBackPressed();
		ScreenHarness.await(() -> activity.merchantPagesFragment == null && activity.homeFragment != null);
		assertFalse(activity.isFinishing());

		activity.onBackPressed();
		// At home, back does not leave directly; it shows this dialog first.
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(exit.isShowing());
		exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ScreenHarness.await(() -> activity.isFinishing());
	}
}
