package org.eclipse.paho.client.mqttv3;

/**
 * Stand-in for the obfuscated name of Paho's MqttMessage (org.eclipse.paho.client.mqttv3.l): the
 * real message, its payload also in {@link #c}.
 */
public final class l extends MqttMessage {

  /** Whether the message may still be changed. */
  public boolean b = true;

  /** The payload. */
  public byte[] c;

  public l(byte[] payload) {
    super(payload);
    this.c = payload;
  }

  /** Sets the quality of service. */
  public void b(int qos) {
    setQos(qos);
  }

  /** Sets whether the broker keeps the message. */
  public void b(boolean retained) {
    setRetained(retained);
  }
}
