/*
 * Exercises the SDK end to end under Robolectric. subscribe() builds a subscription through
 * Beacons.newBuilder, which registers it with BeaconDispatcher and requests a start of
 * BeaconsService; startService() replays that intent through a ServiceController and registers the
 * service's binder for bindService, after which the SDK's own LocalClient holds a connection.
 * Advertisements enter by calling the registered ScanCallback directly with records built by
 * BeaconRulesTest, and time moves in ShadowSystemClock ticks while both the main looper and the
 * service's worker looper are idled. Listener callbacks collect into lists that the asserts
 * compare, and the SDK's statics are reset around every test.
 */
package io.rendazo;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;

import io.rendazo.api.Beacon;
import io.rendazo.api.BeaconBuilder;
import io.rendazo.api.BeaconListener;
import io.rendazo.api.Beacons;
import io.rendazo.api.RangeListener;
import io.rendazo.api.spec.Apple_iBeacon;
import io.rendazo.api.spec.URIBeacon;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowSystemClock;

/** The SDK's jobs from the app's side: subscribe, service and IPC, scanning, parsing, ranging, stop. */
@RunWith(RobolectricTestRunner.class)
public class BeaconSdkTest {
    Application app;
    BluetoothAdapter adapter;
    ServiceController<BeaconsService> controller;
    BeaconsService service;
    /**
     * beacons and events are appended together, so index i of one matches index i of the other;
     * several asserts take the beacon of the latest event by the last index.
     */
    final List<Beacon> beacons = new ArrayList<>();
    final List<Integer> events = new ArrayList<>();
    final List<String> ranges = new ArrayList<>();
    final BeaconListener listener = new BeaconListener() {
        @Override
        public void onBeaconEvent(Beacon beacon, int event) {
            beacons.add(beacon);
            events.add(event);
        }
    };
    /**
     * Each range change is kept as "old,new", so a list prints like "[1,0, 0,0, 0,1]" and is
     * compared as text.
     */
    final RangeListener rangeListener = new RangeListener() {
        @Override
        public void onRangeChanged(int oldRange, int newRange) {
            ranges.add(oldRange + "," + newRange);
        }
    };

    /**
     * Sets a static field by name; getDeclaredField only sees fields declared on type itself, and
     * the null target is what makes set() apply to the static.
     */
    static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    /** The SDK keeps process-wide state in statics, which outlive a test. */
    static void resetStatics() throws Exception {
        setStatic(BeaconDispatcher.class, "instance", null);
        setStatic(BeaconDispatcher.class, "initialized", false);
        setStatic(BeaconsService.class, "bleChecked", false);
        setStatic(BeaconHandler.class, "nextBeaconId", 0);
        setStatic(io.rendazo.sync.BeaconTracker.class, "instance", null);
    }

    @Before
    public void setUp() throws Exception {
        resetStatics();
        app = RuntimeEnvironment.getApplication();
        // the SDK's cloud sync is pointed at a closed port on this machine
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        // commit() writes synchronously, so api_root is in the preferences before subscribe()
        // runs.
        app.getSharedPreferences("one_beacon.local", 0).edit()
                .putString("api_root", "http://127.0.0.1:" + closed.getLocalPort() + "/_ah/api/").commit();
        // The BLE feature flag, an empty signature array, granted scan and connect permissions and
        // an enabled adapter give the SDK a device on which it can scan.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        packageInfo().signatures = new Signature[0];
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        adapter = app.getSystemService(BluetoothManager.class).getAdapter();
        shadowOf(adapter).setEnabled(true);
    }

    @After
    public void tearDown() throws Exception {
        // service is null in tests that never start it, and destroyService has already cleared it
        // where a test destroyed the service itself.
        if (service != null) {
            destroyService();
        }
        resetStatics();
    }

    /** Destroys the service and waits for its worker loop to end. */
    void destroyService() throws Exception {
        // The worker thread is fetched before destroy because service is nulled right after;
        // joining with a 5 s limit and asserting it is dead checks that destroy ends the loop. The
        // last idle delivers what the teardown posted to the main thread, such as the
        // ACTION_SVC_ENDED broadcast one test waits for.
        Thread worker = service.handler.getLooper().getThread();
        controller.destroy();
        service = null;
        worker.join(5000);
        assertFalse(worker.isAlive());
        shadowOf(getMainLooper()).idle();
    }

    PackageInfo packageInfo() {
        return shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
    }

    /** Runs what is due on the service's worker thread and on the main thread. */
    void idle() {
        // Three rounds because work on one looper can post to the other: a scan result handled on
        // the worker may post a listener call to the main thread, which one pass over each looper
        // in a fixed order could leave waiting.
        for (int i = 0; i < 3; i++) {
            shadowOf(getMainLooper()).idle();
            // The handler is checked as well, since idle() also runs before startService and after
            // destroyService.
            if (service != null && service.handler != null) {
                shadowOf(service.handler.getLooper()).idle();
            }
        }
    }

    void advance(int seconds) {
        // One second at a time with an idle after each, so a job due every second runs once per
        // tick instead of once for the whole jump: advance(3) gives three plain updates in
        // aBeaconOfNoFormatIsCheckedOnceASecond.
        for (int i = 0; i < seconds; i++) {
            ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
            idle();
        }
    }

    BeaconBuilder subscribe() {
        // The refusal tests catch IllegalArgumentException from this chain, so the manifest is
        // checked before it returns.
        return Beacons.newBuilder().setListener(listener).setRangeListener(rangeListener).setContext(app);
    }

    /** Starts the service the way Android does for the intent the SDK asked for, with its binder bound. */
    void startService() {
        Intent start = shadowOf(app).getNextStartedService();
        // The intent the SDK requested must name BeaconsService; the controller is built with that
        // same intent, so create() and startCommand see what Android would deliver.
        assertEquals(BeaconsService.class.getName(), start.getComponent().getClassName());
        controller = Robolectric.buildService(BeaconsService.class, start).create();
        service = controller.get();
        // Registering the onBind binder for this class-name intent makes a bindService to
        // BeaconsService in this package reach the live service instance. startCommand then runs
        // with flags 0 and start id 1, and idle lets the handshake and the first scan start run.
        Intent bind = new Intent().setClassName(app.getPackageName(), BeaconsService.class.getName());
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(app, BeaconsService.class), service.onBind(new Intent(app, BeaconsService.class)));
        controller.startCommand(0, 1);
        idle();
    }

    ScanCallback scanCallback() {
        // The first registered callback stands for the scanner; every advertise() call goes
        // through it.
        return shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().iterator().next();
    }

    void advertise(String mac, byte[] record, int rssi) {
        BluetoothDevice device = ShadowBluetoothDevice.newInstance(mac);
        // The device name is "dev " plus the MAC's last two characters: substring(15) of
        // "AA:BB:CC:DD:EE:01" is "01", read back later through getAddress(). The result uses
        // callback type 1 and timestamp 0.
        shadowOf(device).setName("dev " + mac.substring(15));
        scanCallback().onScanResult(1, new ScanResult(device, ScanRecord.parseFromBytes(record), rssi, 0));
        idle();
    }

    @Test
    public void subscribeChecksTheManifestAndStartsTheService() {
        subscribe();
        BeaconDispatcher dispatcher = BeaconDispatcher.getInstance();
        // The key and permission come from the app's manifest meta-data, as the next test shows by
        // editing those entries; each subscribe() call adds one subscription.
        assertEquals(1001, dispatcher.appKey);
        assertEquals("net.belmelix.permission.BEACONS", dispatcher.permission);
        assertEquals(1, dispatcher.subscriptions.size());
        assertEquals(new ComponentName(app, BeaconsService.class), shadowOf(app).getNextStartedService().getComponent());
    }

    @Test
    public void manifestWithoutKeyServiceOrPermissionIsRefused() {
        // The package manager's internal PackageInfo is edited in place, so these changes are what
        // subscribe() reads.
        Bundle meta = packageInfo().applicationInfo.metaData;
        String key = meta.getString("io.rendazo.appKey");
        // A key of "0" is refused with the same message as a missing key.
        meta.putString("io.rendazo.appKey", "0");
        assertRefused("Missing <meta-data> app-key");
        meta.remove("io.rendazo.appKey");
        assertRefused("Missing <meta-data> app-key");
        // Restoring the key lets the later calls get past the key check and fail on the
        // permission, then on the service list.
        meta.putString("io.rendazo.appKey", key);
        meta.putString("io.rendazo.permission", "other.permission.BEACONS");
        assertRefused("Missing <permission android:name=\"other.permission.BEACONS\"/>");
        // With the permission entry removed, the refusal comes next from the missing service list.
        meta.remove("io.rendazo.permission");
        packageInfo().services = null;
        assertRefused("missing <service> tag");
        // None of the refused calls left a start request behind.
        assertNull(shadowOf(app).getNextStartedService());
    }

    void assertRefused(String message) {
        try {
            subscribe();
            fail("accepted");
        } catch (IllegalArgumentException e) {
            // The actual message is passed as the failure text, and contains() lets the check
            // match part of a longer message.
            assertTrue(e.getMessage(), e.getMessage().contains(message));
        }
    }

    @Test
    public void serviceHandshakesStartsScanningAndServesRemoteClients() throws Exception {
        subscribe();
        startService();
        // the own LocalClient won the handshake and asked for scanning
        assertNotNull(service.starter.serviceConnection);
        assertNotNull(service.binder.scanner);
        assertEquals("1,0", ranges.get(0));
        // a client of another package is answered and then gets the status broadcasts
        final List<Message> replies = new ArrayList<>();
        Messenger remote = new Messenger(new Handler(getMainLooper(), msg -> replies.add(Message.obtain(msg))));
        // what 1 with arg1 1 opens the exchange; replyTo is where the service answers, and the
        // "package" entry names a package other than the app's.
        Message hello = Message.obtain(null, 1, 1, 0);
        hello.replyTo = remote;
        Bundle data = new Bundle();
        data.putString("package", "zz.other.app");
        hello.setData(data);
        // The message goes through a Messenger built on the service's binder, as a client in
        // another process would send it.
        new Messenger(service.binder.messenger.getBinder()).send(hello);
        idle();
        assertEquals(1, replies.get(0).what);
        assertEquals(1, replies.get(0).arg1);
        advertise("AA:BB:CC:DD:EE:01", BeaconRulesTest.iBeacon(1, 2, -59), -59);
        advance(1);
        // After the advertisement the client gets what 4 with arg1 3, carrying the very Beacon
        // object the app listener received, checked with ==.
        assertEquals(4, replies.get(1).what);
        assertEquals(3, replies.get(1).arg1);
        assertTrue(replies.get(1).obj == beacons.get(0));
        // scheduleScan(0) is followed by what 2 to the client and a range change to "0,0".
        service.binder.scanner.scheduleScan(0);
        idle();
        assertEquals(2, replies.get(2).what);
        assertEquals("0,0", ranges.get(ranges.size() - 1));
        // the client side: updates keep the stored object, removals are event 4, status goes on
        ClientConnection connection = service.starter.serviceConnection;
        Apple_iBeacon sent = new io.rendazo.spec.SimpleAppleBeacon(7,
                BeaconRulesTest.parse(BeaconRulesTest.iBeacon(1, 2, -59)).manufacturerData, "AA:BB:CC:DD:EE:07", null);
        // Two updates with the same sent object arrive as events 3 and 2; what 3 with arg1 7
        // removes the beacon of id 7, which is sent's id, and arrives as event 4 for that object;
        // what 2 with arg2 1 becomes range "0,1". With the earlier event 3 from the advertisement
        // the list reads [3, 3, 2, 4].
        connection.replyMessenger.send(Message.obtain(null, 4, 3, 0, sent));
        connection.replyMessenger.send(Message.obtain(null, 4, 2, 0, sent));
        connection.replyMessenger.send(Message.obtain(null, 3, 7, 0));
        connection.replyMessenger.send(Message.obtain(null, 2, 0, 1));
        idle();
        assertEquals("[3, 3, 2, 4]", events.toString());
        assertTrue(beacons.get(3) == sent);
        assertEquals("0,1", ranges.get(ranges.size() - 1));
    }

    @Test
    public void releaseDropsTheBindsStillAwaitingTheirReply() throws Exception {
        subscribe();
        startService();
        LocalClient client = service.starter;
        // the best service goes away, so a new bind round starts; the service ends before it answers
        client.serviceConnection.onServiceDisconnected(null);
        destroyService();
        idle();
        assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
        assertNull(client.serviceConnection);
    }

    @Test
    public void scanFollowsBluetoothOffAndOn() throws Exception {
        subscribe();
        startService();
        assertEquals(1, shadowOf(adapter.getBluetoothLeScanner()).getActiveScans().size());
        // Scan mode 0 is ScanSettings.SCAN_MODE_LOW_POWER. Advertising at -59 against tx -59 gives
        // 1 m, band 2.
        assertEquals(0, shadowOf(adapter.getBluetoothLeScanner()).getActiveScans().get(0).scanSettings().getScanMode());
        advertise("AA:BB:CC:DD:EE:01", BeaconRulesTest.iBeacon(1, 2, -59), -59);
        advance(1);
        Beacon beacon = beacons.get(beacons.size() - 1);
        assertEquals(2, beacon.getProximity());
        // STATE_TURNING_OFF alone is sent; no STATE_OFF follows.
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_TURNING_OFF));
        idle();
        // stopped, then released: the tracked beacon drops to proximity 0
        assertEquals("[1,0, 0,0, 0,1]", ranges.toString());
        assertEquals(0, beacon.getProximity());
        // The drop to proximity 0 is reported as event 3, a change.
        assertEquals(3, (int) events.get(events.size() - 1));
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        idle();
        // After STATE_ON a new "1,0" follows the three earlier entries, and the shadow scanner
        // then lists two active scans.
        assertEquals("1,0", ranges.get(3));
        assertEquals(2, shadowOf(adapter.getBluetoothLeScanner()).getActiveScans().size());
    }

    @Test
    public void preLollipopScannerRunsADutyCycle() {
        // An empty LeScanCallback; only its registration with the adapter is checked.
        BluetoothAdapter.LeScanCallback callback = (device, rssi, record) -> { };
        PreLollipopScanner scanner = new PreLollipopScanner(adapter, callback);
        // The callback is expected on the adapter at once, off after 2 s, back after 8 s more, and
        // after stopScan(false) off for the 20 s that follow.
        scanner.startScan(0);
        shadowOf(getMainLooper()).idle();
        assertTrue(shadowOf(adapter).getLeScanCallbacks().contains(callback));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(shadowOf(adapter).getLeScanCallbacks().contains(callback));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(8));
        assertTrue(shadowOf(adapter).getLeScanCallbacks().contains(callback));
        scanner.stopScan(false);
        shadowOf(getMainLooper()).idle();
        assertFalse(shadowOf(adapter).getLeScanCallbacks().contains(callback));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(20));
        assertFalse(shadowOf(adapter).getLeScanCallbacks().contains(callback));
    }

    @Test
    public void advertisementsBecomeTypedBeacons() {
        subscribe();
        startService();
        // Major 0x8001 has its top bit set, so reading back 0x8001 shows the two bytes are taken
        // unsigned.
        advertise("AA:BB:CC:DD:EE:01", BeaconRulesTest.iBeacon(0x8001, 0x0304, -59), -60);
        advertise("AA:BB:CC:DD:EE:02", BeaconRulesTest.uriBeacon(), -30);
        advertise("AA:BB:CC:DD:EE:03", BeaconRulesTest.plainDevice(), -70);
        advance(1);
        // One event per device after one tick, the plain device included.
        assertEquals(3, beacons.size());
        Apple_iBeacon apple = null;
        URIBeacon web = null;
        Beacon other = null;
        for (Beacon b : beacons) {
            if (b instanceof Apple_iBeacon) {
                apple = (Apple_iBeacon) b;
            } else if (b instanceof URIBeacon) {
                web = (URIBeacon) b;
            } else {
                other = b;
            }
        }
        // The id counter starts from 0 in each test and this device is advertised first; its
        // expected id is 1.
        assertEquals(1, apple.getBeaconId());
        assertArrayEquals(BeaconRulesTest.range(0x10, 16), apple.getProximityUuid());
        assertEquals(0x8001, apple.getMajor());
        assertEquals(0x0304, apple.getMinor());
        assertEquals(-59, apple.getTxPower());
        // getAddress() returns the device name set in advertise(), "dev 01", not the MAC.
        assertEquals("dev 01", apple.getAddress());
        assertEquals("https://www.example.com/", web.getUrl());
        assertEquals(-20, web.getTxPower());
        assertEquals(0, other.getType());
        assertEquals(0, other.getProximity());
    }

    @Test
    public void rangingReportsProximityChangesAndTheLostBeacon() {
        subscribe();
        startService();
        // 10^(-8/24) = 0.46 m: immediate
        advertise("AA:BB:CC:DD:EE:01", BeaconRulesTest.iBeacon(1, 2, -59), -51);
        advance(1);
        assertEquals("[3]", events.toString());
        assertEquals(1, beacons.get(0).getProximity());
        assertEquals(0.464f, beacons.get(0).getDistance(), 0.001f);
        // no change of band: plain updates, one a second
        advertise("AA:BB:CC:DD:EE:01", BeaconRulesTest.iBeacon(1, 2, -59), -51);
        advance(2);
        assertEquals("[3, 2, 2]", events.toString());
        // 10 m: far after 9 s
        events.clear();
        advance(8);
        // By the next tick the last -51 sample is 11 s old, past the 9 s window, so -83 against tx
        // -59 alone gives 10^(24/24) = 10 m, far.
        advertise("AA:BB:CC:DD:EE:01", BeaconRulesTest.iBeacon(1, 2, -59), -83);
        advance(1);
        assertEquals(3, (int) events.get(events.size() - 1));
        assertEquals(3, beacons.get(beacons.size() - 1).getProximity());
        // out of sight: 25 s later proximity 0, then quiet, then lost after five minutes
        events.clear();
        // 26 s covers the 25 s after which the sample window is empty.
        advance(26);
        assertEquals(3, (int) events.get(events.size() - 1));
        assertEquals(0, beacons.get(beacons.size() - 1).getProximity());
        int quiet = events.size();
        // Counting from the last sample, the lost event lands between 226 and 336 s, which
        // brackets five minutes; no event comes before it.
        advance(200);
        assertEquals(quiet, events.size());
        advance(110);
        assertEquals(4, (int) events.get(events.size() - 1));
        assertEquals(quiet + 1, events.size());
        // seen again, it is a new beacon
        advertise("AA:BB:CC:DD:EE:01", BeaconRulesTest.iBeacon(1, 2, -59), -51);
        advance(1);
        // Once lost, the same MAC gets a new id, 2, instead of its old one.
        assertEquals(2, beacons.get(beacons.size() - 1).getBeaconId());
    }

    @Test
    public void aBeaconOfNoFormatIsCheckedOnceASecond() {
        subscribe();
        startService();
        // Five samples in the same second still give one update per second afterwards: [2, 2, 2]
        // over three ticks.
        for (int i = 0; i < 5; i++) {
            advertise("AA:BB:CC:DD:EE:03", BeaconRulesTest.plainDevice(), -70);
        }
        advance(1);
        events.clear();
        advance(3);
        assertEquals("[2, 2, 2]", events.toString());
    }

    @Test
    public void stopUnsubscribesAndTheServiceTearsDown() throws Exception {
        BeaconBuilder builder = subscribe();
        startService();
        final List<String> ended = new ArrayList<>();
        // Collects ACTION_SVC_ENDED broadcasts so the teardown can be checked to send exactly one.
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                ended.add(intent.getAction());
            }
        }, new IntentFilter("io.rendazo.ACTION_SVC_ENDED"));
        builder.stop();
        // The builder itself is the subscription entry that stop() removes.
        assertFalse(BeaconDispatcher.getInstance().subscriptions.contains(builder));
        // An advertisement after stop() is expected to reach no listener.
        advertise("AA:BB:CC:DD:EE:01", BeaconRulesTest.iBeacon(1, 2, -59), -51);
        advance(1);
        assertTrue(events.isEmpty());
        // the scan is stopped, the adapter receiver unregistered, the worker loop ended
        destroyService();
        assertTrue(shadowOf(adapter.getBluetoothLeScanner()).getActiveScans().isEmpty());
        assertTrue(shadowOf(app).getReceiversForIntent(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)).isEmpty());
        assertEquals("[io.rendazo.ACTION_SVC_ENDED]", ended.toString());
        assertNull(BeaconDispatcher.getInstance().starter);
        // subscribing again starts a service that has the app's context back
        subscribe();
        startService();
        // After a full teardown the dispatcher's context is the app object again, checked by
        // identity.
        assertTrue(BeaconDispatcher.getInstance().context == app);
    }
}
