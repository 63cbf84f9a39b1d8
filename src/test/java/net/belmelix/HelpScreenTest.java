/*
 * Logs in through ScreenHarness, opens drawer row 7 and waits until the help pager's current page
 * holds an image view. It checks that the image has a drawable, that home's change-city menu item
 * is gone, and takes a screenshot. Moving to index 2 must load that page's image and make the
 * tracker's last hit carry Page 3 under &dp, one more than the index.
 */
package net.belmelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The help pager from the drawer: its pictures, a page turn reported.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class HelpScreenTest {
	private ScreenHarness harness;

	@After
	public void tearDown() {
		harness.stop();
	}

	@Test
	public void helpShowsItsPagesAndTurns() throws Exception {
		harness = new ScreenHarness();
		MainActivity activity = harness.login();
		ScreenHarness.openDrawerRow(activity, 7);
		// The wait ends only once onPage finds an image view on the pager's current page.
		ScreenHarness.await(() -> activity.findViewById(R.id.pager) != null
				&& ScreenHarness.onPage((ViewPager) activity.findViewById(R.id.pager), R.id.image) != null);
		ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
		assertNotNull(((ImageView) ScreenHarness.onPage(pager, R.id.image)).getDrawable());
		// Home's menu left with home.
		assertNull(shadowOf(activity).getOptionsMenu().findItem(R.id.action_change_city));
		ScreenHarness.screenshot(activity, "help");

		pager.setCurrentItem(2);
		ScreenHarness.await(() -> ScreenHarness.onPage(pager, R.id.image) != null);
		assertNotNull(((ImageView) ScreenHarness.onPage(pager, R.id.image)).getDrawable());
		// Only the last recorded hit is checked, so earlier hits from login and the first page do
		// not matter.
		java.util.List<Map<String, String>> hits = ((MainApp) activity.getApplication()).getTracker().hits;
		assertEquals("Page 3", hits.get(hits.size() - 1).get("&dp"));
	}
}
