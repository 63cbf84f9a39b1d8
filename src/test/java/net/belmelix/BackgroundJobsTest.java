package net.belmelix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;
import android.util.Base64;

import io.rendazo.BeaconDispatcher;
import io.rendazo.BeaconsService;
import io.rendazo.spec.AppleRecord;
import io.rendazo.spec.SimpleAppleBeacon;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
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
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

/**
 * One test a job of the background layer, run against the app server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundJobsTest {
    /** The proximity UUID of the seed's beacon key 1. */
    static final byte[] KEY_1 = Base64.decode("PR9aLItuTHqeIVsPbUp8kw==", Base64.DEFAULT);

    private static AppServer server;
    private static String serverUrl;
    private MainApp app;
    private ServiceController<BelmelixService> controller = null;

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
    public void setUp() {
        app = (MainApp) RuntimeEnvironment.getApplication();
        app.getSettings().edit().putString("server_url", serverUrl).commit();
        resetSingletons(app);
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.destroy();
        }
    }

    /** Singletons of an earlier test still hold that test's context. */
    static void resetSingletons(Context context) {
        ReflectionHelpers.setStaticField(StoreNotifier.class, "instance", null);
        ReflectionHelpers.setStaticField(BeaconDispatcher.class, "instance", null);
        ReflectionHelpers.setStaticField(BeaconDispatcher.class, "initialized", false);
        ReflectionHelpers.setStaticField(ImageLoader.class, "initialized", false);
        ImageLoader.init(context);
        ImageLoader.createCacheDirs();
        OfferStore.getInstance().clearOffers();
    }

    /** Idles the main looper until the condition holds, for at most 10 s. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Moves the clock on, so delayed tasks on the service's looper run. */
    static void advance(long ms) throws Exception {
        ShadowSystemClock.advanceBy(Duration.ofMillis(ms));
        Thread.sleep(100);
    }

    /** Starts the service as MainActivity does and waits until the beacon keys started the SDK. */
    private BelmelixService startService() throws Exception {
        controller = Robolectric.buildService(BelmelixService.class).create().startCommand(0, 1);
        final BelmelixService service = controller.get();
        waitFor(() -> service.registry != null && service.registry.scanner != null);
        return service;
    }

    /** Logs the seed's user in through the client; city 1's merchants load after it. */
    private void logIn(BelmelixService service) throws Exception {
        app.getSettings().edit().putInt("city", 1).commit();
        service.scanner.enqueue(new LoginRequest(service.scanner, "demo@belmelix.net", "demopass1", false, 0), false);
        waitFor(() -> MerchantStore.getInstance().getMerchant(1) != null && AuthPrefs.getLoginToken(app) != null);
    }

    /** An iBeacon of the SDK with the given reading. */
    static SimpleAppleBeacon iBeacon(int id, byte[] uuid, int major, int minor) {
        byte[] advertisement = new byte[21];
        System.arraycopy(uuid, 0, advertisement, 0, 16);
        advertisement[17] = (byte) major;
        advertisement[19] = (byte) minor;
        advertisement[20] = (byte) -59;
        AppleRecord record = new AppleRecord();
        record.setBuffer(advertisement, 0);
        return new SimpleAppleBeacon(id, record, "AA:BB:CC:DD:EE:0" + id, "beacon" + id);
    }

    static void reading(SimpleAppleBeacon beacon, int proximity, long lastSeen) {
        ReflectionHelpers.setField(beacon, "proximity", (byte) proximity);
        ReflectionHelpers.setField(beacon, "lastSeen", lastSeen);
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private Notification notification(int id) {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
    }

    private boolean broadcast(String action) {
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void serviceStartFetchesBeaconKeysAndStartsTheSdkDestroyStopsIt() throws Exception {
        BelmelixService service = startService();
        assertArrayEquals(KEY_1, service.registry.keysByBytes.get(1));
        assertEquals(1, BeaconDispatcher.getInstance().subscriptions.size());
        Intent sdk = shadowOf(app).getNextStartedService();
        assertEquals(BeaconsService.class.getName(), sdk.getComponent().getClassName());

        controller.destroy();
        controller = null;
        waitFor(() -> broadcast("net.belmelix.ACTION_SERVICE_ENDED"));
        assertTrue(BeaconDispatcher.getInstance().subscriptions.isEmpty());
        assertEquals(null, service.scanner);
    }

    @Test
    public void nearStoreBeaconIsIdentifiedAndShowsTheWelcomeNotification() throws Exception {
        BelmelixService service = startService();
        logIn(service);
        SimpleAppleBeacon beacon = iBeacon(1, KEY_1, 1, 1);
        reading(beacon, 2, android.os.SystemClock.elapsedRealtime());
        BeaconDispatcher.getInstance().dispatchBeacon(beacon, 2);
        // identified on the server 1 s after the last new beacon
        advance(1000);
        final BeaconState state = service.registry.beaconsByKey.get(1);
        waitFor(() -> state.label == 101);
        assertEquals(1, state.merchantId);

        reading(beacon, 1, android.os.SystemClock.elapsedRealtime());
        BeaconDispatcher.getInstance().dispatchBeacon(beacon, 3);
        waitFor(() -> notification(3) != null);
        Notification welcome = notification(3);
        assertEquals("Welcome to Corner Bakery", welcome.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Fresh bread all day", welcome.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(1, service.pendingBeacons.size());
        assertEquals(1, service.pendingBeacons.get(0).storeId);
        assertTrue(broadcast("net.belmelix.ACTION_BEACON_SCAN_RES"));
    }

    @Test
    public void presencePollReportsSeenBeaconsAndNotifiesNewOffers() throws Exception {
        BelmelixService service = startService();
        logIn(service);
        SimpleAppleBeacon beacon = iBeacon(2, KEY_1, 1, 2);
        reading(beacon, 2, android.os.SystemClock.elapsedRealtime());
        BeaconDispatcher.getInstance().dispatchBeacon(beacon, 2);
        advance(1000);
        final BeaconState state = service.registry.beaconsByKey.get(2);
        waitFor(() -> state.label == 102);
        // the poll runs 10 s after the identification
        advance(10000);
        waitFor(() -> notification(1) != null);
        assertEquals("Belmelix - 2 new immediate offers", notification(1).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        Intent tap = shadowOf(notification(1).contentIntent).getSavedIntent();
        assertEquals("net.belmelix.ACTION_NEW_OFFERS_FOUND", tap.getAction());
        assertTrue(broadcast("net.belmelix.ACTION_NEW_OFFERS_FOUND"));
    }

    @Test
    public void bluetoothTurnedOffAsksForBluetooth() throws Exception {
        startService();
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        waitFor(() -> broadcast("net.belmelix.ACTION_NEED_BLUETOOTH_ENABLED"));
    }

    @Test
    public void pushRegistrationSendsTheIdAndAMessageShowsItsNotification() throws Exception {
        BelmelixService service = startService();
        logIn(service);
        @SuppressWarnings("unchecked")
        final Map<Integer, JSONObject> users = (Map<Integer, JSONObject>) ReflectionHelpers.getField(server, "users");
        waitFor(() -> AuthPrefs.getGcmRegId(app) != null && AuthPrefs.getGcmRegId(app).equals(users.get(1).optString("push")));

        Bundle data = new Bundle();
        data.putString("msg", "Half price today");
        com.google.android.gms.d.a.deliver(app, data);
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        while (started != null && !GcmIntentService.class.getName().equals(started.getComponent().getClassName())) {
            started = shadowOf(app).getNextStartedService();
        }
        assertNotNull(started);
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        Robolectric.buildService(GcmIntentService.class, started).create().startCommand(0, 1);
        // the service works 5 x 5 s before it notifies; interrupts cut the sleeps short
        waitFor(() -> {
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                if (thread.getName().contains("GcmIntentService")) {
                    thread.interrupt();
                }
            }
            return notification(2) != null;
        });
        assertTrue(notification(2).extras.getCharSequence(Notification.EXTRA_TEXT).toString().contains("Half price today"));
        waitFor(() -> !ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void imageIsFetchedCachedServedFromCacheAndExpires() throws Exception {
        final List<Bitmap> loaded = new ArrayList<Bitmap>();
        ImageLoadListener listener = (source, bitmap) -> loaded.add(bitmap);
        ImageLoaderJob job = new ImageLoaderJob(1, (byte) 2, (byte) 1, null, (byte) 0);
        ImageLoader.execute(new ImageLoadTask(listener, app), new ImageSource[] { job });
        waitFor(() -> loaded.size() == 1);
        File cacheDir = app.getExternalFilesDir(android.os.Environment.DIRECTORY_PICTURES);
        File cached = new File(new File(cacheDir != null ? cacheDir : app.getFilesDir(), "cache"), job.getKey());
        assertTrue(cached.length() > 0);

        // the image host is gone: the second load comes from the cache
        app.getSettings().edit().putString("server_url", "http://127.0.0.1:9/").commit();
        ImageLoader.init(app);
        ImageLoader.execute(new ImageLoadTask(listener, app), new ImageSource[] { new ImageLoaderJob(1, (byte) 2, (byte) 1, null, (byte) 0) });
        waitFor(() -> loaded.size() == 2);

        // older than 7 days: removed when the service is created
        cached.setLastModified(System.currentTimeMillis() - 8 * 86400 * 1000L);
        Robolectric.buildService(BelmelixService.class).create();
        assertFalse(cached.exists());
    }

    @Test
    public void beaconRangeEventReachesAnalytics() throws Exception {
        BelmelixService service = startService();
        logIn(service);
        SimpleAppleBeacon beacon = iBeacon(3, KEY_1, 1, 1);
        reading(beacon, 3, android.os.SystemClock.elapsedRealtime());
        BeaconDispatcher.getInstance().dispatchBeacon(beacon, 2);
        advance(1000);
        final BeaconState state = service.registry.beaconsByKey.get(3);
        waitFor(() -> state.label == 101);
        BeaconDispatcher.getInstance().dispatchBeacon(beacon, 2);
        waitFor(() -> state.proximity == 3);
        reading(beacon, 2, android.os.SystemClock.elapsedRealtime());
        BeaconDispatcher.getInstance().dispatchBeacon(beacon, 3);
        final com.google.android.gms.b.o tracker = app.getTracker();
        waitFor(() -> !tracker.hits.isEmpty());
        Map<String, String> hit = tracker.hits.get(0);
        assertEquals("Beacon", hit.get("&ec"));
        assertEquals("Range", hit.get("&ea"));
        assertEquals("101", hit.get("&el"));
    }
}
