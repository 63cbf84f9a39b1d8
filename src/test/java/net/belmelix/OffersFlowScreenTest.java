package net.belmelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Merchants and offers from the home list on: chosen categories, pull to refresh, the long-press
 * offer lists, likes, and the details of offers found near a store.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class OffersFlowScreenTest {
	private ScreenHarness harness;
	private MainActivity activity;

	@Before
	public void setUp() throws Exception {
		harness = new ScreenHarness();
	}

	@After
	public void tearDown() {
		harness.stop();
	}

	private ListView merchants() {
		return (ListView) activity.findViewById(R.id.listStores);
	}

	/** The home list's row of the merchant, once the list shows this many merchants. */
	private View row(int merchantId, int count) {
		ScreenHarness.await(() -> merchants() != null && merchants().getCount() == count && merchants().getChildCount() == count);
		for (int i = 0; i < count; i++) {
			if (merchants().getItemIdAtPosition(i) == merchantId) {
				return merchants().getChildAt(i);
			}
		}
		return null;
	}

	/** The title on the open offer page. */
	private String offerTitle() {
		ScreenHarness.await(() -> activity.offersFragment != null && activity.findViewById(R.id.offersPager) != null
				&& ScreenHarness.onPage((ViewPager) activity.findViewById(R.id.offersPager), R.id.title) != null);
		return ((TextView) ScreenHarness.onPage((ViewPager) activity.findViewById(R.id.offersPager), R.id.title)).getText().toString();
	}

	private View onOfferPage(int id) {
		return ScreenHarness.onPage((ViewPager) activity.findViewById(R.id.offersPager), id);
	}

	/** What the app server answers for the user. */
	private JSONObject ask(String body) {
		try {
			return harness.ask(new JSONObject(body));
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	private boolean likedOnServer() {
		return ask("{\"rid\": 6, \"oids\": [11]}").optJSONArray("offers").optJSONObject(0).optBoolean("liked");
	}

	@Test
	public void chosenCategoriesAreKeptAndFilterTheMerchants() {
		activity = harness.login();
		row(2, 2);
		shadowOf(activity).clickMenuItem(R.id.action_select_categories);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Fashion, category 2: only the Thread Shop has such offers.
		dialog.getListView().performItemClick(null, 1, 2);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ScreenHarness.await(() -> "2,".equals(harness.settings().getString("categories", null)));
		row(2, 1);
		assertEquals(2, merchants().getItemIdAtPosition(0));

		// A new start restores the choice.
		harness.main.pause().stop().destroy();
		harness.main = Robolectric.buildActivity(MainActivity.class).setup();
		activity = harness.main.get();
		row(2, 1);
		assertEquals(2, merchants().getItemIdAtPosition(0));
		shadowOf(activity).clickMenuItem(R.id.action_select_categories);
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().getListView().isItemChecked(1));
	}

	@Test
	public void pullToRefreshAsksTheServerAgain() throws Exception {
		activity = harness.login();
		row(1, 2);
		// Claimed on another device: the list learns of it only when asked again.
		ask("{\"rid\": 6, \"oids\": [11], \"f\": 1}");
		View swipe = activity.findViewById(R.id.swipeLayout);
		long now = SystemClock.uptimeMillis();
		swipe.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 10, 0));
		swipe.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 100, 300, 0));
		swipe.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 100, 300, 0));
		ScreenHarness.await(() -> ((TextView) row(1, 2).findViewById(R.id.txtVouchers)).getText().toString().startsWith("1"));

		// The vouchers cell opens the merchant's vouchers.
		row(1, 2).findViewById(R.id.txtVouchers).performClick();
		assertEquals("Free croissant", offerTitle());
		assertTrue(((TextView) onOfferPage(R.id.btnClaim)).getText().toString().startsWith("View voucher"));
	}

	@Test
	public void longPressOpensTheFilteredOrAllOffers() {
		// Food, chosen at an earlier start: the Thread Shop has one such offer of its two.
		harness.settings().edit().putString("categories", "1,").commit();
		activity = harness.login();
		for (int choice = 0; choice < 2; choice++) {
			View shop = row(2, 2);
			merchants().getOnItemLongClickListener().onItemLongClick(merchants(), shop, merchants().indexOfChild(shop), 2);
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(choice);
			int offers = choice == 0 ? 1 : 2;
			ScreenHarness.await(() -> activity.merchantPagesFragment != null && activity.merchantPagesFragment.getArguments().getInt("a") == 2
					&& ScreenHarness.onPage((ViewPager) activity.findViewById(R.id.pagerMerchants), android.R.id.list) != null);
			ListView list = (ListView) ScreenHarness.onPage((ViewPager) activity.findViewById(R.id.pagerMerchants), android.R.id.list);
			// The header takes a row.
			assertEquals(offers + 1, list.getCount());
			if (choice == 0) {
				activity.onBackPressed();
				ScreenHarness.await(() -> activity.merchantPagesFragment == null);
			}
		}
		// The first of all its offers opens.
		((ListView) ScreenHarness.onPage((ViewPager) activity.findViewById(R.id.pagerMerchants), android.R.id.list)).performItemClick(null, 1, 1);
		assertEquals("New collection", offerTitle());
	}

	@Test
	public void likeAndUnlikeAreKeptOnTheServer() throws Exception {
		activity = harness.login();
		activity.showFragment(1, 1, 0);
		assertEquals("Free croissant", offerTitle());
		onOfferPage(R.id.btnLike).performClick();
		assertTrue(onOfferPage(R.id.btnLike).isSelected());
		ScreenHarness.await(() -> likedOnServer());

		// Favourites list the liked offer; unliked there, the server forgets it.
		ScreenHarness.openDrawerRow(activity, 2);
		ScreenHarness.await(() -> activity.offersFragment != null && activity.offersFragment.getListType() == 2);
		assertEquals("Free croissant", offerTitle());
		assertTrue(onOfferPage(R.id.btnLike).isSelected());
		onOfferPage(R.id.btnLike).performClick();
		assertFalse(onOfferPage(R.id.btnLike).isSelected());
		ScreenHarness.await(() -> !likedOnServer());
	}

	@Test
	public void offersFoundNearAStoreGetTheirDetailsAndOpenAsNewOffers() throws Exception {
		// In Riverton, the Thread Shop's offers are not known yet.
		activity = harness.login(2, "Riverton");
		// The presence poll's reply for the Thread Shop's beacon, taken as the client takes it.
		JSONObject found = ask("{\"rid\": 11, \"bc\": {\"102\": {}}}");
		OfferStore.getInstance().loadOffers(found.getJSONObject("offers"));
		harness.app.sendBroadcast(new Intent("net.belmelix.ACTION_NEW_OFFERS_FOUND"));
		ScreenHarness.await(() -> OfferStore.getOffer(21).title != null && OfferStore.getOffer(23).title != null);

		// The notification's tap: the unseen offers, highest priority first, the first one seen.
		harness.main.newIntent(new Intent(harness.app, MainActivity.class).setAction("net.belmelix.ACTION_NEW_OFFERS_FOUND"));
		assertEquals("New collection", offerTitle());
		assertEquals(4, activity.offersFragment.pagerAdapter.getCount());
		ScreenHarness.await(() -> ask("{\"rid\": 3}").optInt("offers") == 1);
	}
}
