package org.eclipse.paho.client.mqttv3;

/**
 * Stand-in for the obfuscated name of Paho's MqttTopic (org.eclipse.paho.client.mqttv3.r).
 */
public final class r {

  /** Checks a topic name; throws IllegalArgumentException when it is not valid. */
  public static void a(String topic, boolean wildcardAllowed) {
    MqttTopic.validate(topic, wildcardAllowed);
  }
}
