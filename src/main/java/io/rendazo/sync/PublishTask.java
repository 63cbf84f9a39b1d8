package io.rendazo.sync;

import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;

/**
 * Asynchronous task used for publishing a message to the broker.
 */
final class PublishTask extends Task {

    /** {@link MqttPublisher} that posts the data to the endpoint. */
    final MqttPublisher publisher;

    /** The MQTT topic that a publish event occurs for. */
    private final String topic;

    /** The actual encoded data that is being sent over MQTT. */
    private final byte[] payload;

    /** Constructs a default {@link PublishTask} object. */
    public PublishTask(MqttPublisher publisher, String topic, byte[] payload) {
        super(publisher, 2, null);
        this.publisher = publisher;
        this.topic = topic;
        this.payload = payload;
    }

    /**
     * Publishes the payload to the topic if there is a topic and the
     * client is connected.
     *
     * @return True if the publish operation succeeded.
     */
    private Boolean publish() {
        boolean published = false;
        // A null topic, such as an unset base or presence topic, fails without contacting the
        // broker.
        if (topic == null) {
            // DO NOTHING.
        } else if (publisher.client == null || !publisher.client.isConnected()) {
            // DO NOTHING.
        } else {
            new StringBuilder("Publishing message to topic: ").append(topic);
            MqttMessage message = new MqttMessage(payload);
            message.setQos(0);

            // Publish the actual message over to the message broker.
            try {
                publisher.client.publish(topic, message);
                published = true;
            } catch (MqttException e) {
                new StringBuilder("reason ").append(e.getReasonCode());
                new StringBuilder("msg ").append(e.getMessage());
                new StringBuilder("cause ").append(e.getCause());
                new StringBuilder("exception ").append(e);
            } catch (IllegalArgumentException e) {
                // Bad arguments are reported as a failed publish rather than thrown.
                new StringBuilder("Publish failed with bad arguments: ").append(e.getMessage());
            }
        }
        return published;
    }

    /**
     * Performs the publish.
     *
     * @return True if the message was published.
     */
    @Override
    public final Object execute() {
        return publish();
    }

    /**
     * Checks that a client exists; if not, a reconnect is queued.
     *
     * @param response Response object containing the exception and result
     *     of the task execution.
     * @return True if the task has been validated, otherwise false.
     */
    @Override
    public final boolean isValid(Response response) {
        boolean connected = true;
        // Only a missing client triggers a reconnect. A non-null client passes even if the publish
        // itself returned false.
        if (publisher.client == null) {
            // Resetting the flag lets clear() queue the offline presence and disconnect again
            // after this reconnect.
            publisher.disconnecting = false;
            publisher.enqueue(new ConnectTask(publisher), true);
            connected = false;
        }
        return connected;
    }
}
