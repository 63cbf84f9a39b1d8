package io.rendazo.sync;

import org.eclipse.paho.client.mqttv3.MqttException;

/**
 * A {@link Task} that performs an MQTT disconnect operation.
 */
final class DisconnectTask extends Task {

    /** The active {@link MqttPublisher} for publishing work */
    final MqttPublisher publisher;

    /** Constructs a default {@link DisconnectTask} object. */
    public DisconnectTask(MqttPublisher publisher) {
        super(publisher, 4, null);
        this.publisher = publisher;
    }

    /**
     * Performs the actual work of disconnecting and closing the MQTT client.
     *
     * @return True if the close operation completed, false otherwise.
     */
    private Boolean disconnect() {
        boolean completed = true;
        try {

            // If there is an active MQTT client, go ahead and cleanly close
            // out the client so that we aren't leaking connections to the
            // MQTT broker.
            if (publisher.client != null) {
                // The client is closed even when the disconnect throws. The field is cleared only
                // after both calls return. If either throws, client keeps its reference and false
                // is returned.
                try {
                    publisher.client.disconnect();
                } finally {
                    publisher.client.close();
                }
                publisher.client = null;
            }
        } catch (MqttException e) {

            // At this point, there is nothing to be done other than to trace
            // the exception and report failure.
            new StringBuilder("reason ").append(e.getReasonCode());
            new StringBuilder("msg ").append(e.getMessage());
            new StringBuilder("cause ").append(e.getCause());
            new StringBuilder("exception ").append(e);
            completed = false;
        }
        return completed;
    }

    /**
     * Closes off the MQTT connection.
     *
     * @return True if the connection has been closed off.
     */
    @Override
    public final Object execute() {
        return disconnect();
    }
}
