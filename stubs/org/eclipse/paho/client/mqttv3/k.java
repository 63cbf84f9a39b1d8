package org.eclipse.paho.client.mqttv3;

/**
 * Stand-in for the obfuscated name of Paho's MqttException (org.eclipse.paho.client.mqttv3.k):
 * the real exception with its reason code in {@link #a}.
 */
public final class k extends MqttException {

  /** The reason code. */
  public final int a;

  k(MqttException e) {
    super(e.getReasonCode(), e.getCause());
    this.a = e.getReasonCode();
  }
}
