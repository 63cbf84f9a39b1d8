package net.belmelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The nearby page of home: empty at first, a store identified by the server shown, a tap opening
 * all its offers.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class NearbyScreenTest {
	private ScreenHarness harness;

	@After
	public void tearDown() {
		harness.stop();
	}

	@Test
	public void nearbyStoresAreShownAndOpen() throws Exception {
		harness = new ScreenHarness();
		MainActivity activity = harness.login();
		ScreenHarness.await(() -> activity.homeFragment != null);
		activity.homeFragment.pager.setCurrentItem(1);
		ScreenHarness.await(() -> activity.nearMerchantsFragment != null);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.txtNoMerchants).getVisibility());

		// The service lists a store it has identified and says so with the beacons' labels.
		harness.service.get().nearMerchants.add(new NearMerchant(1));
		activity.sendBroadcast(new Intent("net.belmelix.ACTION_BEACON_SCAN_RES").putExtra("bp", new int[] { 101 }));
		GridView grid = (GridView) activity.findViewById(R.id.gridStores);
		ScreenHarness.await(() -> grid.getCount() == 1);
		assertEquals(View.GONE, activity.findViewById(R.id.txtNoMerchants).getVisibility());
		ScreenHarness.screenshot(activity, "nearby");

		// Fashion only: the chosen categories leave the Corner Bakery out, its own pages show all its offers.
		activity.categoryIds = new long[] { 2 };
		grid.performItemClick(grid.getChildAt(0), 0, 1);
		ScreenHarness.await(() -> activity.merchantPagesFragment != null);
		assertTrue(activity.merchantPagesFragment.getArguments().getBoolean("show_all"));
		ViewPager pages = (ViewPager) activity.findViewById(R.id.pagerMerchants);
		ScreenHarness.await(() -> ScreenHarness.onPage(pages, android.R.id.list) != null);
		assertEquals(1, MerchantStore.getInstance().getMerchantsWithOffers()[pages.getCurrentItem()].merchantId);
		assertEquals(3, ((ListView) ScreenHarness.onPage(pages, android.R.id.list)).getCount());
	}
}
