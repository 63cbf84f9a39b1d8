/*
 * Tests the HTTP half of the beacon sync under Robolectric. Each test gets a fresh CloudServer,
 * boots the SDK through SyncFixture with its API root pointed at that server, then polls tracker
 * state with waitFor while the main looper runs. The tests cover registration and the stored auth
 * token, the config that sets the retry interval and MQTT settings, and a failed request whose
 * backoff a connectivity broadcast cuts short. They also cover refetching the config after 30
 * minutes and identifying known and unknown beacons. tearDown stops the SDK before the server.
 */
package io.rendazo.sync;

import static io.rendazo.sync.SyncFixture.iBeacon;
import static io.rendazo.sync.SyncFixture.key;
import static io.rendazo.sync.SyncFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import io.rendazo.BeaconDispatcher;
import io.rendazo.api.Beacon;
import io.rendazo.cloud.CloudServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

/** The HTTP side of the beacon cloud sync, against the cloud stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CloudSyncTest {
  private final SyncFixture sdk = new SyncFixture();
  private CloudServer cloud;

  @Before
  public void setUp() throws Exception {
    // The broker address names a port from freePort that nothing in these tests listens on; only
    // the MQTT settings the config hands out are checked, never a connection.
    cloud = new CloudServer(0, "tcp://127.0.0.1:" + SyncFixture.freePort());
  }

  @After
  public void tearDown() throws Exception {
    sdk.stop();
    cloud.stop();
  }

  @Test
  public void startRegistersAppAndDeviceAndKeepsTheAuthToken() throws Exception {
    BeaconTracker tracker = sdk.start(cloud);
    // Registration runs asynchronously, so the test waits for the token instead of reading it
    // right after start.
    waitFor(() -> tracker.config.auth != null);

    // The token is persisted in the same "one_beacon.local" preferences where the fixture stores
    // api_root.
    assertEquals(tracker.config.auth, RuntimeEnvironment.getApplication()
        .getSharedPreferences("one_beacon.local", 0).getString("auth", null));
    JSONObject register = new JSONObject(cloud.requests.get(0));
    assertEquals("1001", register.getString("app"));
    assertEquals("net.belmelix", register.getString("package"));
    assertEquals("1", register.getJSONObject("device").getString("platform"));
  }

  @Test
  public void configSetsHeartbeatBrokerAndAccessToken() throws Exception {
    cloud.setHeartbeat(20);
    BeaconTracker tracker = sdk.startConfigured(cloud);

    // A heartbeat of 20 seconds becomes a retry interval of 20000 ms.
    assertEquals(20000L, tracker.retryIntervalMs);
    assertTrue(tracker.mqtt.brokerUrl.startsWith("tcp://127.0.0.1:"));
    assertEquals("dev-1", tracker.mqtt.clientId);
    assertEquals("ranges/dev-1", tracker.mqtt.baseTopic);
    assertEquals("clients/dev-1", tracker.mqtt.presenceTopic);
    assertEquals(30, tracker.mqtt.keepAlive);
    assertNotNull(tracker.config.accessToken);
  }

  @Test
  public void aFailedRequestIsRetriedAfterItsBackoffWhichAConnectivityChangeCutsShort()
      throws Exception {
    int port = SyncFixture.freePort();
    // Nothing listens on this port yet, so the registration fails and the request gets a backoff.
    BeaconTracker tracker = sdk.start("http://127.0.0.1:" + port + "/_ah/api/");
    waitFor(() -> tracker.service.current.getBackoff() > 0);
    long backoff = tracker.service.current.getBackoff();
    assertTrue(backoff >= 3 && backoff <= 7);
    assertNull(tracker.config.auth);

    // The replacement server takes the very port the SDK keeps calling, so the retried request now
    // succeeds.
    cloud.stop();
    cloud = new CloudServer(port, "tcp://127.0.0.1:" + SyncFixture.freePort());
    Thread.sleep(200);
    long sent = System.currentTimeMillis();
    // A Wi-Fi CONNECTED broadcast stands for the network coming back.
    Intent connected = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
    connected.putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, ShadowNetworkInfo.newInstance(
        NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
        NetworkInfo.State.CONNECTED));
    RuntimeEnvironment.getApplication().sendBroadcast(connected);
    waitFor(() -> tracker.config.auth != null);
    // Arriving within 2.5 s of the broadcast shows the retry was triggered by the connectivity
    // change and did not wait out the backoff.
    assertTrue(System.currentTimeMillis() - sent < 2500);
  }

  @Test
  public void theConfigIsFetchedAgainWhenDueAndItsNewAccessTokenIsUsed() throws Exception {
    cloud.addBeacon(key(7));
    // Only beacon 9's id is kept, because it is identified after the token changes.
    long id = cloud.addBeacon(key(9));
    BeaconTracker tracker = sdk.startConfigured(cloud);
    sdk.track(7, 2);
    String first = tracker.config.accessToken;

    // The next hit window after 30 minutes fetches the config again.
    ShadowSystemClock.advanceBy(Duration.ofMinutes(30));
    // Eight seconds of looper time reach the next hit window once the clock has moved 30 minutes.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
    waitFor(() -> !first.equals(tracker.config.accessToken));
    // The cloud accepts only the new token.
    Beacon beacon = sdk.track(9, 2);
    // A session whose beaconId matches shows the lookup made with the new token succeeded.
    assertEquals(id, tracker.sessions.get(beacon).beaconId);
  }

  @Test
  public void identifyTracksKnownBeaconsAndIgnoresTheOthers() throws Exception {
    long id = cloud.addBeacon(key(7));
    BeaconTracker tracker = sdk.startConfigured(cloud);
    // Minor 8 was never added to the cloud, so this beacon stays unknown.
    Beacon unknown = iBeacon(8, 2);
    Beacon known = iBeacon(7, 2);
    BeaconDispatcher.getInstance().dispatchBeacon(unknown, 1);
    BeaconDispatcher.getInstance().dispatchBeacon(known, 1);
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

    // The unknown beacon ends up in knownBeacons with no session, while the known one gets a
    // session.
    waitFor(() -> tracker.sessions.containsKey(known) && tracker.knownBeacons.contains(unknown));
    assertEquals(id, tracker.sessions.get(known).beaconId);
    assertEquals("beacons/" + id, tracker.sessions.get(known).path);
    assertFalse(tracker.sessions.containsKey(unknown));
    // No lookup is left pending once both answers are in.
    assertTrue(tracker.pendingSessions.isEmpty());
  }
}
