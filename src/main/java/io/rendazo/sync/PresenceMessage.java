package io.rendazo.sync;

/**
 * Message object that contains presence.  This is used when connecting
 * and disconnecting, for setting out a last will and testament for the
 * connection, and for resetting the presence.
 */
final class PresenceMessage {

    /** Outer class instance of the MQTT publisher. */
    final MqttPublisher publisher;

    /** Current publishing presence state of the publisher. */
    @com.google.a.a.f.y
    String presence;

    /** Constructs a default {@link PresenceMessage} object. */
    public PresenceMessage(MqttPublisher publisher, String presence) {
        // In this package presence is set to "on" or "off".
        this.publisher = publisher;
        this.presence = presence;
    }
}
