/*
 * Logs in through ScreenHarness, asks the server for a like so the user earns a badge, then opens
 * drawer row 4 and waits for the badge grid. Tapping the first cell must open a dialog that names
 * the first badge in AppState.badges. The harness is created inside the test and stopped in
 * tearDown.
 */
package net.belmelix;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.widget.GridView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The badges screen from the drawer: the user's badges, a tapped one described.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class BadgesScreenTest {
	private ScreenHarness harness;

	@After
	public void tearDown() {
		harness.stop();
	}

	@Test
	public void badgesAreListedAndDescribed() throws Exception {
		harness = new ScreenHarness();
		MainActivity activity = harness.login();
		// A badge earned since the login (a like gives "Fan") shows as owned.
		harness.ask(new JSONObject().put("rid", 4).put("oids", 11));
		ScreenHarness.openDrawerRow(activity, 4);
		// The grid must have laid out four cells, and the fourth cell's image tag must equal 4.
		// This keeps the screenshot from catching the grid before the badge earned after login has
		// been applied.
		ScreenHarness.await(() -> activity.badgesFragment != null && activity.findViewById(R.id.gridBadges) != null
				&& ((GridView) activity.findViewById(R.id.gridBadges)).getChildCount() == 4
				&& Integer.valueOf(4).equals(((GridView) activity.findViewById(R.id.gridBadges)).getChildAt(3)
						.findViewById(R.id.badgeImage).getTag()));
		ScreenHarness.screenshot(activity, "badges");

		GridView grid = (GridView) activity.findViewById(R.id.gridBadges);
		// The dialog is read as the latest one shown, so grid position 0 is compared with index 0
		// of AppState.badges.
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		AlertDialog info = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(AppState.badges.valueAt(0).name, ((TextView) info.findViewById(R.id.badgeName)).getText().toString());
	}
}
