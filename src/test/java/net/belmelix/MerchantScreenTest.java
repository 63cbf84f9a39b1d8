/*
 * Before each test, logs in, opens merchant 1's pages with showOffersList and waits for the
 * current page's list to hold three rows. pages and offers look the views up again on each call.
 * The tests cover three things: tapping an offer into the offer pager; the tracker reporting the
 * merchant opened at the second page; and the map menu showing the current page's stores, with
 * back returning to that same page.
 */
package net.belmelix;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.internal.MapDelegate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Merchant pages: a merchant's offers, a tapped offer opening at its page, the merchant opened
 * reported, and the store map of the merchant on screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class MerchantScreenTest {
	private ScreenHarness harness;
	private MainActivity activity;

	@Before
	public void setUp() throws Exception {
		harness = new ScreenHarness();
		activity = harness.login();
		activity.showOffersList(1, false);
		// The count of 3 includes the header row as well as the offers.
		ScreenHarness.await(() -> activity.merchantPagesFragment != null && offers() != null && offers().getCount() == 3);
	}

	@After
	public void tearDown() {
		harness.stop();
	}

	private ViewPager pages() {
		return (ViewPager) activity.findViewById(R.id.pagerMerchants);
	}

	private ListView offers() {
		return (ListView) ScreenHarness.onPage(pages(), android.R.id.list);
	}

	@Test
	public void merchantShowsItsOffersAndOpensTheTappedOne() throws Exception {
		// getCategoryArray, indexed by pager position, gives the merchant on screen, which is
		// merchant 1 after setUp.
		assertEquals(1, activity.getCategoryArray()[pages().getCurrentItem()].merchantId);
		ScreenHarness.screenshot(activity, "merchant");

		// Row 2 is the second offer: the header takes row 0.
		offers().performItemClick(null, 2, 2);
		ScreenHarness.await(() -> activity.offersFragment != null && activity.offersFragment.pagerAdapter != null);
		ViewPager offerPages = (ViewPager) activity.findViewById(R.id.offersPager);
		ScreenHarness.await(() -> ScreenHarness.onPage(offerPages, R.id.title) != null);
		assertEquals("Cake for two", ((TextView) ScreenHarness.onPage(offerPages, R.id.title)).getText().toString());
	}

	@Test
	public void aMerchantOpenedAtItsPageIsTheOneReported() {
		int second = activity.getCategoryArray()[1].merchantId;
		// Opening the second entry moves the pager to index 1, and the last tracker hit carries
		// that merchant's id under &cd3.
		activity.showOffersList(second, false);
		ScreenHarness.await(() -> pages() != null && pages().getCurrentItem() == 1 && offers() != null);
		java.util.List<java.util.Map<String, String>> hits = ((MainApp) activity.getApplication()).getTracker().hits;
		assertEquals(String.valueOf(second), hits.get(hits.size() - 1).get("&cd3"));
	}

	@Test
	public void mapShowsTheStoresOfThePageOnScreen() {
		// Switches to whichever page is not current, so the map has to follow the page on screen
		// rather than the merchant first opened.
		int other = pages().getCurrentItem() == 0 ? 1 : 0;
		pages().setCurrentItem(other);
		int merchantId = activity.getCategoryArray()[other].merchantId;
		shadowOf(activity).clickMenuItem(R.id.action_show_map);
		ScreenHarness.await(() -> activity.mapFragment != null && activity.mapFragment.map != null);
		assertEquals(merchantId, activity.mapFragment.getArguments().getInt("m"));
		MapDelegate map = activity.mapFragment.map.a;
		// Merchant 1 has two stores and the other merchant one. The map must get that many markers
		// and one camera move, and the fragment's own marker list must match.
		int stores = merchantId == 1 ? 2 : 1;
		ScreenHarness.await(() -> map.markers.size() == stores && map.cameraMoves.size() == 1);
		assertEquals(stores, activity.mapFragment.markers.size());

		// Back shows the page the map was opened from.
		activity.onBackPressed();
		ScreenHarness.await(() -> activity.merchantPagesFragment != null && offers() != null);
		assertEquals(other, pages().getCurrentItem());
		// Both the pager and the fragment's currentPosition must be back at the page the map was
		// opened from.
		assertEquals(other, activity.merchantPagesFragment.currentPosition);
	}
}
