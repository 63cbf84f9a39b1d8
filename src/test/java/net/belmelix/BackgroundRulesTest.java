/*
 * Tests the reporting and caching rules without the SDK or AppServer. setUp runs a local
 * HttpServer whose /api context records each posted JSON body and answers {}, and wires a
 * BelmelixService by hand onto the main looper with a new BeaconScanner and a BelmelixClient on
 * its own thread. Beacon states are placed straight into the registry's maps, with lastSeen and
 * proximity set by reflection, and sendSeenBeacons or a RangeListener is called directly; reports
 * then reads back what the client posted. The image tests work on ImageLoader's cache folder: one
 * ages files with setLastModified, the other serves a response that breaks off.
 */
package net.belmelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.sun.net.httpserver.HttpServer;

import io.rendazo.spec.AppleRecord;
import io.rendazo.spec.SimpleAppleBeacon;
import io.rendazo.spec.SimpleGenericBeacon;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

/**
 * The rules the background jobs rest on: which beacons count as a store's, which are reported,
 * how long cached images live, and that a download cut off midway is not cached.
 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundRulesTest {
    /**
     * The first test gives this key label 0, so a beacon carrying it does not count.
     */
    static final byte[] OTHER_UUID = new byte[16];

    private MainApp app;
    private BelmelixService service;
    private HttpServer api;
    /** Bodies of the requests the client posted. */
    private final List<JSONObject> posted = Collections.synchronizedList(new ArrayList<JSONObject>());

    @Before
    public void setUp() throws Exception {
        app = (MainApp) RuntimeEnvironment.getApplication();
        BackgroundJobsTest.resetSingletons(app);
        // Port 0 picks a free port, which is read back below to build the server URL.
        api = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        api.createContext("/api", exchange -> {
            try {
                // Every request body on /api is parsed and kept; a body that is not JSON ends the
                // exchange with an exception.
                posted.add(new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            byte[] reply = "{}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        api.start();
        app.getSettings().edit().putString("server_url", "http://127.0.0.1:" + api.getAddress().getPort() + "/").commit();
        // the service as its looper thread sets it up, here on the main looper
        service = Robolectric.buildService(BelmelixService.class).create().get();
        // The handler posts to the main looper, so idling the main looper runs the service's timed
        // steps.
        service.handler = new Handler(Looper.getMainLooper());
        service.registry = new BeaconScanner();
        service.registry.service = service;
        service.client = new BelmelixClient(service);
        // stopped is false and the client has its own thread, so posts go out while a test runs;
        // tearDown sets stopped and closes it.
        service.client.listener = service;
        service.client.stopped = false;
        service.client.thread = new Thread(service.client);
        service.client.thread.start();
    }

    @After
    public void tearDown() {
        service.client.stopped = true;
        service.client.close();
        api.stop(0);
    }

    static SimpleAppleBeacon iBeacon(int id, byte[] uuid) {
        // 21 bytes: the 16-byte uuid first, then the id in byte 19, with the other bytes left at
        // zero.
        byte[] advertisement = new byte[21];
        System.arraycopy(uuid, 0, advertisement, 0, 16);
        advertisement[19] = (byte) id;
        AppleRecord record = new AppleRecord();
        record.setBuffer(advertisement, 0);
        // The address ends in "0" plus the id, so id 3 gives ":03".
        return new SimpleAppleBeacon(id, record, "AA:BB:CC:DD:EE:0" + id, null);
    }

    /** A beacon the server identified under the label, last seen at the given time. */
    private BeaconState seen(int id, long label, long lastSeen) {
        SimpleAppleBeacon beacon = iBeacon(id, BackgroundJobsTest.KEY_1);
        // The beacon keeps lastSeen and proximity in private fields, so they are set by
        // reflection.
        ReflectionHelpers.setField(beacon, "lastSeen", lastSeen);
        ReflectionHelpers.setField(beacon, "proximity", (byte) 2);
        BeaconState state = new BeaconState();
        state.beacon = beacon;
        state.label = label;
        // Stored in beaconsByKey under its id, which is the map sendSeenBeacons reports from.
        service.registry.beaconsByKey.put(id, state);
        return state;
    }

    /** Waits for the client's posts, then returns the "bc" objects of the presence reports. */
    private List<JSONObject> reports(int count) throws Exception {
        // Waits up to 2 s for count bodies, then 200 ms more, so an extra post also shows up.
        long end = System.currentTimeMillis() + 2000;
        while (posted.size() < count && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        Thread.sleep(200);
        List<JSONObject> reports = new ArrayList<JSONObject>();
        for (JSONObject body : posted) {
            // Every post must have rid 11, and its "bc" object is one report.
            assertEquals(11, body.getInt("rid"));
            reports.add(body.getJSONObject("bc"));
        }
        return reports;
    }

    @Test
    public void onlyAnIBeaconWhoseUuidMatchesAKeyWithAPositiveLabelIsTracked() throws Exception {
        // Label 0 is not positive, so its key never marks a beacon as a store's.
        service.registry.uuidsByLabel.put(0, OTHER_UUID);
        service.registry.uuidsByLabel.put(7, BackgroundJobsTest.KEY_1);
        RangeListener listener = new RangeListener(service.registry);
        // clone gives an equal uuid in a different array, so the match compares contents.
        SimpleAppleBeacon matching = iBeacon(1, BackgroundJobsTest.KEY_1.clone());
        SimpleAppleBeacon other = iBeacon(2, OTHER_UUID);
        SimpleGenericBeacon altBeacon = new SimpleGenericBeacon(3, 3, "AA:BB:CC:DD:EE:03", null);
        listener.onBeaconEvent(matching, 3);
        listener.onBeaconEvent(other, 3);
        listener.onBeaconEvent(altBeacon, 3);

        BeaconState state = service.registry.beaconStates.get(matching);
        assertEquals(7, state.merchantKey);
        assertTrue(service.registry.beaconsByKey.get(1) == state);
        assertEquals(1, service.registry.beaconStates.size());
        assertTrue(service.registry.ignoredBeacons.contains(other));
        assertTrue(service.registry.ignoredBeacons.contains(altBeacon));
        // the new beacon goes to the server 1 s later, with its key
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Thread.sleep(300);
        assertEquals(5, posted.get(0).getInt("rid"));
        // The third item of the first "bc" entry is the key's label, 7.
        assertEquals(7, posted.get(0).getJSONArray("bc").getJSONArray(0).getInt(2));
        assertTrue(service.trackedBeacons.isEmpty());
    }

    @Test
    public void onlyLabelledBeaconsSeenInTheLast120SecondsAreReported() throws Exception {
        // Moving ten minutes on keeps now - 120001 positive.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(10));
        long now = SystemClock.elapsedRealtime();
        // Exactly 120000 ms old is inside the window and one ms more is outside it, and label 0 is
        // never reported even when just seen, so only "101" is sent.
        seen(1, 101, now - 120000);
        seen(2, 102, now - 120001);
        seen(3, 0, now);
        service.sendSeenBeacons(false);
        assertEquals(Collections.singletonList("101"), names(reports(1).get(0)));

        // nothing seen in the window: nothing sent
        posted.clear();
        // One second later beacon 1 is 121000 ms old, outside the window; even when forced,
        // nothing is posted, so reports(1) comes back empty after its 2 s wait.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        service.sendSeenBeacons(true);
        assertTrue(reports(1).isEmpty());
    }

    @Test
    public void theReportIsSentAgainOnlyWhenForcedOrWhenABeaconOrItsProximityChanged() throws Exception {
        long now = SystemClock.elapsedRealtime();
        BeaconState first = seen(1, 101, now);
        // The first call sends and the second, with nothing changed, does not, so reports(2) waits
        // its full 2 s and finds one.
        service.sendSeenBeacons(false);
        service.sendSeenBeacons(false);
        assertEquals(1, reports(2).size());
        service.sendSeenBeacons(true);
        assertEquals(2, reports(2).size());
        // Proximity changing from 2 to 1 counts as a change and is sent.
        ReflectionHelpers.setField(first.beacon, "proximity", (byte) 1);
        service.sendSeenBeacons(false);
        assertEquals(3, reports(3).size());
        // A new beacon is a change, so the fourth report names both labels.
        seen(2, 102, now);
        service.sendSeenBeacons(false);
        assertEquals(2, names(reports(4).get(3)).size());
        // fewer beacons, unchanged: not sent
        service.registry.beaconsByKey.remove(2);
        service.sendSeenBeacons(false);
        assertEquals(4, reports(5).size());
    }

    private static List<String> names(JSONObject report) {
        List<String> names = new ArrayList<String>();
        // Sorted, so the comparison does not depend on the key order of JSONObject.
        report.keys().forEachRemaining(names::add);
        Collections.sort(names);
        return names;
    }

    @Test
    public void cachedImagesOlderThanSevenDaysAreRemovedAndAHitKeepsOneFresh() throws Exception {
        File cacheDir = ReflectionHelpers.getStaticField(ImageLoader.class, "cacheDir");
        // 7 * 86400 * 1000 = 604800000 ms.
        long week = 7 * 86400 * 1000L;
        long now = System.currentTimeMillis();
        File old = new File(cacheDir, "o/1.1.0.0");
        File young = new File(cacheDir, "ib/2.1.0.0");
        File hit = new File(cacheDir, "m/3.1.0.0");
        for (File file : new File[] { old, young, hit }) {
            ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", new FileOutputStream(file));
        }
        // old and hit are a minute past seven days old; young is a minute short of it.
        old.setLastModified(now - week - 60000);
        young.setLastModified(now - week + 60000);
        hit.setLastModified(now - week - 60000);
        // a cache hit needs no host (a closed port) and touches the file
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        // The load is answered from the cached file; the closed port would make any fetch fail.
        assertTrue(ImageLoader.loadImage("http://127.0.0.1:" + closed.getLocalPort() + "/img/", "m/3.1.0.0", app) != null);

        // Only old goes: hit was touched by the load above, and young is still within the week.
        ImageLoader.clearOldCache();
        assertFalse(old.exists());
        assertTrue(young.exists());
        assertTrue(hit.exists());
    }

    @Test
    public void anImageCutOffMidwayIsNotKeptInTheCache() throws Exception {
        try (ServerSocket host = new ServerSocket(0)) {
            // accept gives up after 10 s if the loader never connects.
            host.setSoTimeout(10000);
            Thread cutOff = new Thread(() -> {
                try (java.net.Socket client = host.accept()) {
                    java.io.BufferedReader request = new java.io.BufferedReader(new java.io.InputStreamReader(client.getInputStream()));
                    // Reads the request header lines up to the blank line before replying.
                    while (!request.readLine().isEmpty()) {
                    }
                    // 1 KB announced, 4 bytes sent
                    client.getOutputStream().write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n400\r\nPNG.".getBytes(StandardCharsets.US_ASCII));
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            });
            cutOff.start();
            // The body stops after four of the announced bytes, so the load fails and returns
            // null.
            assertTrue(ImageLoader.loadImage("http://127.0.0.1:" + host.getLocalPort() + "/img/", "o/9.1.0.0", app) == null);
            cutOff.join();
        }
        File cacheDir = ReflectionHelpers.getStaticField(ImageLoader.class, "cacheDir");
        // No partial file is left under the requested key.
        assertFalse(new File(cacheDir, "o/9.1.0.0").exists());
    }
}
