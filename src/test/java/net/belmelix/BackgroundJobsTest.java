/*
 * Runs each background job end to end under Robolectric. One AppServer, started for the whole
 * class, answers login, key and offer requests; BelmelixService is built and started, and the
 * BeaconsService it asks for is built by hand and bound in. Advertisements go straight into the
 * SDK's registered scan callback, and ShadowSystemClock moves time, so scanning, identification,
 * polls and notifications run in test time. waitFor, idle and advance pump the main looper and
 * both services' loopers together. setUp resets static singletons and tearDown drains the image
 * loader, so no test sees the state left by the test before it.
 */
package net.belmelix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.util.Base64;

import io.rendazo.BeaconDispatcher;
import io.rendazo.BeaconsService;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import net.belmelix.server.AppServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

/**
 * One test a job of the background layer: the service, the beacon SDK fed with advertisements and
 * the app server stand-in, as MainActivity joins them.
 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundJobsTest {
    /** The proximity UUID of the seed's beacon key 1. */
    static final byte[] KEY_1 = Base64.decode("PR9aLItuTHqeIVsPbUp8kw==", Base64.DEFAULT);

    /**
     * Shared by all tests of the class: started once in startServer, with its URL written into the
     * settings before each test.
     */
    private static AppServer server;
    private static String serverUrl;
    private MainApp app;
    private BluetoothAdapter adapter;
    /**
     * Both controllers stay null until startService; tearDown destroys only what was built, and
     * idle skips the SDK's looper while sdk is null.
     */
    private ServiceController<BelmelixService> controller = null;
    private ServiceController<BeaconsService> sdk = null;
    /**
     * Set to null before its service is destroyed, so idle stops pumping a looper that has ended.
     */
    private BelmelixService service;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new AppServer();
        serverUrl = server.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void setUp() throws Exception {
        app = (MainApp) RuntimeEnvironment.getApplication();
        // commit writes synchronously, so the service reads this URL when it starts.
        app.getSettings().edit().putString("server_url", serverUrl).commit();
        // the SDK's cloud sync finds no server: a closed port on this machine
        ServerSocket closed = new ServerSocket(0);
        // Closing the socket at once frees its port number, so connections to it are refused
        // instead of answered.
        closed.close();
        app.getSharedPreferences("one_beacon.local", 0).edit().putString("api_root", "http://127.0.0.1:" + closed.getLocalPort() + "/_ah/api/").commit();
        // Clears static state left by an earlier test before the service or the SDK is created.
        resetSingletons(app);
        // the device: Bluetooth LE on, a signed package
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        // An empty array gives the package a signatures field that is not null.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures = new Signature[0];
        // The scan and connect permissions are granted so that the scanner calls are not refused.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        adapter = app.getSystemService(BluetoothManager.class).getAdapter();
        shadowOf(adapter).setEnabled(true);
    }

    @After
    public void tearDown() throws Exception {
        if (controller != null) {
            controller.destroy();
        }
        if (sdk != null) {
            sdk.destroy();
        }
        // their loopers end: not idled any more
        service = null;
        sdk = null;
        // an image load still running (the welcome notification's) would post its result into the next test
        ImageLoadTask last = new ImageLoadTask((source, bitmap) -> { }, app);
        ImageLoader.execute(last, new ImageSource[0]);
        waitFor(() -> last.getStatus() == AsyncTask.Status.FINISHED);
    }

    /** Singletons of an earlier test still hold that test's context. */
    static void resetSingletons(Context context) {
        ReflectionHelpers.setStaticField(StoreNotifier.class, "instance", null);
        GcmRegistrar.instance = null;
        ReflectionHelpers.setStaticField(BeaconDispatcher.class, "instance", null);
        ReflectionHelpers.setStaticField(BeaconDispatcher.class, "initialized", false);
        ReflectionHelpers.setStaticField(BeaconsService.class, "bleChecked", false);
        // Clearing the flag makes init run again with this context, and createCacheDirs then makes
        // the cache folders under it.
        ReflectionHelpers.setStaticField(ImageLoader.class, "initialized", false);
        ImageLoader.init(context);
        ImageLoader.createCacheDirs();
        // The offer store is a singleton too, so its offers are cleared for the same reason.
        OfferStore.getInstance().clearOffers();
    }

    /** Idles the loopers until the condition holds, for at most 10 s. */
    void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            // Checked before each round, so a condition that never holds fails the test after
            // about 10 s of wall time instead of hanging it.
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle();
            // The short sleep lets the client, server and image threads make progress, since no
            // looper idle runs them.
            Thread.sleep(20);
        }
    }

    /** Runs what is due on the main thread and the two services' threads. */
    void idle() {
        // Three rounds, because work run on one looper can post to another; for example, a result
        // the service thread posts to the main looper runs in the next round.
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (sdk != null) {
                // The SDK service keeps its Handler in a private field named handler, read here by
                // reflection.
                shadowOf(((android.os.Handler) ReflectionHelpers.getField(sdk.get(), "handler")).getLooper()).idle();
            }
            // handler stays null until the service's own thread has set it up.
            if (service != null && service.handler != null) {
                shadowOf(service.handler.getLooper()).idle();
            }
        }
    }

    /** Moves the clock on second by second, running what falls due. */
    void advance(int seconds) throws Exception {
        // One second at a time, so each timer falling due in between fires at its own step with
        // the loopers idled after it; advance(10) makes ten such steps.
        for (int i = 0; i < seconds; i++) {
            ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
            idle();
        }
    }

    /** Starts the service as MainActivity does, then the SDK service it asks for. */
    private void startService() throws Exception {
        // startCommand(0, 1) passes no flags and start id 1.
        controller = Robolectric.buildService(BelmelixService.class).create().startCommand(0, 1);
        service = controller.get();
        // The service sets up its registry and scanner on its own thread, so the SDK's start
        // request is looked for only after they exist.
        waitFor(() -> service.registry != null && service.registry.scanner != null);
        // Robolectric records startService calls instead of running them, so the SDK service is
        // built from the recorded intent.
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(BeaconsService.class.getName(), start.getComponent().getClassName());
        sdk = Robolectric.buildService(BeaconsService.class, start).create();
        Intent bind = new Intent().setClassName(app.getPackageName(), BeaconsService.class.getName());
        // A bind to BeaconsService is answered with the binder the built SDK instance returns, so
        // the service talks to that instance.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(app, BeaconsService.class), sdk.get().onBind(new Intent(app, BeaconsService.class)));
        sdk.startCommand(0, 1);
        idle();
    }

    /** Logs the seed's user in through the client. */
    private void logIn() throws Exception {
        // Queued on the client with the seed user's credentials; the wait ends only once a login
        // token is stored and AppState.counter is 1.
        service.client.enqueue(new LoginRequest(service.client, "demo@belmelix.net", "demopass1", false, 0), false);
        waitFor(() -> AuthPrefs.getLoginToken(app) != null && AppState.counter == 1);
    }

    /** An iBeacon advertisement of key 1 with the given major and minor, tx power -59. */
    static byte[] iBeacon(int major, int minor) {
        // Layout: nine fixed header bytes, the 16 bytes of KEY_1, major and minor as two
        // big-endian bytes each, then tx power. For major 1 and minor 2 the tail is 0, 1, 0, 2,
        // -59, and the record is 30 bytes long.
        ByteArrayOutputStream record = new ByteArrayOutputStream();
        record.write(new byte[] { 2, 1, 6, 0x1A, (byte) 0xFF, 0x4C, 0, 2, 0x15 }, 0, 9);
        record.write(KEY_1, 0, 16);
        // The cast keeps the low 8 bits and >> 8 supplies the next 8, so 258 becomes 1, 2; bits
        // above 16 are lost.
        record.write(new byte[] { (byte) (major >> 8), (byte) major, (byte) (minor >> 8), (byte) minor, -59 }, 0, 5);
        return record.toByteArray();
    }

    /** Advertises the beacon immediately near, second by second, until the condition holds. */
    void approach(int minor, Callable<Boolean> until) throws Exception {
        // At most ten advertisements, one per second, and none once the condition holds; waitFor
        // then allows up to 10 s more.
        for (int i = 0; i < 10 && !until.call(); i++) {
            advertise(iBeacon(1, minor), -51);
        }
        waitFor(until);
    }

    /** Gives the advertisement to the SDK's scan callback; rssi -51 is immediate, -83 far. */
    void advertise(byte[] record, int rssi) throws Exception {
        // The same address every time, so all advertisements come from one device.
        BluetoothDevice device = ShadowBluetoothDevice.newInstance("AA:BB:CC:DD:EE:01");
        // The first callback registered on the LE scanner takes the result; with no scan
        // registered, iterator().next() throws NoSuchElementException.
        shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().iterator().next()
                .onScanResult(1, new ScanResult(device, ScanRecord.parseFromBytes(record), rssi, 0));
        // One second passes after each result, so the time-based SDK and service steps can run.
        advance(1);
    }

    /** The state of the first beacon that matched a key. */
    private BeaconState firstState() {
        // Null while no beacon is tracked; when only one beacon is tracked, as in these tests, it
        // is that one.
        return service.registry.beaconStates.isEmpty() ? null : service.registry.beaconStates.values().iterator().next();
    }

    private Notification notification(int id) {
        // Null when no notification with that id has been posted.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
    }

    static String text(Notification notification, String key) {
        // Throws a NullPointerException when the extra is missing.
        return notification.extras.getCharSequence(key).toString();
    }

    private boolean broadcast(String action) {
        // Robolectric keeps every broadcast sent during the test, so this is true once any intent
        // with the action was sent, not only the latest one.
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void serviceStartFetchesBeaconKeysAndStartsTheSdkDestroyStopsIt() throws Exception {
        startService();
        assertArrayEquals(KEY_1, service.registry.uuidsByLabel.get(1));
        assertEquals(1, shadowOf(adapter.getBluetoothLeScanner()).getActiveScans().size());
        // Counted before destroy, so the later check can show that exactly one subscription was
        // removed.
        int subscriptions = BeaconDispatcher.getInstance().subscriptions.size();

        BelmelixService ended = service;
        // its looper ends: not idled any more
        service = null;
        controller.destroy();
        controller = null;
        // The checks after this wait read fields of the old instance, which destroy has cleared.
        waitFor(() -> broadcast("net.belmelix.ACTION_SERVICE_ENDED"));
        assertEquals(subscriptions - 1, BeaconDispatcher.getInstance().subscriptions.size());
        assertNull(ended.registry.scanner);
        assertNull(ended.client);
    }

    @Test
    public void nearStoreBeaconIsIdentifiedAndShowsTheWelcomeNotification() throws Exception {
        startService();
        logIn();
        // Waits until merchant 1 is in the store, so it is known when the beacon is matched to it.
        service.requestCityOffers(1);
        waitFor(() -> MerchantStore.getInstance().getMerchant(1) != null);
        // seen, identified on the server 1 s later, then its proximity changes
        approach(1, () -> notification(3) != null);
        BeaconState state = firstState();
        assertEquals(101, state.label);
        assertEquals(1, state.merchantId);
        assertEquals("Welcome to Corner Bakery", text(notification(3), Notification.EXTRA_TITLE));
        assertEquals("Fresh bread all day", text(notification(3), Notification.EXTRA_TEXT));
        assertTrue(notification(3).contentIntent.isImmutable());
        // getSavedIntent unwraps the pending intent, so its action and extras can be checked.
        Intent tap = shadowOf(notification(3).contentIntent).getSavedIntent();
        assertEquals("net.belmelix.ACTION_CLOSEST_MERCHANT", tap.getAction());
        assertEquals(1, tap.getIntExtra("m", 0));
        // the near merchants list holds the store
        assertEquals(1, service.nearMerchants.size());
        assertEquals(1, service.nearMerchants.get(0).storeId);
        // An identity check: the best entry in the near list is the very state tracked for the
        // beacon.
        assertTrue(service.nearMerchants.get(0).best == state);
    }

    @Test
    public void presencePollReportsSeenBeaconsAndNotifiesNewOffers() throws Exception {
        // a welcome notification would take the offers notification down
        app.getSettings().edit().putBoolean("enable_store_welcome", false).commit();
        startService();
        logIn();
        // the city's list is known: only the store's in-store offer is new
        service.requestCityOffers(1);
        waitFor(() -> MerchantStore.getInstance().getMerchant(2) != null);
        // Waits only for identification (label 102), because no welcome notification is posted
        // while it is switched off.
        approach(2, () -> firstState() != null && firstState().label == 102);
        // the poll runs 10 s after the identification
        advance(10);
        waitFor(() -> notification(1) != null);
        assertEquals("Belmelix - 1 new immediate offers", text(notification(1), Notification.EXTRA_TITLE));
        assertTrue(notification(1).contentIntent.isImmutable());
        Intent tap = shadowOf(notification(1).contentIntent).getSavedIntent();
        assertEquals("net.belmelix.ACTION_NEW_OFFERS_FOUND", tap.getAction());
        assertTrue(broadcast("net.belmelix.ACTION_NEW_OFFERS_FOUND"));
        assertEquals(Collections.singleton(23), OfferStore.getInstance().getSeenIds());
        // kept with its categories until its details come
        assertEquals(Collections.singleton(2), OfferStore.getOffer(23).itemIds);
    }

    @Test
    public void bluetoothOffStopsScanningClearsTheNearestBeaconAndAsksForBluetooth() throws Exception {
        startService();
        approach(1, () -> service.registry.nearestBeacon != null);
        // Both the turning-off step and the off step are sent, in the order a real switch-off
        // produces them.
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_TURNING_OFF));
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        // The state broadcasts are handled on the loopers, so waitFor pumps them until both
        // effects show.
        waitFor(() -> broadcast("net.belmelix.ACTION_NEED_BLUETOOTH_ENABLED") && service.registry.nearestBeacon == null);
        // After STATE_ON, the same approach must again yield a nearest beacon, which shows that
        // scanning resumed.
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        idle();
        approach(1, () -> service.registry.nearestBeacon != null);
    }

    @Test
    public void pushRegistrationSendsTheIdAndAMessageShowsItsNotification() throws Exception {
        startService();
        logIn();
        // The server's users map is private and read by reflection; the wait ends once the stored
        // registration id equals user 1's "push" value.
        @SuppressWarnings("unchecked")
        final Map<Integer, JSONObject> users = (Map<Integer, JSONObject>) ReflectionHelpers.getField(server, "users");
        waitFor(() -> AuthPrefs.getGcmRegId(app) != null && AuthPrefs.getGcmRegId(app).equals(users.get(1).optString("push")));

        Bundle data = new Bundle();
        data.putString("msg", "Half price today");
        // as the push service delivers it to the app's receiver
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName());
        app.sendBroadcast(push.putExtras(data));
        idle();
        // Other start requests are skipped until the push service's intent comes up.
        Intent started = shadowOf(app).getNextStartedService();
        while (!GcmIntentService.class.getName().equals(started.getComponent().getClassName())) {
            started = shadowOf(app).getNextStartedService();
        }
        // The wake lock is taken on receipt and must still be held here; the last wait checks that
        // it is released.
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        Robolectric.buildService(GcmIntentService.class, started).create().startCommand(0, 1);
        // the service works 5 x 5 s before it notifies; interrupts cut the sleeps short
        waitFor(() -> {
            // Every thread whose name contains the service's name is interrupted on each check,
            // cutting its sleeps short until the notification appears.
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                if (thread.getName().contains("GcmIntentService")) {
                    thread.interrupt();
                }
            }
            // id 1, as the new-offers notification has
            return notification(1) != null && text(notification(1), Notification.EXTRA_TEXT).contains("Half price today");
        });
        assertTrue(notification(1).contentIntent.isImmutable());
        waitFor(() -> !ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void imageIsFetchedAndCached() throws Exception {
        final List<Bitmap> loaded = new ArrayList<Bitmap>();
        ImageLoadListener listener = (source, bitmap) -> loaded.add(bitmap);
        // The two jobs differ only in their first argument, 1 and 2.
        ImageLoaderJob job = new ImageLoaderJob(1, (byte) 2, (byte) 1, null, (byte) 0);
        ImageLoaderJob other = new ImageLoaderJob(2, (byte) 2, (byte) 1, null, (byte) 0);
        ImageLoader.execute(new ImageLoadTask(listener, app), new ImageSource[] { job, other });
        waitFor(() -> loaded.size() == 2);
        // two merchants' logos can be told apart
        assertNotEquals(loaded.get(0).getPixel(0, 0), loaded.get(1).getPixel(0, 0));
        File cacheDir = app.getExternalFilesDir(android.os.Environment.DIRECTORY_PICTURES);
        // The cache folder is "cache" under the external pictures folder, or under the files
        // folder when that is null; the file name is the job's key.
        File cached = new File(new File(cacheDir != null ? cacheDir : app.getFilesDir(), "cache"), job.getKey());
        assertTrue(cached.length() > 0);
    }

    @Test
    public void beaconRangeChangeReachesAnalytics() throws Exception {
        startService();
        logIn();
        // Proximity 1 comes from the -51 advertisements.
        approach(1, () -> firstState() != null && firstState().label == 101 && firstState().proximity == 1);
        // moving away: the next proximity is reported with the time spent at the last one
        final com.google.android.gms.b.o tracker = app.getTracker();
        // Up to 15 far advertisements, one second each, stopping at the first hit; get(0) throws
        // if none came.
        for (int i = 0; i < 15 && tracker.hits.isEmpty(); i++) {
            advertise(iBeacon(1, 1), -83);
        }
        Map<String, String> hit = tracker.hits.get(0);
        assertEquals("Beacon", hit.get("&ec"));
        assertEquals("Range", hit.get("&ea"));
        assertEquals("101", hit.get("&el"));
        assertEquals("1", hit.get("&cd1"));
        assertEquals("1", hit.get("&cd3"));
    }
}
