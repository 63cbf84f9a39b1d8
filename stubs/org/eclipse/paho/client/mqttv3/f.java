package org.eclipse.paho.client.mqttv3;

/**
 * Stand-in for the obfuscated name of Paho's MqttCallback (org.eclipse.paho.client.mqttv3.f);
 * {@link g#a(f)} hands the real callbacks on to it.
 */
public interface f {

  /** The connection to the broker was lost. */
  void a();

  /** A message arrived on a subscribed topic. */
  void a(String topic, l message);
}
