package io.rendazo.sync;

import java.util.Random;

import org.eclipse.paho.client.mqttv3.b.a;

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
        if (publisher.client != null && publisher.client.c()) {
            // An already connected client is reused without building a new one.
            connected = true;
        } else if (publisher.brokerUrl == null) {
            // DO NOTHING.
        } else {
            a persistence = new a();
            try {
                // Every attempt builds a new client and assigns it to publisher.client before
                // connecting. A client left by an earlier attempt is closed first.
                if (publisher.client != null) {
                    publisher.client.b();
                }
                publisher.client = new org.eclipse.paho.client.mqttv3.g(publisher.brokerUrl, publisher.clientId, persistence);
                publisher.client.a(publisher);

                // Build the connection options for this attempt.
                org.eclipse.paho.client.mqttv3.i options = new org.eclipse.paho.client.mqttv3.i();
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
                    options.d = user;
                    options.e = publisher.password.toCharArray();
                }
                options.h = true;
                options.i = 30;
                // A negative keepAlive likewise makes the attempt fail with false.
                if (publisher.keepAlive < 0) {
                    throw new IllegalArgumentException();
                }
                options.a_3 = publisher.keepAlive;

                // If the protocol being connected to is SSL, then we will go ahead
                // and use the socket factory that trusts the bundled CA.
                if (publisher.brokerUrl.startsWith("ssl")) {
                    // Only URLs starting with "ssl" use the factory that trusts the bundled CA. If
                    // creating that factory failed, null is assigned here.
                    options.f = publisher.beaconManager.createSocketFactory();
                }

                // Set the offline presence as the last will and testament.
                PresenceMessage offline = new PresenceMessage(publisher, "off");
                String topic = publisher.presenceTopic;
                byte[] message = MqttPublisher.serialize(offline);
                // Without a presence topic, the attempt fails before any connect call.
                if (topic == null || message == null) {
                    throw new IllegalArgumentException();
                }
                org.eclipse.paho.client.mqttv3.r.a(topic, false);
                org.eclipse.paho.client.mqttv3.l payload = new org.eclipse.paho.client.mqttv3.l(message);
                options.b = topic;
                options.c = payload;
                options.c.b(0);
                options.c.b(false);
                options.c.b = false;

                // Now log that we are connecting and attempt to establish the
                // connection to the remote MQTT broker.  If connecting throws,
                // the task reports failure.
                new StringBuilder("Connecting to broker: ").append(publisher.brokerUrl);
                publisher.client.a(options);
                // Success is recorded only after the connect call returns without throwing.
                connected = true;
            } catch (org.eclipse.paho.client.mqttv3.k mex) {
                new StringBuilder("reason ").append(mex.a);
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
