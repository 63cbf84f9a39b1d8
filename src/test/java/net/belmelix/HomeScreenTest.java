/*
 * Each test logs in afresh through ScreenHarness and inspects MainActivity's home screen. The
 * first test waits for the saved city's merchant list to fill, checks the pager title and opens
 * the second merchant. The second picks another city in the picker dialog and checks the saved
 * settings and the reloaded list. The third clears the picture confirmation and answers the prompt
 * that opening home shows.
 */
package net.belmelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The home pager after login: the chosen city's merchants, the city picker, a tap opening the
 * merchant's pages.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class HomeScreenTest {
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

	private ListView merchants() {
		return (ListView) activity.findViewById(R.id.listStores);
	}

	/** The home pager's title of the page on screen. */
	private String title() {
		ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (pager.getChildAt(i) instanceof android.support.v4.view.af) {
				return ((TextView) ((android.support.v4.view.af) pager.getChildAt(i)).getChildAt(1)).getText().toString();
			}
		}
		return null;
	}

	@Test
	public void homeListsTheCitysMerchantsAndOpensOne() throws Exception {
		// After login the city is Springfield with two merchants.
		ScreenHarness.await(() -> merchants() != null && merchants().getAdapter() != null && merchants().getCount() == 2);
		assertEquals("All offers in Springfield", title());
		ScreenHarness.screenshot(activity, "home");

		ListView list = merchants();
		// The adapter's item id is the merchant id and is passed as the click id; the merchant
		// pages must open at index 1, the row tapped.
		int merchantId = (int) list.getAdapter().getItemId(1);
		list.performItemClick(list.getChildAt(1), 1, merchantId);
		ScreenHarness.await(() -> activity.merchantPagesFragment != null);
		ViewPager pages = (ViewPager) activity.findViewById(R.id.pagerMerchants);
		assertEquals(1, pages.getCurrentItem());
	}

	@Test
	public void pickedCityIsKeptAndListed() {
		ScreenHarness.await(() -> activity.merchantsFragment != null);
		activity.merchantsFragment.showCityPicker();
		AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(picker);
		// Item 1 is the second city. Choosing it writes id 2 and the name Riverton before the list
		// reloads with one merchant, id 3.
		shadowOf(picker).clickOnItem(1);
		assertEquals(2, harness.settings().getInt("city", 0));
		assertEquals("Riverton", harness.settings().getString("city_name", null));
		ScreenHarness.await(() -> merchants().getCount() == 1 && MerchantStore.getInstance().getMerchant(3) != null);
		assertEquals(3, merchants().getAdapter().getItemId(0));
		assertEquals("All offers in Riverton", title());
	}

	@Test
	public void firstHomeAsksAboutPictures() {
		// Removing the flag and resetting the dialog shadow make the next dialog the one home
		// shows. Answering no sets the flag and turns enable_mobile_hq_pics off.
		harness.settings().edit().remove("confirmed_hq_pics").commit();
		ShadowAlertDialog.reset();
		ScreenHarness.openDrawerRow(activity, 1);
		ScreenHarness.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		ScreenHarness.await(() -> harness.settings().getBoolean("confirmed_hq_pics", false));
		assertEquals(false, harness.settings().getBoolean("enable_mobile_hq_pics", true));
	}
}
