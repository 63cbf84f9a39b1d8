package io.rendazo.sync;

/** Message object containing the raw MQTT topic and payload. */
final class TopicMessage {

    /** Topic associated with the given message. */
    String topic;

    /** Data payload of the MQTT message being handled. */
    byte[] payload;

    /** Constructs a default {@link TopicMessage} object. */
    public TopicMessage(String topic, byte[] payload) {
        this.topic = topic;
        // The payload array is stored as given, not copied.
        this.payload = payload;
    }
}
