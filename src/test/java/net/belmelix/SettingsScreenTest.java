/*
 * Logs the demo user in and opens the drawer's settings row, checking that it starts
 * BelmelixPreferencesActivity. It then builds that activity from the recorded intent, counts its
 * list rows and saves a screenshot. Last, it taps one switch to see it stored in the default
 * preferences.
 */
package net.belmelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The settings screen from the drawer: the keys the app reads, a switched setting saved.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class SettingsScreenTest {
	private ScreenHarness harness;

	@After
	public void tearDown() {
		harness.stop();
	}

	@Test
	public void settingsOpenFromTheDrawerAndSave() throws Exception {
		harness = new ScreenHarness();
		MainActivity activity = harness.login();
		ScreenHarness.openDrawerRow(activity, 6);
		// Robolectric records started activities without launching them, so the intent is taken
		// here and the activity is built from it by hand.
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(BelmelixPreferencesActivity.class.getName(), started.getComponent().getClassName());
		BelmelixPreferencesActivity settings = Robolectric.buildActivity(BelmelixPreferencesActivity.class, started)
				.setup().get();
		ListView list = (ListView) settings.findViewById(android.R.id.list);
		// The count of six includes heading rows as well as setting rows.
		assertEquals(6, list.getCount());
		ScreenHarness.screenshot(settings, "settings");

		// Row 1, below the first heading, is "enable_notif_offers".
		list.performItemClick(list.getChildAt(1), 1, 1);
		// The read's default is true, so a false result can only come from a stored false, which
		// the tap wrote.
		assertFalse(harness.settings().getBoolean("enable_notif_offers", true));
	}
}
