package net.belmelix;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.function.BooleanSupplier;

import net.belmelix.server.AppServer;

import org.json.JSONException;
import org.json.JSONObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

/**
 * Runs the app as Android joins it for the screen tests: the app server stand-in up and named in
 * the settings, BelmelixService started and bound when MainActivity asks, the demo user logged in.
 */
final class ScreenHarness {
	final Application app = RuntimeEnvironment.getApplication();
	AppServer server;
	ServiceController<BelmelixService> service;
	ActivityController<MainActivity> main;

	ScreenHarness() throws Exception {
		// The process-wide stores start empty, as in a new process.
		for (Class<?> store : new Class<?>[] { MerchantStore.class, OfferStore.class, CategoryStore.class }) {
			java.lang.reflect.Field instance = store.getDeclaredField("instance");
			instance.setAccessible(true);
			instance.set(null, null);
		}
		AppState.reset();
		AppState.badges = null;
		AppState.counter = 0;
		server = new AppServer();
		// The first-run question about pictures is answered.
		settings().edit().putString("server_url", server.start()).putBoolean("confirmed_hq_pics", true).commit();
	}

	SharedPreferences settings() {
		return PreferenceManager.getDefaultSharedPreferences(app);
	}

	/** The service MainActivity starts and binds. */
	void startService() {
		Intent intent = new Intent(app, BelmelixService.class);
		service = Robolectric.buildService(BelmelixService.class, intent).create().startCommand(0, 1);
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BelmelixService.class),
				service.get().onBind(intent));
	}

	/** MainActivity in Springfield after the demo user's login and the city's data. */
	MainActivity login() {
		settings().edit().putInt("city", 1).putString("city_name", "Springfield").commit();
		startService();
		main = Robolectric.buildActivity(MainActivity.class).setup();
		Intent login = new Intent().putExtra("t", 1).putExtra("e", "demo@belmelix.net").putExtra("p", "demopass1");
		shadowOf(main.get()).receiveResult(new Intent(app, UserAuthActivity.class), Activity.RESULT_OK, login);
		await(() -> AuthPrefs.getLoginToken(app) != null && MerchantStore.getInstance().getCityCount() > 0
				&& CategoryStore.getInstance().categories != null
				&& MerchantStore.getInstance().getMerchantsWithOffers().length > 0 && AppState.badges != null);
		return main.get();
	}

	/** Runs the main looper until the condition holds, while the service and client threads work. */
	static void await(BooleanSupplier condition) {
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				break;
			}
		}
		fail("timed out");
	}

	/** The view with this id on the pager's current page. */
	static View onPage(android.support.v4.view.ViewPager pager, int id) {
		for (int i = 0; i < pager.getChildCount(); i++) {
			View page = pager.getChildAt(i);
			if (!(page instanceof android.support.v4.view.af) && page.getLeft() == pager.getScrollX()
					&& page.findViewById(id) != null) {
				return page.findViewById(id);
			}
		}
		return null;
	}

	/** Opens the drawer row, as a tap on it does. */
	static void openDrawerRow(MainActivity activity, int row) {
		android.widget.ListView drawer = (android.widget.ListView) activity.findViewById(R.id.left_drawer);
		drawer.performItemClick(null, row, row);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Asks the app server directly (with the saved login), to see what it has stored. */
	JSONObject ask(JSONObject body) throws IOException, JSONException {
		java.net.HttpURLConnection http = (java.net.HttpURLConnection) new java.net.URL(
				settings().getString("server_url", null) + "api").openConnection();
		http.setDoOutput(true);
		http.setRequestProperty("X-Belmelix-Token", AuthPrefs.getLoginToken(app));
		http.getOutputStream().write(body.toString().getBytes("UTF-8"));
		try (java.util.Scanner in = new java.util.Scanner(http.getInputStream(), "UTF-8")) {
			return new JSONObject(in.useDelimiter("\\A").next());
		}
	}

	/** Saves what the activity shows as target/screenshots/NAME.png. */
	static void screenshot(Activity activity, String name) throws IOException {
		shadowOf(Looper.getMainLooper()).idle();
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File dir = new File("target/screenshots");
		dir.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	void stop() {
		shadowOf(Looper.getMainLooper()).idle();
		if (main != null) {
			main.pause().stop().destroy();
		}
		if (service != null) {
			service.destroy();
		}
		server.stop();
	}
}
