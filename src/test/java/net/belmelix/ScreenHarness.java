package net.belmelix;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.bluetooth.BluetoothManager;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.util.function.BooleanSupplier;

import io.rendazo.cloud.CloudServer;

import net.belmelix.server.AppServer;

import org.json.JSONException;
import org.json.JSONObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

/**
 * Runs the app as Android joins it for the screen tests: the app server and beacon cloud stand-ins
 * up and named in the settings, BelmelixService started and bound when MainActivity asks, the demo
 * user logged in.
 */
final class ScreenHarness {
	final Application app = RuntimeEnvironment.getApplication();
	AppServer server;
	ServiceController<BelmelixService> service;
	ActivityController<MainActivity> main;

	CloudServer cloud;
	private Process broker;

	/** With a broker the beacon SDK's cloud hands out a running mosquitto, else a closed port. */
	ScreenHarness(boolean withBroker) throws Exception {
		// The process-wide state starts as in a new process.
		reset(MerchantStore.class, "instance", null);
		reset(OfferStore.class, "instance", null);
		reset(CategoryStore.class, "instance", null);
		reset(io.rendazo.BeaconDispatcher.class, "instance", null);
		reset(io.rendazo.BeaconDispatcher.class, "initialized", false);
		reset(io.rendazo.BeaconsService.class, "bleChecked", false);
		reset(io.rendazo.sync.BeaconTracker.class, "instance", null);
		AppState.reset();
		AppState.badges = null;
		AppState.counter = 0;
		// A device: signed package, Bluetooth LE on.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures = new Signature[0];
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
		shadowOf(app.getSystemService(BluetoothManager.class).getAdapter()).setEnabled(true);

		int port;
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		if (withBroker) {
			broker = new ProcessBuilder("mosquitto", "-p", String.valueOf(port)).redirectErrorStream(true)
					.redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
		}
		cloud = new CloudServer(0, "tcp://127.0.0.1:" + port);
		app.getSharedPreferences("one_beacon.local", 0).edit().putString("api_root", cloud.rootUrl()).commit();
		server = new AppServer();
		// The first-run question about pictures is answered.
		settings().edit().putString("server_url", server.start()).putBoolean("confirmed_hq_pics", true).commit();
	}

	ScreenHarness() throws Exception {
		this(false);
	}

	private static void reset(Class<?> type, String name, Object value) throws Exception {
		java.lang.reflect.Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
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
		return login(1, "Springfield");
	}

	MainActivity login(int city, String cityName) {
		settings().edit().putInt("city", city).putString("city_name", cityName).commit();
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
		// Views added since the last frame get their layout now.
		root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
		root.layout(0, 0, root.getWidth(), root.getHeight());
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
			Thread worker = service.get().handler.getLooper().getThread();
			service.destroy();
			try {
				worker.join(5000);
			} catch (InterruptedException e) {
			}
			shadowOf(Looper.getMainLooper()).idle();
		}
		server.stop();
		cloud.stop();
		if (broker != null) {
			broker.destroy();
		}
	}
}
