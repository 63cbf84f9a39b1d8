package io.rendazo.sync;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.format.DateUtils;

import io.rendazo.api.Beacon;
import io.rendazo.api.BeaconBuilder;
import io.rendazo.api.BeaconListener;
import io.rendazo.api.RangeListener;
import io.rendazo.sync.spi.TrackedBeacon;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.net.SocketFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * Tracks beacon usage information, and synchronizes that information to a cloud
 * endpoint.
 */
@TargetApi(18)
public final class BeaconTracker implements Handler.Callback, BeaconListener, RangeListener {

    /** Singleton instance of the {@link BeaconTracker}. */
    private static BeaconTracker instance = null;

    // General fields.
    public Context context;
    /**
     * Message codes on this handler: 1 queues a record's hit, 2 turns newly seen beacons into
     * pending records and syncs them, 3 flushes the queued hits, 4 carries a received topic
     * message.
     */
    public Handler handler;
    public BeaconBuilder listener;
    public SharedPreferences prefs;

    // MQTT integration fields.
    public BeaconSync service = null;
    public MqttPublisher mqtt = null;

    // State for managing beacon sessions.
    public Map<Beacon, BeaconRecord> sessions = new HashMap<>();
    /**
     * A beacon moves from newBeacons to pendingSessions when message 2 runs. Records passed to
     * addSessions are put into sessions.
     */
    public Map<Beacon, BeaconRecord> pendingSessions = new HashMap<>();
    /**
     * Beacons in this set are ignored by onBeaconEvent except for removal (code 4).
     */
    public Set<Beacon> knownBeacons = new HashSet<>();
    public Set<Beacon> newBeacons = new HashSet<>();
    private Set<Object> listeners = new HashSet<>();

    // Connectivity state and handling.
    public boolean connected = false;
    public BroadcastReceiver connectivityReceiver = new ConnectivityReceiver(this);
    /**
     * Being a set, a record queued more than once before a flush is sent only once.
     */
    private Set<BeaconRecord> pendingHits = new HashSet<>();
    /**
     * Half of this value, 15 s, is used both as the per-record hit delay and as the flush delay.
     */
    long retryIntervalMs = 30 * 1000L;

    // Managing endpoint config refreshes.
    public long nextRefresh = 0;
    public Endpoint config = null;

    /**
     * Default constructor for the {@link BeaconTracker}.
     */
    private BeaconTracker() {}

    /**
     * Returns the type of network that is connected or connecting on the device:
     * 1 for Wi-Fi, 2 for mobile data, or 0 when neither is available.
     *
     * @param context An Android {@link Context} object.
     * @return The type of network available and active on the device.
     */
    public static int getNetworkType(Context context) {
        int networkType = 0;
        ConnectivityManager connectivityManager;
        connectivityManager = (ConnectivityManager)context.getSystemService(
                Context.CONNECTIVITY_SERVICE);
        // Wi-Fi is checked first, so with both Wi-Fi and mobile up the result is 1. A CONNECTING
        // state already counts as available.
        NetworkInfo info = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo.State state = info != null ? info.getState() : null;
        if (state == NetworkInfo.State.CONNECTED || state == NetworkInfo.State.CONNECTING) {
            networkType = 1;
        } else {
            info = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            state = info != null ? info.getState() : null;
            if (state == NetworkInfo.State.CONNECTED || state == NetworkInfo.State.CONNECTING) {
                networkType = 2;
            }
        }
        return networkType;
    }

    /** Returns the {@link BeaconTracker} singleton instance. */
    public static BeaconTracker getInstance() {
        // The constructor sets nothing, so context, handler, service and the other fields must be
        // assigned before the instance is used.
        if (instance == null) {
            instance = new BeaconTracker();
        }
        return instance;
    }

    /**
     * Removes a beacon record from the set of pending records.  The record
     * is submitted for reporting to downstream consumers of beacon data.  A new hit
     * message is scheduled for the pending beacon after the retry worth of time
     * has elapsed.
     *
     * @param record The {@link BeaconRecord} being removed from pending.
     */
    private void removePendingSession(BeaconRecord record) {

        // Remove the pending record data from the set of records waiting to
        // report hits to downstream consumers.
        pendingHits.remove(record);

        // If there are no other items waiting to report hit data, cancel
        // any outstanding flush of the pending hits.
        if (pendingHits.size() == 0) {
            // The flush timer is dropped once nothing is left to flush.
            handler.removeMessages(3);
        }

        // Now send the hit for this single record right away.
        sendHits(Collections.singletonList(record));

        // Clear out any pending hit message jobs, and then submit a new one
        // based on the retry setting.
        handler.removeMessages(1, record);
        // The removal above matches this record only, so other records' queued hits stay. A beacon
        // with proximity 0 gets no new hit and leaves the 15 s cycle.
        if (record.beacon.getProximity() != 0) {
            handler.sendMessageDelayed(Message.obtain(null, 1, record), retryIntervalMs / 2);
        }
    }

    /**
     * Handles a topic message received from the background processing thread.
     * This involves updating the internal view of the node path.
     *
     * @param message The raw MQTT {@link TopicMessage} that has been received.
     */
    private void handleTopicMessage(TopicMessage message) {

        // Pull out the topic of the message, and the data payload to be mapped
        // to the specified topic hierarchy.
        String topic = message.topic;
        byte[] payload = message.payload;

        // Now locate the matching session record for the given recieved topic
        // so that the message can be appropriately routed to that record.
        BeaconRecord session = null;
        // Only synced sessions take messages. After a session is marked unsynced, its topics are
        // dropped until it is subscribed again.
        for (BeaconRecord record : sessions.values()) {
            if (record.synced && topic.startsWith(record.path)) {
                session = record;
                break;
            }
        }

        // Now, here we should track down the subtree node for the beacon
        // that will be accessed or updated, and then set the value at that
        // point.
        if (session != null) {

            // Now we need to determine if the root node has been reached, or
            // start descending the hierarchy and updating the values at the
            // subtree root.
            int prefix = session.path.length() + 1;
            // The +1 skips the '/' after the session path. For path "a/b" and topic "a/b/x/y",
            // prefix is 4 and the remainder "x/y" gives segments ["x", "y"]. A topic equal to the
            // path, or the path plus "/", cancels the session.
            if (prefix >= topic.length()) {
                session.cancel();

            // Here, we are updating or making changes to the subtree, starting
            // from the topic tree's root.
            } else {

                // We need to ensure that the topic tree is initialized to
                // a root node, then descend through the path segments
                // in order to find the actual subtree node to locate.  This
                // node can then be acted on either to set a value or to go
                // ahead and clear the node.
                String[] path = topic.substring(prefix).split("/");
                // The tree root has no parent and no name. It is created on the first message that
                // addresses a node below the session path.
                if (session.topicTree == null) {
                    session.topicTree = new TopicNode(null, null);
                }

                // Walk down the topic path and attempt to locate the node
                // for the final segment specified by the given topic.
                TopicNode node = session.topicTree;
                // All but the last segment are intermediate nodes, created on demand when a value
                // is being set.
                for (int i = 0; i < path.length - 1; i++) {
                    TopicNode parent = (TopicNode)node.getChild(path[i]);
                    // With an empty payload and a missing intermediate node, there is nothing to
                    // delete. An empty node reached so far is pruned and the message ends.
                    if (parent == null) {

                        // Here, first check if the value is being cleared,
                        // in which case we know there's nothing to do.
                        if (payload.length <= 0) {

                            // If the current node has no children, it is
                            // cleared; either way this topic is not processed
                            // any further.
                            if (node.children == null) {
                                node.clear();
                            }
                            return;
                        }

                        // Go ahead and create the node at this particular path
                        // segment, and move down the tree onto the node.  This
                        // continues on to the end of the segments, processing
                        // each node along the way.
                        parent = new TopicNode(node, path[i]);
                        // addChild drops the value of node, so a node holds either a value or
                        // children, never both.
                        node.addChild(path[i], parent);
                    }
                    node = parent;
                }

                // Now we go ahead and set the value at the node currently
                // being referenced.  Note that there is a special case here
                // where the payload is zero length.
                String value = null;
                if (payload.length > 0) {
                    // The payload is decoded with the platform default charset.
                    value = new String(payload);
                }

                // There are several cases at this leaf node:
                //     1. value is set, and no leaf present
                //     2. value is set, and leaf present
                //     3. value not set, and no leaf present
                //     4. value not set, and leaf present
                TopicNode leaf = (TopicNode)node.getChild(path[path.length - 1]);
                // A non-null value also drops any children the leaf had, so a value replaces a
                // whole subtree.
                if (value != null) {
                    if (leaf == null) {
                        leaf = new TopicNode(node, path[path.length - 1]);
                        leaf.setValue(value);
                        node.addChild(path[path.length - 1], leaf);
                    } else {
                        leaf.setValue(value);
                    }
                } else {
                    // An empty payload deletes the leaf. If the leaf is absent, an empty parent is
                    // pruned instead.
                    if (leaf == null) {
                        if (node.children == null) {
                            node.clear();
                        }
                    } else {
                        leaf.clear();
                    }
                }
            }
        }
    }

    /**
     * Sends out the batch of beacons that have had any change in their
     * proximity value.
     *
     * @param records The records to be sent to any interested listeners.
     */
    private void sendHits(Collection<? extends TrackedBeacon> records) {

        // If there are no beacons being sent through to any downstream
        // consumers, then we just skip doing anything here.
        if (records.size() == 0) {
            return;
        }

        // Now we can log that we are going to batch the given list of
        // beacons, and build the batch that is sent out.
        new StringBuilder("sending beacons hit with size ").append(records.size());
        // Building the batch stamps every record's timestamp with the current time, so each call
        // restarts the elapsed time measured for those records.
        ChangeBatch batch = new ChangeBatch(records);
        if (listeners.size() > 0) {
            for (Object listener : listeners) {}
        }

        // Now hand the batch to the MQTT publisher, if there is one.
        if (mqtt != null) {
            mqtt.publishChanges(batch);
        }
    }

    /**
     * Sends all of the pending hits currently being queued on the device.  This
     * method then reschedules the hit delivery until the pending set of items
     * is updated.
     */
    private void flushPendingHits() {

        // Now submit through the batch to the target provider, and then
        // reset any pending information so that we can start again from
        // scratch.
        sendHits(pendingHits);
        // Every flushed record is queued again 15 s later, so queued records keep cycling until
        // they stop being requeued.
        for (BeaconRecord hit : pendingHits) {

            // Cancel any outstanding pending reports to downstream consumers,
            // and then enqueue the next reporting job, to occur after the
            // rate interval has elapsed.
            handler.removeMessages(1, hit);
            handler.sendMessageDelayed(Message.obtain(null, 1, hit), retryIntervalMs / 2);
        }
        // Clearing must come after the loop; clearing first would leave nothing to reschedule.
        pendingHits.clear();
    }

    /**
     * Handles a state change reported by the beacon scanner.  When the first
     * value is zero and the lowest bit of the second is set, the MQTT
     * publisher is shut down.
     *
     * @param state The reported state value.
     * @param detail The reported flags.
     */
    @Override
    public final void onRangeChanged(int state, int detail) {
        // Only the combination state 0 with bit 0 of detail set shuts the publisher down.
        if (state == 0 && (detail & 1) == 1) {
            if (mqtt != null) {
                mqtt.clear();
            }
        }
    }

    /**
     * Callback that is fired whenever a change to the details of a beacon
     * occurs.  Event code 4 means the beacon was removed; for other codes,
     * bit 1 marks a proximity change.
     *
     * @param beacon The beacon whose details have been updated and/or
     *     changed.
     * @param detail The event code describing the change.
     */
    @Override
    public final void onBeaconEvent(Beacon beacon, int detail) {
        if (detail == 4) {
            new StringBuilder("Beacon removed: ").append(beacon);
            // Removal drops the beacon from all four collections, and a session's queued and
            // pending hits. Removing from keySet also removes the pending record.
            BeaconRecord session = sessions.remove(beacon);
            knownBeacons.remove(beacon);
            newBeacons.remove(beacon);
            pendingSessions.keySet().remove(beacon);
            if (session != null) {
                handler.removeMessages(1, session);
                pendingHits.remove(session);
                for (Object listener : listeners) {}
            }
        } else if (!knownBeacons.contains(beacon)) {
            // A beacon found in sessions takes precedence over any pending record for it.
            BeaconRecord session = sessions.get(beacon);
            BeaconRecord pending = null;
            if (session == null) {
                pending = pendingSessions.get(beacon);
                // add returns false for a beacon already waiting, so repeated events for it do not
                // move the timer.
                if (pending == null && newBeacons.add(beacon)) {
                    new StringBuilder("beacon added to NEW ").append(beacon);
                    handler.removeMessages(2);
                    // Each newly seen beacon pushes message 2 back by 1 s. For example,
                    // discoveries at 0, 0.4 and 0.9 s are synced together at about 1.9 s.
                    handler.sendEmptyMessageDelayed(2, 1000);
                }
            } else {
                for (Object listener : listeners) {}
            }
            if ((detail & 1) != 0) {
                // The beacon has gone out of range. Its topic tree is cleared and the session is
                // cancelled.
                if (beacon.getProximity() == 0 && session != null) {
                    if (mqtt != null) {
                        if (session.synced) {
                            // Marking it unsynced lets publishChanges subscribe again once the
                            // beacon returns in range.
                            session.synced = false;
                            mqtt.clearTopic(String.format("%s/#", session.path));
                        }
                    }
                    new StringBuilder("Beacon ")
                            .append(session.beaconId)
                            .append(" is now gone, clearing data!");
                    session.cancel();
                }
                if (session != null) {
                    // This sends a hit for the session immediately and restarts its 15 s hit
                    // cycle.
                    removePendingSession(session);
                    session.refresh();
                    new StringBuilder("app beacon changed proximity ").append(beacon);
                } else if (pending != null) {
                    pending.refresh();
                    new StringBuilder("pending beacon changed proximity ").append(beacon);
                }
            }
        }
    }

    /**
     * Adds the given list of sessions into the records to be tracked by the
     * device.
     *
     * @param records The record information for each of the beacons that
     *     were sent to server to identify the beacons.
     */
    final void addSessions(List<TrackedBeacon> records) {
        // Hits go out before the records enter sessions. This also stamps each record's timestamp.
        sendHits(records);
        for (TrackedBeacon rawHit : records) {
            // Every element must be a BeaconRecord; any other TrackedBeacon throws
            // ClassCastException here.
            BeaconRecord hit = (BeaconRecord)rawHit;
            sessions.put(rawHit.getBeacon(), hit);
            // Starts each new session's hit cycle 15 s from now.
            handler.sendMessageDelayed(Message.obtain(null, 1, hit), retryIntervalMs / 2);
        }
    }

    /**
     * Handles incoming messages that are submitted to this handler.
     *
     * @param message A message that is being sent through to the
     *     {@link BeaconTracker} for processing.
     * @return True if the message has been successfully handled.
     */
    @Override
    public final boolean handleMessage(Message message) {
        // Every message returns true, including unknown codes, so the Handler's own handleMessage
        // is never reached.
        switch (message.what) {
            case 4:
                handleTopicMessage((TopicMessage)message.obj);
                break;
            case 2:
                if (newBeacons.size() > 0) {
                    List<BeaconRecord> output = new ArrayList<>();
                    for (Beacon beacon : newBeacons) {
                        BeaconRecord record = new BeaconRecord(beacon);
                        // Pending records are created before the sync call, so a beacon reported
                        // again meanwhile is found in pendingSessions and not re-added to
                        // newBeacons.
                        pendingSessions.put(beacon, record);
                        new StringBuilder("beacon added to PENDING ").append(beacon);
                        output.add(record);
                    }
                    newBeacons.clear();

                    new StringBuilder("sending beacons to identify: ").append(output.size());

                    // If the list contains no new beacons, do not send anything.
                    if (output.size() != 0) {
                        new StringBuilder("sending pending beacons with size ").append(output.size());
                        // service must be set by the time any beacon is first seen.
                        service.syncBeacons(output);
                    }
                }
                break;
            case 1:
                BeaconRecord hit = (BeaconRecord)message.obj;

                // When the first hit arrives, schedule a flush of all hits
                // collected until then, and refresh the configuration if it
                // is due.
                if (pendingHits.size() == 0) {
                    // The first hit into an empty set opens a 15 s window. Later hits join the
                    // same flush.
                    handler.sendEmptyMessageDelayed(3, retryIntervalMs / 2);
                    // The config is fetched at most once every 30 minutes, and only when a hit
                    // opens a new window. With nextRefresh at 0, the first window always fetches.
                    if (SystemClock.elapsedRealtime() >= nextRefresh) {
                        nextRefresh = SystemClock.elapsedRealtime() + DateUtils.MINUTE_IN_MILLIS * 30;
                        service.fetchConfig();
                    }
                }
                // Duplicates within one window are ignored by the set.
                pendingHits.add(hit);
                break;
            case 3:
                flushPendingHits();
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Returns the certificate socket factory used for handling SSL connections
     * to the MQTT broker endpoint, or null if it could not be created.
     */
    public final SocketFactory createSocketFactory() {

        // Go ahead and establish the SSL stuff for loading the CA certficiate,
        // create the keystore, and ensure that the trust managers are initialized
        // properly.
        SocketFactory factory = null;
        AssetManager assets = context.getResources().getAssets();
        try {
            // The CA certificate is read from the app's assets under this fixed name.
            String ca = "rendazo-ca.crt";
            X509Certificate certificate;
            try (BufferedInputStream input = new BufferedInputStream(assets.open(ca))) {
                CertificateFactory certificates = CertificateFactory.getInstance("X.509");
                certificate = (X509Certificate)certificates.generateCertificate(input);
            }

            // Create an empty keystore of the default type, and then insert
            // the bundled CA certificate into it, so that only certificates
            // issued by that CA are trusted.
            KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // The keystore must be loaded, here as empty, before entries can be added;
            // setCertificateEntry on an unloaded keystore throws KeyStoreException.
            trustStore.load(null, null);
            trustStore.setCertificateEntry("ca-certificate", certificate);

            // Now do the standard JSSE secure socket stuff with the trust-store
            // that we have just loaded.
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(trustStore);
            SSLContext sslContext = SSLContext.getInstance("TLS");
            // No key managers are given, so no client certificate is presented.
            sslContext.init(null, tmf.getTrustManagers(), null);
            factory = sslContext.getSocketFactory();
        } catch (IOException |KeyManagementException |NoSuchAlgorithmException |CertificateException |KeyStoreException e) {
        }
        // Null whenever any listed exception occurs.
        return factory;
    }
}
