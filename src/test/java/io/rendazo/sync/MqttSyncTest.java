package io.rendazo.sync;

import static io.rendazo.sync.SyncFixture.key;
import static io.rendazo.sync.SyncFixture.listen;
import static io.rendazo.sync.SyncFixture.next;
import static io.rendazo.sync.SyncFixture.setProximity;
import static io.rendazo.sync.SyncFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import io.rendazo.BeaconDispatcher;
import io.rendazo.api.Beacon;
import io.rendazo.cloud.CloudServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;

/** The MQTT side of the beacon cloud sync, against the cloud stand-in and a real mosquitto. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MqttSyncTest {
  private final SyncFixture sdk = new SyncFixture();
  private SyncFixture.Broker broker;
  private CloudServer cloud;
  private BeaconTracker tracker;

  private void start(boolean tls) throws Exception {
    broker = new SyncFixture.Broker(tls);
    // With TLS the SDK is sent to the ssl listener, while test clients still use the plain url,
    // which the broker also serves.
    cloud = new CloudServer(0, tls ? "ssl://127.0.0.1:" + broker.tlsPort : broker.url());
    cloud.setHeartbeat(15);
    tracker = sdk.startConfigured(cloud);
  }

  @After
  public void tearDown() throws Exception {
    sdk.stop();
    // cloud and broker stay null if start never ran or threw before creating them.
    if (cloud != null) {
      cloud.stop();
    }
    if (broker != null) {
      broker.stop();
    }
  }

  @Test
  public void proximityChangesGoInBatchesToTheRangeTopic() throws Exception {
    start(false);
    long id7 = cloud.addBeacon(key(7));
    long id9 = cloud.addBeacon(key(9));
    // The listener subscribes before any beacon is dispatched, so the first batch can reach its
    // queue.
    BlockingQueue<String> ranges = listen(broker.url(), "ranges/dev-1");
    Beacon beacon = SyncFixture.iBeacon(7, 2);
    BeaconDispatcher.getInstance().dispatchBeacon(beacon, 1);
    BeaconDispatcher.getInstance().dispatchBeacon(SyncFixture.iBeacon(9, 3), 1);
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

    // A new session's first report measures from when its beacon was last seen.
    assertEquals("[" + id7 + " new 2 old 2 dur 1, " + id9 + " new 3 old 3 dur 1]",
        items(next(ranges)));
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    setProximity(beacon, 1);
    BeaconDispatcher.getInstance().dispatchBeacon(beacon, 1);
    // At t=4 the move from proximity 2 to 1 is reported at once: old 2 held for 4−1=3 seconds.
    assertEquals("[" + id7 + " new 1 old 2 dur 3]", items(next(ranges)));
    // Each tracked beacon is reported again, all in one batch, half a heartbeat later.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
    // The periodic batch fires at t=16, 15 s after the first one: beacon 7 gives 16−4=12, beacon 9
    // gives 16−1=15.
    assertEquals("[" + id7 + " new 1 old 1 dur 12, " + id9 + " new 3 old 3 dur 15]",
        items(next(ranges)));
    // A removed beacon is reported no more.
    BeaconDispatcher.getInstance().dispatchBeacon(beacon, 4);
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
    // Only beacon 9 remains, again 15 s after the previous batch.
    assertEquals("[" + id9 + " new 3 old 3 dur 15]", items(next(ranges)));
  }

  @Test
  public void connectAnnouncesPresenceOnAndTheLastWillSaysOff() throws Exception {
    start(false);
    cloud.addBeacon(key(7));
    BlockingQueue<String> presence = listen(broker.url(), "clients/dev-1");
    sdk.track(7, 2);
    // The presence message follows tracking of the first known beacon.
    assertEquals("clients/dev-1 {\"presence\":\"on\"}", next(presence));

    // Another connection under the same client id drops the SDK's one: the broker sends its will.
    SyncFixture.listen(broker.url(), "none", "dev-1");
    assertEquals("clients/dev-1 {\"presence\":\"off\"}", next(presence));
  }

  @Test
  public void releaseSaysPresenceOffAndDisconnects() throws Exception {
    start(false);
    cloud.addBeacon(key(7));
    BlockingQueue<String> presence = listen(broker.url(), "clients/dev-1");
    sdk.track(7, 2);
    assertEquals("clients/dev-1 {\"presence\":\"on\"}", next(presence));

    sdk.release();
    assertEquals("clients/dev-1 {\"presence\":\"off\"}", next(presence));
    // The broker log confirms a real disconnect, beyond the off message.
    waitFor(() -> log().contains("Client dev-1 disconnected"));
  }

  @Test
  public void trackedBeaconTopicsFillItsTreeUntilItGoesOutOfRange() throws Exception {
    start(false);
    long id = cloud.addBeacon(key(7));
    Beacon beacon = sdk.track(7, 2);
    BeaconRecord session = tracker.sessions.get(beacon);
    // SyncFixture.publish sends a non-retained QoS 0 message, so it is only received if the
    // wildcard subscription is already in place.
    waitFor(() -> log().contains("beacons/" + id + "/#"));
    SyncFixture.publish(broker.url(), "beacons/" + id + "/offer/title", "Half price");
    // The tree renders topics relative to the beacon's path.
    waitFor(() -> String.valueOf(session.topicTree).contains("/offer/title = Half price"));

    // Proximity 0 takes the beacon out of range, which unsubscribes its topics and empties the
    // tree to "/".
    setProximity(beacon, 0);
    BeaconDispatcher.getInstance().dispatchBeacon(beacon, 1);
    waitFor(() -> log().contains("Received UNSUBSCRIBE from dev-1"));
    assertEquals("/", String.valueOf(session.topicTree));
  }

  @Test
  public void aLostBrokerIsReconnectedAtTheNextReport() throws Exception {
    start(false);
    long id = cloud.addBeacon(key(7));
    BlockingQueue<String> ranges = listen(broker.url(), "ranges/dev-1");
    sdk.track(7, 2);
    next(ranges);
    // Waiting for the publish queue to drain leaves nothing pending when the broker goes away.
    waitFor(() -> tracker.mqtt.queue.isEmpty());

    broker.stop();
    // A null client shows the SDK noticed the lost connection.
    waitFor(() -> tracker.mqtt.client == null);
    // The log file is appended across broker restarts, so later checks look only past this offset
    // at the new connection.
    int logged = log().length();
    broker.start();
    BlockingQueue<String> presence = listen(broker.url(), "clients/dev-1");
    ranges = listen(broker.url(), "ranges/dev-1");
    // Fifteen seconds reach the next report, which reconnects, announces presence and sends the
    // batch.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
    assertEquals("clients/dev-1 {\"presence\":\"on\"}", next(presence));
    assertEquals("[" + id + " new 2 old 2 dur 15]", items(next(ranges)));
    // The beacon's topics are subscribed again on the new connection.
    waitFor(() -> log().substring(logged).contains("beacons/" + id + "/#"));
  }

  @Test
  public void anSslBrokerAddressConnectsWithTheBundledCa() throws Exception {
    start(true);
    cloud.addBeacon(key(7));
    BlockingQueue<String> presence = listen(broker.url(), "clients/dev-1");
    sdk.track(7, 2);
    assertEquals("clients/dev-1 {\"presence\":\"on\"}", next(presence));
    // isConnected shows the SSL session itself is up, beyond a message getting through.
    assertTrue(tracker.mqtt.client.isConnected());
  }

  private String log() {
    try {
      // The IOException is wrapped because log() is called inside waitFor lambdas, and a
      // BooleanSupplier cannot throw checked exceptions.
      return broker.log();
    } catch (java.io.IOException e) {
      throw new AssertionError(e);
    }
  }

  /** The items of a range report, sorted, as "id new N [old N dur N]". */
  private static String items(String message) throws Exception {
    // Messages from listen are "topic payload", so everything after the first space is the JSON.
    JSONArray items = new JSONObject(message.substring(message.indexOf(' ') + 1))
        .getJSONArray("items");
    List<String> list = new ArrayList<>();
    for (int i = 0; i < items.length(); i++) {
      JSONObject item = items.getJSONObject(i);
      list.add(item.getLong("id") + " new " + item.getInt("new")
          + (item.has("old") ? " old " + item.getInt("old") + " dur " + item.getInt("dur") : ""));
    }
    // Sorting makes the check independent of the order items arrive in a batch.
    Collections.sort(list);
    return list.toString();
  }
}
