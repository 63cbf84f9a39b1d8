/*
 * Subscribes to or unsubscribes from one topic through the publisher's client, at QoS 0 for
 * subscriptions, queued at priority 3 with no callback. execute returns false without trying when
 * there is no client, and also after logging a thrown MQTT error.
 */
package io.rendazo.sync;

import org.eclipse.paho.client.mqttv3.MqttException;

/**
 * Subscribes to or unsubscribes from a single MQTT topic.
 */
final class SubscribeTask extends Task<Boolean> {
  final MqttPublisher publisher;
  private final int attempts;
  private final String topic;
  private final boolean unsubscribe;

  public SubscribeTask(MqttPublisher publisher, String topic, boolean unsubscribe) {
    super(publisher, 3, null);
    this.attempts = 0;
    this.publisher = publisher;
    this.topic = topic;
    this.unsubscribe = unsubscribe;
  }

  @Override
  public final Boolean execute() {
    if (publisher.client == null) {
      return false;
    }
    try {
      if (this.unsubscribe) {
        new StringBuilder("Unsubscribing from ").append(this.topic);
        publisher.client.unsubscribe(new String[]{this.topic});
        new StringBuilder("Unsubscribed from ").append(this.topic);
      } else {
        new StringBuilder("Subscribing to ").append(this.topic);
        publisher.client.subscribe(new String[]{this.topic}, new int[]{0});
        new StringBuilder("Subscribed to ").append(this.topic);
      }
      return true;
    } catch (MqttException e) {
      MqttPublisher.logError(e);
      return false;
    }
  }

  @Override
  public final boolean isValid(Response<Boolean> response) {
    // The result is ignored: a false returned after an MQTT error still removes the task whenever
    // a client exists. With no client, a reconnect is requested and the task stays queued.
    if (publisher.client != null) {
      return true;
    }
    MqttPublisher.reconnect(publisher);
    return false;
  }
}
