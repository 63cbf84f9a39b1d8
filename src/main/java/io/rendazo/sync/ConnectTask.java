package io.rendazo.sync;

import java.util.Random;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

/**
 * Implementation of the {@link Task} class that is used for
 * setting up an asynchronous connection.
 */
final class ConnectTask extends Task {

    /** {@link MqttPublisher} on which the connection should be established. */
    final MqttPublisher publisher;

    /** Constructs a default {@link ConnectTask} object. */
    public ConnectTask(MqttPublisher publisher) {
        super(publisher, 1, null);
        this.publisher = publisher;
    }

    /**
     * Performs the actual work of establishing a connection.  The user is
     * optionally authenticated, and a connection is established to the
     * remote host.
     *
     * @return True if the task completed successfully, false otherwise.
     */
    private Boolean connect() {
        boolean connected = false;

        // An already connected client counts as success; without a broker
        // URL there is nothing to connect to.
        if (publisher.client != null && publisher.client.isConnected()) {
            // An already connected client is reused without building a new one.
            connected = true;
        } else if (publisher.brokerUrl == null) {
            // DO NOTHING.
        } else {
            MemoryPersistence persistence = new MemoryPersistence();
            try {
                // Every attempt builds a new client and assigns it to publisher.client before
                // connecting. A client left by an earlier attempt is closed first.
                if (publisher.client != null) {
                    publisher.client.close();
                }
                publisher.client = new MqttClient(publisher.brokerUrl, publisher.clientId, persistence);
                publisher.client.setCallback(publisher);

                // Build the connection options for this attempt.
                MqttConnectOptions options = new MqttConnectOptions();
                if (publisher.username != null) {
                    new StringBuilder("user ").append(publisher.username)
                            .append(" pass ").append(publisher.password);
                    String user = publisher.username;
                    // A blank username throws IllegalArgumentException, which is caught below, so
                    // the attempt returns false. When a username is set, password must not be
                    // null.
                    if (user != null && user.trim().equals("")) {
                        throw new IllegalArgumentException();
                    }
                    options.setUserName(user);
                    options.setPassword(publisher.password.toCharArray());
                }
                options.setCleanSession(true);
                options.setConnectionTimeout(30);
                // A negative keepAlive likewise makes the attempt fail with false.
                options.setKeepAliveInterval(publisher.keepAlive);

                // If the protocol being connected to is SSL, then we will go ahead
                // and use the socket factory that trusts the bundled CA.
                if (publisher.brokerUrl.startsWith("ssl")) {
                    // Only URLs starting with "ssl" use the factory that trusts the bundled CA. If
                    // creating that factory failed, null is assigned here.
                    options.setSocketFactory(publisher.tracker.createSocketFactory());
                }

                // Set the offline presence as the last will and testament.
                PresenceMessage offline = new PresenceMessage(publisher, "off");
                String topic = publisher.presenceTopic;
                byte[] message = MqttPublisher.serialize(offline);
                // Without a presence topic, the attempt fails before any connect call.
                options.setWill(topic, message, 0, false);

                // Now log that we are connecting and attempt to establish the
                // connection to the remote MQTT broker.  If connecting throws,
                // the task reports failure.
                new StringBuilder("Connecting to broker: ").append(publisher.brokerUrl);
                publisher.client.connect(options);
                // Success is recorded only after the connect call returns without throwing.
                connected = true;
            } catch (MqttException mex) {
                new StringBuilder("reason ").append(mex.getReasonCode());
                new StringBuilder("msg ").append(mex.getMessage());
                new StringBuilder("cause ").append(mex.getCause());
                new StringBuilder("exception ").append(mex);
            } catch (IllegalArgumentException e) {
            }
        }
        return connected;
    }

    /**
     * Attempts to connect to the remote MQTT broker.  Returns true if
     * the connection was successful.
     */
    @Override
    public final Object execute() {
        return connect();
    }

    /**
     * Validation logic for this particular {@link Task}.  On success the
     * online presence is published; otherwise the back-off is increased.
     *
     * @param response Response object containing the exception and result
     *     of the task execution.
     * @return If the connection has been established, returns true.
     */
    @Override
    public final boolean isValid(Response response) {
        boolean valid = false;
        // The response is expected to be the Boolean returned by execute.
        if (response.getError() == null && (Boolean)response.getResponse()) {
            PresenceMessage online = new PresenceMessage(publisher, "on");
            // The online presence is published with the flag true, while clear() publishes the
            // offline one with false.
            publisher.publish(publisher.presenceTopic, online, true);
            valid = true;
        } else {

            // Add a random amount between 5 and 9 to the back-off.
            backoff += new Random().nextInt(5) + 5;
        }
        return valid;
    }
}
