/*
 * Drives BelmelixService and its BelmelixClient against a local AppServer, whose URL is written
 * into the default preferences before the service is built. A receiver registered in setUp
 * collects every broadcast of the listed actions into received. await polls that list while idling
 * the main looper, so a test enqueues a request and then waits for the matching broadcast.
 * AppState's static counter and badges are reset per test because the service writes them.
 * tearDown destroys the service before stopping the server.
 */
package net.belmelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.Signature;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import net.belmelix.server.AppServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

/**
 * The account jobs through BelmelixService and BelmelixClient against the app server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ClientApiTest {
	/**
	 * Action of the broadcast that ends each login attempt; its error extra is null on success and
	 * holds the server's message otherwise.
	 */
	private static final String LOGIN = "net.belmelix.ACTION_LOGIN_RESULT";

	/**
	 * Intents that do not match the awaited action stay in the list, so a later await can still
	 * find a broadcast that arrived earlier.
	 */
	private final List<Intent> received = new ArrayList<Intent>();
	private Application app;
	private AppServer server;
	private ServiceController<BelmelixService> controller;
	private BelmelixClient client;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// A device's app is always signed; the beacon SDK reads the signature when it starts.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures = new Signature[] { new Signature(new byte[] { 1 }) };
		// Reset before the service starts, because tests expect the counter to be 0 before any
		// login and 1 after one, and expect badges to be loaded afresh.
		AppState.counter = 0;
		AppState.badges = null;
		server = new AppServer();
		// The URL returned by start is stored under server_url before startService, so the service
		// talks to this test server.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("server_url", server.start()).commit();
		IntentFilter filter = new IntentFilter();
		for (String action : new String[] { LOGIN, "net.belmelix.ACTION_USER_INFO", "net.belmelix.ACTION_USER_BADGES",
				"net.belmelix.ACTION_HAVE_CITIES", "net.belmelix.ACTION_HAVE_CATEGORIES", "net.belmelix.ACTION_VOUCHER" }) {
			filter.addAction(action);
		}
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				received.add(intent);
			}
		}, filter, Context.RECEIVER_NOT_EXPORTED);
		startService();
	}

	@After
	public void tearDown() {
		controller.destroy();
		server.stop();
	}

	private void startService() {
		// Running create and then startCommand goes through the service's start path. After a
		// restart, that path logs in again from a saved token without any request from the test.
		controller = Robolectric.buildService(BelmelixService.class).create().startCommand(0, 1);
		// client is taken from the service instance, so it has to be read again after every
		// restart.
		client = controller.get().client;
	}

	private Intent await(String action) throws InterruptedException {
		// Tries up to 1000 rounds with a 10 ms sleep each, at least ten seconds in all, before
		// failing. Each round idles the main looper so queued broadcasts and callbacks are
		// delivered.
		for (int i = 0; i < 1000; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			for (Intent intent : received) {
				if (action.equals(intent.getAction())) {
					// Returning straight after the removal means the for-each never continues over
					// the changed list.
					received.remove(intent);
					return intent;
				}
			}
			Thread.sleep(10);
		}
		throw new AssertionError("no " + action);
	}

	private String login(JsonRequest request) throws InterruptedException {
		client.enqueue(request, false);
		return await(LOGIN).getStringExtra("error");
	}

	@Test
	public void loginChecksThePassword() throws Exception {
		// A wrong password yields the server's message, stores no token and leaves the counter at
		// 0. The right password stores a token and counts one login.
		assertEquals("Wrong e-mail or password", login(new LoginRequest(client, "demo@belmelix.net", "wrongpass", false, 0)));
		assertNull(AuthPrefs.getLoginToken(app));
		assertEquals(0, AppState.counter);
		assertNull(login(new LoginRequest(client, "demo@belmelix.net", "demopass1", false, 0)));
		assertNotNull(AuthPrefs.getLoginToken(app));
		assertEquals(1, AppState.counter);
	}

	@Test
	public void facebookLoginLogsIn() throws Exception {
		assertNull(login(new FacebookAuthRequest(client, "fb.42.0123456789abcdef0123456789abcdef")));
		assertNotNull(AuthPrefs.getLoginToken(app));
	}

	@Test
	public void savedTokenLogsInAtStartAndLoadsTheCities() throws Exception {
		assertNull(login(new LoginRequest(client, "demo@belmelix.net", "demopass1", false, 0)));
		await("net.belmelix.ACTION_HAVE_CITIES");
		// Restarting the service must log in from the stored token alone, count one login again
		// and load the two cities again.
		controller.destroy();
		AppState.counter = 0;
		startService();
		assertNull(await(LOGIN).getStringExtra("error"));
		assertEquals(1, AppState.counter);
		await("net.belmelix.ACTION_HAVE_CITIES");
		assertEquals(2, MerchantStore.getInstance().getCityCount());
	}

	@Test
	public void aBadCityOrCategoryLeavesTheListsLoadedBefore() throws Exception {
		assertNull(login(new LoginRequest(client, "demo@belmelix.net", "demopass1", false, 0)));
		await("net.belmelix.ACTION_HAVE_CATEGORIES");
		// The test expects the next city and category replies to include the entries appended to
		// the server's seed. The refetch uses the service's own callbacks, read by reflection.
		JSONObject seed = ReflectionHelpers.getField(server, "seed");
		seed.getJSONArray("cities").put(new JSONArray().put("Nowhere"));
		seed.getJSONArray("categories").put(new JSONArray().put("Toys"));
		client.fetchCities(ReflectionHelpers.getField(controller.get(), "citiesCallback"));
		client.fetchCategories(ReflectionHelpers.getField(controller.get(), "categoriesCallback"));
		// Its reply comes after theirs.
		client.enqueue(new EmptyRequest(client), false);
		// Waiting for the user info, whose reply comes last, ensures both list replies have been
		// handled. The unchanged counts, 2 cities and 3 categories, show that the lists loaded
		// before were kept.
		await("net.belmelix.ACTION_USER_INFO");
		assertEquals(2, MerchantStore.getInstance().getCityCount());
		assertEquals(3, CategoryStore.getInstance().categories.length);
	}

	@Test
	public void accountEditsAreKeptByTheServer() throws Exception {
		assertNull(login(new LoginRequest(client, "demo@belmelix.net", "demopass1", false, 0)));
		// The arguments are read back as year 1985, Calendar month 4 and day 1 from the stored
		// birth date.
		client.sendBirthDate(1, 4, 1985);
		client.sendGender(2);
		client.sendInvites(Arrays.asList("friend1", "friend2"));
		client.enqueue(new EmptyRequest(client), false);
		await("net.belmelix.ACTION_USER_INFO");
		UserInfo info = AppState.userInfo;
		assertEquals("demo@belmelix.net", info.email);
		assertEquals(2, info.gender);
		Calendar birth = Calendar.getInstance();
		birth.setTime(info.birthDate);
		assertEquals(Arrays.asList(1985, 4, 1), Arrays.asList(birth.get(Calendar.YEAR), birth.get(Calendar.MONTH), birth.get(Calendar.DAY_OF_MONTH)));
		assertEquals(25, info.loginCount);
		// Badges arrive by their own broadcast after the user info: four of them, with the third
		// held zero times.
		await("net.belmelix.ACTION_USER_BADGES");
		assertEquals(4, AppState.badges.size());
		assertEquals(0, AppState.badges.get(2).count);
	}

	@Test
	public void anUnreachableServerGivesAnError() throws Exception {
		controller.destroy();
		// Stopping the server before the restart makes the connection fail, and the login reports
		// that as the error text.
		server.stop();
		startService();
		assertEquals("Server not reachable", login(new LoginRequest(client, "demo@belmelix.net", "demopass1", false, 0)));
	}

	@Test
	public void aClaimGivesAVoucherOrTheServersRefusal() throws Exception {
		// Logs in as a second account with the boolean set to true. Offer 12 is refused with the
		// server's message; offer 11 yields a 13-character voucher that is also saved on the offer
		// in OfferStore.
		assertNull(login(new LoginRequest(client, "claim@example.com", "secret12", true, 0)));
		controller.get().requestOffers(Collections.singleton(12), true);
		Intent refused = await("net.belmelix.ACTION_VOUCHER");
		assertEquals("You need 10 tokens to claim this offer", refused.getStringExtra("error"));
		controller.get().requestOffers(Collections.singleton(11), true);
		Intent claimed = await("net.belmelix.ACTION_VOUCHER");
		assertNull(claimed.getStringExtra("error"));
		assertEquals(13, claimed.getStringExtra("voucher").length());
		assertEquals(claimed.getStringExtra("voucher"), OfferStore.getOffer(11).getVoucher());
	}
}
