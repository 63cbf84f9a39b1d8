package io.rendazo.sync;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;

import io.rendazo.BaseBeacon;
import io.rendazo.BeaconDispatcher;
import io.rendazo.BeaconsService;
import io.rendazo.api.Beacon;
import io.rendazo.api.Beacons;
import io.rendazo.cloud.CloudServer;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.cert.CertificateFactory;
import java.time.Duration;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** The parts the sync tests share: a mosquitto broker, the SDK start, beacons, waits. */
final class SyncFixture {

  /** Mosquitto on loopback, configured in a temp dir, stopped by its process. */
  static final class Broker {
    final int port = freePort();
    final int tlsPort;
    final File dir;
    private Process process;

    Broker(boolean tls) throws Exception {
      tlsPort = tls ? freePort() : 0;
      dir = Files.createTempDirectory("mosquitto").toFile();
      StringBuilder conf = new StringBuilder("allow_anonymous true\nlog_type all\n")
          .append("listener ").append(port).append(" 127.0.0.1\n");
      if (tls) {
        // Copied where the broker can read them after it drops root to its own user.
        dir.setReadable(true, false);
        dir.setExecutable(true, false);
        conf.append("listener ").append(tlsPort).append(" 127.0.0.1\n")
            .append("cafile ").append(copy(new File("src/main/assets/rendazo-ca.crt")))
            .append("\ncertfile ").append(copy(resource("/tls/broker.crt")))
            .append("\nkeyfile ").append(copy(resource("/tls/broker.key"))).append('\n');
      }
      Files.write(new File(dir, "mosquitto.conf").toPath(), conf.toString().getBytes());
      start();
    }

    private String copy(File file) throws IOException {
      File copy = new File(dir, file.getName());
      Files.copy(file.toPath(), copy.toPath());
      copy.setReadable(true, false);
      return copy.getPath();
    }

    void start() throws Exception {
      process = new ProcessBuilder("mosquitto", "-c", new File(dir, "mosquitto.conf").getPath())
          .redirectErrorStream(true)
          .redirectOutput(ProcessBuilder.Redirect.appendTo(new File(dir, "log"))).start();
      long end = System.currentTimeMillis() + 5000;
      while (true) {
        try (Socket socket = new Socket("127.0.0.1", port)) {
          return;
        } catch (IOException e) {
          if (System.currentTimeMillis() > end) {
            throw e;
          }
          Thread.sleep(50);
        }
      }
    }

    void stop() throws InterruptedException {
      process.destroy();
      process.waitFor(5, TimeUnit.SECONDS);
    }

    String url() {
      return "tcp://127.0.0.1:" + port;
    }

    String log() throws IOException {
      return new String(Files.readAllBytes(new File(dir, "log").toPath()), StandardCharsets.UTF_8);
    }
  }

  ServiceController<BeaconsService> controller;
  BeaconTracker tracker;
  private MqttPublisher mqtt;

  /** Starts the SDK as an app does, its cloud root set to the stand-in. */
  BeaconTracker start(CloudServer cloud) throws Exception {
    return start(cloud.rootUrl());
  }

  /** Starts the SDK as an app does, its cloud root set to the given URL. */
  BeaconTracker start(String rootUrl) throws Exception {
    resetSingletons();
    Application app = RuntimeEnvironment.getApplication();
    shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
    // The app is signed, as installed apps are; any certificate will do.
    shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
        .signatures = new Signature[] {new Signature(CertificateFactory.getInstance("X.509")
            .generateCertificate(new FileInputStream("src/main/assets/rendazo-ca.crt")).getEncoded())};
    app.getSharedPreferences("one_beacon.local", 0).edit()
        .putString("api_root", rootUrl).commit();
    Beacons.newBuilder().setContext(app);
    controller = Robolectric.buildService(BeaconsService.class).create();
    // Binding to the service reaches the binder the service itself hands out.
    ComponentName name = new ComponentName(app, BeaconsService.class);
    shadowOf(app).setComponentNameAndServiceForBindService(name,
        controller.get().onBind(new Intent(app, BeaconsService.class)));
    controller.startCommand(0, 1);
    tracker = BeaconTracker.getInstance();
    return tracker;
  }

  /** Starts the SDK and waits until it has registered and has its config. */
  BeaconTracker startConfigured(CloudServer cloud) throws Exception {
    start(cloud);
    waitFor(() -> tracker.mqtt != null && tracker.config.accessToken != null);
    return tracker;
  }

  /** Stops the SDK service, as the app's last unsubscribe does. */
  void release() {
    mqtt = tracker.mqtt;
    controller.destroy();
    controller = null;
    idle();
  }

  /** Releases the SDK if still running, and drops what its queues still hold. */
  void stop() throws Exception {
    if (controller != null) {
      release();
    }
    for (TaskQueue queue : new TaskQueue[] {tracker == null ? null : tracker.service, mqtt}) {
      if (queue != null) {
        queue.queue.clear();
        if (queue.current != null && queue.current.asyncTask != null) {
          queue.current.asyncTask.cancel(true);
        }
      }
    }
    resetSingletons();
  }

  private static void resetSingletons() throws Exception {
    set(BeaconTracker.class, "instance", null);
    set(BeaconDispatcher.class, "instance", null);
    set(BeaconDispatcher.class, "initialized", false);
  }

  private static void set(Class<?> type, String name, Object value) throws Exception {
    Field field = type.getDeclaredField(name);
    field.setAccessible(true);
    field.set(null, value);
  }

  /** An iBeacon as the service hands it over, with the given minor and proximity. */
  static Beacon iBeacon(int minor, int proximity) {
    Parcel parcel = Parcel.obtain();
    parcel.writeByte((byte) 1);
    parcel.writeInt(minor);
    parcel.writeByteArray(new byte[6]);
    parcel.writeByte((byte) proximity);
    parcel.writeByte((byte) -59);
    parcel.writeInt(1);
    parcel.writeLong(SystemClock.elapsedRealtime());
    parcel.writeLong(SystemClock.elapsedRealtime());
    parcel.writeFloat(-60f);
    parcel.writeFloat(1f);
    parcel.writeByte((byte) 1);
    parcel.writeString("Beacon-" + minor);
    parcel.writeByteArray(advertisement(minor));
    parcel.setDataPosition(0);
    Beacon beacon = BaseBeacon.CREATOR.createFromParcel(parcel);
    parcel.recycle();
    return beacon;
  }

  /** Reports a beacon at the given proximity and waits until the tracker follows it. */
  Beacon track(int minor, int proximity) {
    Beacon beacon = iBeacon(minor, proximity);
    BeaconDispatcher.getInstance().dispatchBeacon(beacon, 1);
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    waitFor(() -> tracker.sessions.containsKey(beacon));
    return beacon;
  }

  /** Moves a beacon to another proximity, as the scanner updates it. */
  static void setProximity(Beacon beacon, int proximity) {
    ((BaseBeacon) beacon).copyFrom((BaseBeacon) iBeacon(beacon.getBeaconId(), proximity));
  }

  /** The key under which the cloud stand-in knows the iBeacon with this minor. */
  static String key(int minor) {
    StringBuilder hex = new StringBuilder("ib:");
    byte[] advertisement = advertisement(minor);
    for (int i = 0; i < 20; i++) {
      hex.append(String.format("%02x", advertisement[i]));
    }
    return hex.toString();
  }

  private static byte[] advertisement(int minor) {
    byte[] advertisement = new byte[21];
    for (int i = 0; i < 16; i++) {
      advertisement[i] = (byte) (0xa0 + i);
    }
    advertisement[17] = 1;
    advertisement[19] = (byte) minor;
    advertisement[20] = -59;
    return advertisement;
  }

  /** A plain MQTT client that puts what arrives on the topic into the returned queue. */
  static BlockingQueue<String> listen(String url, String topic) throws Exception {
    return listen(url, topic, MqttClient.generateClientId());
  }

  static BlockingQueue<String> listen(String url, String topic, String clientId) throws Exception {
    BlockingQueue<String> received = new LinkedBlockingQueue<>();
    MqttClient client = new MqttClient(url, clientId, new MemoryPersistence());
    client.connect();
    client.subscribe(topic, 0, (t, message) ->
        received.add(t + " " + new String(message.getPayload(), StandardCharsets.UTF_8)));
    return received;
  }

  /** Publishes a message with a plain MQTT client. */
  static void publish(String url, String topic, String payload) throws Exception {
    MqttClient client = new MqttClient(url, MqttClient.generateClientId(), new MemoryPersistence());
    client.connect();
    client.publish(topic, payload.getBytes(StandardCharsets.UTF_8), 0, false);
    client.disconnect();
    client.close();
  }

  /** The next message of the queue, running the main looper while waiting. */
  static String next(BlockingQueue<String> queue) {
    waitFor(() -> !queue.isEmpty());
    return queue.poll();
  }

  /** Runs the main looper until the condition holds; fails after 10 s. */
  static void waitFor(BooleanSupplier condition) {
    long end = System.currentTimeMillis() + 10000;
    while (!condition.getAsBoolean()) {
      if (System.currentTimeMillis() > end) {
        throw new AssertionError("timed out");
      }
      idle();
      try {
        Thread.sleep(10);
      } catch (InterruptedException e) {
        throw new AssertionError(e);
      }
    }
  }

  static void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }

  static int freePort() {
    try (ServerSocket socket = new ServerSocket(0)) {
      return socket.getLocalPort();
    } catch (IOException e) {
      throw new IllegalStateException(e);
    }
  }

  private static File resource(String name) {
    return new File(SyncFixture.class.getResource(name).getPath());
  }
}
