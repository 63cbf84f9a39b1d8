package io.rendazo.sync;

import android.location.Location;
import android.os.Message;
import android.util.SparseArray;

import com.google.a.a.a.a.a.b;

import io.rendazo.spi.BeaconHolder;
import io.rendazo.sync.spi.TrackedBeacon;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;

import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Asynchronous task queue that performs MQTT operations in order to
 * communicate data to the background endpoint.
 */
public final class MqttPublisher extends TaskQueue implements MqttCallback {

    /**
     * Constructs a default {@link MqttPublisher} object.
     */
    public MqttPublisher(BeaconTracker tracker) {
        this.tracker = tracker;
    }

    /**
     * Maps the given raw metric data to a list of metric structures that
     * can then be appropriately serialized to the receiving hub.
     *
     * @param raw The raw metric data that is being set as the metric data.
     * @return A new list of {@link Metric} object instances that have the
     *    id and associated values set.  If null is provided then this
     *    method will return null as well.
     */
    private static ArrayList<Metric> toMetrics(SparseArray<Object> raw) {
        // A null input gives null rather than an empty list. Each value goes through
        // String.valueOf, so {3 -> 42} becomes [{id 3, value "42"}] and a null value becomes
        // "null".
        ArrayList<Metric> metrics = null;
        if (raw != null) {
            metrics = new ArrayList<>();
            for (int i = 0; i < raw.size(); i++) {
                Metric metric = new Metric();
                metric.id = raw.keyAt(i);
                metric.value = String.valueOf(raw.valueAt(i));
                metrics.add(metric);
            }
        }
        return metrics;
    }

    /** Parent tracker that owns the current {@link MqttPublisher} instance. */
    final BeaconTracker tracker;

    /** The base topic used for beacon communication. */
    String baseTopic;

    /** The last will and testament topic used for connection presence. */
    String presenceTopic;

    /** URL used to communicate with the remote broker. */
    String brokerUrl;

    /** Unique client ID used to connect with the MQTT broker. */
    String clientId;

    /** Username used to connect with the MQTT broker. */
    String username;

    /** Password used to connect with the MQTT broker. */
    String password;

    /** Keep-alive value to use for sending ping commands. */
    int keepAlive;

    /** The MQTT client used for active connections. */
    MqttClient client = null;

    /** Set while the publisher is shutting down. */
    boolean disconnecting = false;

    /**
     * Queues up the specified payload onto the given topic for publishing.
     *
     * @param topic The MQTT topic for the given publishing update.
     * @param object The message being serialized and attached to the topig.
     * @param forceSend Flag handed to the task queue along with the publish task.
     */
    final void publish(String topic, Object object, boolean forceSend) {

        // Now go ahead and map the object to a JSON message that can be bundled
        // with the topic and sent over MQTT for downstream communication.
        // We then setup the publishing task and enqueue the message.
        PublishTask publishing = new PublishTask(this, topic, serialize(object));
        // The object is serialized now, so later changes to it are not sent.
        enqueue(publishing, forceSend);
    }

    /**
     * Utility method used for mapping an object to a JSON message encoded
     * into a string.
     *
     * @param object The object being encoded as a JSON string.
     * @return A new array of bytes from the encoded string.
     */
    static byte[] serialize(Object object) {

        // Serialize the given data into the string writer so that the data
        // can be converted into a form that can be sent over MQTT.  The
        // payload is the JSON representation of the object.
        StringWriter writer = new StringWriter();
        // The returned bytes use the platform default charset.
        com.google.a.a.d.d generator = b.a.a(writer);
        try {
            generator.a(object);
        } catch (IOException e) {
            e.getMessage();
        }
        return writer.toString().getBytes();
    }

    /**
     * Called when the connection to the broker is lost.  The client is
     * dropped and every tracked session is marked as not synced.
     */
    @Override
    public final void connectionLost(Throwable cause) {
        // Every session is marked unsynced. The next batch subscribes again for in-range sessions,
        // and until then their topic messages are ignored.
        client = null;
        for (BeaconRecord record : tracker.sessions.values()) {
            if (record.synced) {
                record.synced = false;
            }
        }
    }

    /**
     * Publishes the given list of beacons and corresponding changes.
     *
     * @param batch The list of changes/updates to propagate to third-party
     *     consumers of the beacon information.
     */
    public final void publishChanges(ChangeBatch batch) {

        // Nothing is published until a base topic has been configured.
        if (baseTopic != null) {

            // First transmit subscriptions for any sessions that have not yet
            // been synced and whose beacon is still in range.
            for (BeaconHolder data : batch.changes) {
                // Every holder in batch.changes must be a ProximityChange whose record is a
                // BeaconRecord.
                BeaconRecord session = (BeaconRecord)data.getRecord();
                // Sessions with no path are never marked synced, so they are checked again in
                // every batch.
                if (!session.synced && session.beacon.getProximity() != 0) {
                    if (session.path != null) {
                        String path = String.format("%s/#", session.path);
                        SubscribeTask subscription = new SubscribeTask(this, path, false);
                        enqueue(subscription, true);
                        // The flag is set as soon as the subscription is queued, not when it
                        // completes.
                        session.synced = true;
                    }
                }
            }

            // Next, generate a message in a JSON format that can then be sent
            // to downstream consumers.
            ProximityReport report = new ProximityReport();
            List<ProximityItem> items;
            items = new ArrayList<>();
            for (BeaconHolder data : batch.changes) {
                ProximityChange change = (ProximityChange)data;

                // If the beacon was not in range before and is not in range
                // now, there is nothing to report.
                if (change.proximity == 0 && change.oldProximity == 0) {
                    continue;
                }

                // Construct a new ProximityItem for consumers, and then trace
                // out the ranges involved.
                new StringBuilder("New proximity: ")
                        .append(change.proximity).append(" old range: ").append(change.oldProximity);
                TrackedBeacon record = change.session;

                // The id is only set when the record's value is non-zero.
                ProximityItem item = new ProximityItem();

                long beaconId = record.getBeaconId();
                if (beaconId != 0) {
                    item.id = beaconId;
                }
                item.newRange = change.proximity;
                // oldRange and duration stay null unless the old proximity is known and at least
                // one whole second passed. For example, old 2 with 0 elapsed seconds reports only
                // the new range.
                if (change.oldProximity != 0) {
                    if (change.elapsedSec > 0) {
                        item.oldRange = change.oldProximity;
                        item.duration = change.elapsedSec;
                    }
                }
                item.params = toMetrics(change.params);
                item.metrics = toMetrics(change.metrics);
                items.add(item);
            }

            // Next, we map the location, if the batch has one.
            Location location = batch.location;
            if (location != null) {
                // Locale.US keeps the dot decimal separator in any default locale. For example,
                // 51.5 and -0.12 give "51.500000,-0.120000".
                report.location = String.format(Locale.US, "%.6f,%.6f",
                        location.getLatitude(), location.getLongitude());
            }

            // Now we set the parameter and metric data of the batch.  This is
            // the last step before the report is queued for publishing.
            report.params = toMetrics(batch.params);
            report.metrics = toMetrics(batch.metrics);
            report.items = items;
            // Nothing is published when every change was skipped, though subscriptions may already
            // have been queued above.
            if (report.items.size() > 0) {
                publish(baseTopic, report, false);
            }
        }
    }

    /**
     * Clears all of the MQTT topic data for the given publisher and topic.
     *
     * @param topic The MQTT topic that is to be cleared.
     */
    final void clearTopic(String topic) {
        // This goes through the same subscribe task as publishChanges, but with the third argument
        // set to true.
        enqueue(new SubscribeTask(this, topic, true), true);
    }

    /**
     * Queues a connect task at the head of the queue, as a publish task does
     * when it finds no client.
     *
     * @param publisher The publisher that is to reconnect.
     */
    static void reconnect(MqttPublisher publisher) {
        publisher.disconnecting = false;
        publisher.enqueue(new ConnectTask(publisher), true);
    }

    /**
     * Traces the details of a failed MQTT operation.
     *
     * @param e The exception raised by the MQTT client.
     */
    static void logError(MqttException e) {
        new StringBuilder("reason ").append(e.getReasonCode());
        new StringBuilder("msg ").append(e.getMessage());
        new StringBuilder("cause ").append(e.getCause());
        new StringBuilder("exception ").append(e);
    }

    /**
     * Callback for receiving incoming MQTT topic messages.
     *
     * @param topic The MQTT topic for the given incoming message.
     * @param message The raw MQTT message containing the data being received
     *    for the given message.
     */
    @Override
    public final void messageArrived(String topic, MqttMessage message) {

        // Now submit the topic message details as an async message so that the
        // the data gets forwarded to the tracker's handler for dispatching.
        byte[] payload = message.getPayload();
        // The message is handed to the tracker's handler, so the topic tree is only changed on
        // that handler's thread. The handler must already be set.
        Message.obtain(tracker.handler, 4,
                new TopicMessage(topic, payload)).sendToTarget();
    }

    /** Nothing is done once a published message has been delivered. */
    @Override
    public final void deliveryComplete(IMqttDeliveryToken token) {
    }

    /**
     * Sends a presence notification that the current client is going away,
     * and then enqueues a final disconnect task for closing out the MQTT
     * connection that is associated with the current task queue.
     */
    @Override
    public final void clear() {
        if (!disconnecting) {
            // The flag makes repeated calls queue the offline presence and the disconnect only
            // once. PublishTask.isValid resets it when it queues a reconnect.
            disconnecting = true;

            // Publish the offline presence, and then enqueue the task that
            // disconnects the client.
            PresenceMessage offline = new PresenceMessage(this, "off");
            // The offline presence is queued before the disconnect task is added.
            publish(presenceTopic, offline, false);
            enqueueLast(new DisconnectTask(this));
        }
    }
}
