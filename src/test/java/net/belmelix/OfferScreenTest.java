/*
 * Each test logs in, calls showFragment(1, 1, 0) and waits until the offer pager's current page
 * has a title; view finds ids on the current page through onPage. The tests claim offer 11 and
 * open its voucher dialog, and swipe to the next page with the card effect off. They check that
 * the second offer has no claim button and time the full-screen mode with the looper clock. Last,
 * a Facebook share adds five to merchant 1's token total, and a claim then brings the total to the
 * server's figure.
 */
package net.belmelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Offer pages: the offer shown and reported as seen, a claim giving a voucher with its barcode,
 * no Claim button on an offer that cannot be claimed, the description panel holding off the
 * full-screen mode, a Facebook share giving tokens, a page swiped in shown whole.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class OfferScreenTest {
	private ScreenHarness harness;
	private MainActivity activity;
	/**
	 * Assigned inside the wait conditions, so after each wait it refers to the pager found by the
	 * last check.
	 */
	private ViewPager pages;

	@Before
	public void setUp() throws Exception {
		harness = new ScreenHarness();
		activity = harness.login();
		activity.showFragment(1, 1, 0);
		ScreenHarness.await(() -> activity.offersFragment != null
				&& (pages = (ViewPager) activity.findViewById(R.id.offersPager)) != null
				&& ScreenHarness.onPage(pages, R.id.title) != null);
	}

	@After
	public void tearDown() {
		harness.stop();
	}

	private View view(int id) {
		return ScreenHarness.onPage(pages, id);
	}

	@Test
	public void offerIsShownAndClaimedForAVoucher() throws Exception {
		assertEquals("Free croissant", ((TextView) view(R.id.title)).getText().toString());
		// Showing the offer marks it flagged in OfferStore; flagged offers are left out of
		// getSortedOffers.
		assertTrue(OfferStore.getOffer(11).flagged);
		ScreenHarness.screenshot(activity, "offer");

		view(R.id.btnClaim).performClick();
		// The claim is done once the voucher is stored and the button reads View voucher; from
		// then on the same button opens the voucher dialog.
		ScreenHarness.await(() -> OfferStore.getOffer(11).getVoucher() != null
				&& ((Button) view(R.id.btnClaim)).getText().toString().startsWith("View voucher"));
		// Reset so that getLatestAlertDialog returns the dialog opened by the next click.
		ShadowAlertDialog.reset();
		view(R.id.btnClaim).performClick();
		AlertDialog voucher = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(OfferStore.getOffer(11).getVoucher(),
				((TextView) voucher.findViewById(R.id.txtVoucher)).getText().toString());
		assertEquals(View.VISIBLE, voucher.findViewById(R.id.barcode).getVisibility());
		// The details start below the header, which the voucher button's lines make taller.
		voucher.dismiss();
		view(R.id.descr).performClick();
		assertTrue(view(R.id.scroll).getPaddingTop() >= view(R.id.offerHeader).getBottom());
	}

	@Test
	public void pageSwipedInWithTheFadeIsShownWhole() throws Exception {
		// Sets useCardEffect to false on the object in pages.a by reflection, since the field is
		// not reachable otherwise, so the swipe uses the fade.
		java.lang.reflect.Field card = CardPageTransformer.class.getDeclaredField("useCardEffect");
		card.setAccessible(true);
		card.set(pages.a, false);
		long now = SystemClock.uptimeMillis();
		// A leftward drag of 180 pixels, from x 300 to 120 over 60 ms, must move the pager to the
		// next page.
		pages.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 300, 300, 0));
		pages.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_MOVE, 250, 300, 0));
		pages.dispatchTouchEvent(MotionEvent.obtain(now, now + 40, MotionEvent.ACTION_MOVE, 120, 300, 0));
		pages.dispatchTouchEvent(MotionEvent.obtain(now, now + 60, MotionEvent.ACTION_UP, 120, 300, 0));
		assertEquals(1, pages.getCurrentItem());
		View page = view(R.id.title);
		// Climbs from the title to the pager's direct child, whose alpha must be fully opaque once
		// the page has settled.
		while (page.getParent() != pages) {
			page = (View) page.getParent();
		}
		assertEquals(1f, page.getAlpha(), 0f);
	}

	@Test
	public void offerThatCannotBeClaimedHasNoClaimButton() {
		activity.showFragment(1, 2, 0);
		ScreenHarness.await(() -> (pages = (ViewPager) activity.findViewById(R.id.offersPager)) != null
				&& view(R.id.title) != null && "New collection".equals(((TextView) view(R.id.title)).getText().toString()));
		assertFalse(view(R.id.btnClaim).isShown());
	}

	@Test
	public void detailsPanelHoldsOffFullScreen() {
		// Advancing the looper clock by 2100 ms lets the delayed switch to full-screen run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		assertTrue(activity.isImmersive());

		// Opening the panel shows frameBack and leaves full-screen, which is still off 3000 ms
		// later. Closing it hides frameBack, and full-screen returns after another 2100 ms.
		view(R.id.descr).performClick();
		assertEquals(View.VISIBLE, view(R.id.frameBack).getVisibility());
		assertFalse(activity.isImmersive());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
		assertFalse(activity.isImmersive());

		view(R.id.descr).performClick();
		assertEquals(View.INVISIBLE, view(R.id.frameBack).getVisibility());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		assertTrue(activity.isImmersive());
	}

	@Test
	public void facebookShareGivesTokensAndAClaimTakesThem() throws Exception {
		// Token total before the share; the share result with a post id must raise it by exactly
		// five.
		int tokens = MerchantStore.getInstance().getMerchant(1).totalCount;
		view(R.id.btnFacebookShare).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The share starts an activity for result, and feeding back RESULT_OK with a POST_ID extra
		// is taken as a finished post.
		ShadowActivity.IntentForResult share = shadowOf(activity).getNextStartedActivityForResult();
		Intent posted = new Intent().putExtra("com.facebook.platform.extra.POST_ID", "post-1");
		shadowOf(activity).receiveResult(share.intent, Activity.RESULT_OK, posted);
		ScreenHarness.await(() -> MerchantStore.getInstance().getMerchant(1).totalCount == tokens + 5);

		pages.setCurrentItem(1);
		ScreenHarness.await(() -> view(R.id.title) != null && "Cake for two".equals(((TextView) view(R.id.title)).getText().toString()));
		view(R.id.btnClaim).performClick();
		ScreenHarness.await(() -> OfferStore.getOffer(12).getVoucher() != null);
		// Asks the server, rid 17 with city 1, for its merchant list. After the claim, the app's
		// total must reach the first merchant's pts value.
		int held = harness.ask(new JSONObject().put("rid", 17).put("city", 1)).getJSONArray("merchants").getJSONObject(0).getInt("pts");
		ScreenHarness.await(() -> MerchantStore.getInstance().getMerchant(1).totalCount == held);
	}
}
