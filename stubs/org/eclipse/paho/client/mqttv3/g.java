package org.eclipse.paho.client.mqttv3;

/**
 * Stand-in for the obfuscated name of Paho's blocking MqttClient (org.eclipse.paho.client.mqttv3.g):
 * hands each call on to the real MqttClient of Paho 1.2.5, its MqttException as {@link k}.
 */
public final class g {
  private final MqttClient client;

  public g(String serverUri, String clientId, org.eclipse.paho.client.mqttv3.b.a persistence) throws k {
    try {
      client = new MqttClient(serverUri, clientId, persistence);
    } catch (MqttException e) {
      throw new k(e);
    }
  }

  /** Whether the client is connected. */
  public boolean c() {
    return client.isConnected();
  }

  /** Sets the callback. */
  public void a(final f callback) {
    client.setCallback(new MqttCallback() {
      @Override
      public void connectionLost(Throwable cause) {
        callback.a();
      }

      @Override
      public void messageArrived(String topic, MqttMessage message) {
        callback.a(topic, new l(message.getPayload()));
      }

      @Override
      public void deliveryComplete(IMqttDeliveryToken token) {
      }
    });
  }

  /** Connects with the given options. */
  public void a(i options) throws k {
    MqttConnectOptions real = new MqttConnectOptions();
    if (options.d != null) {
      real.setUserName(options.d);
    }
    if (options.e != null) {
      real.setPassword(options.e);
    }
    real.setCleanSession(options.h);
    real.setConnectionTimeout(options.i);
    real.setKeepAliveInterval(options.a_3);
    if (options.f != null) {
      real.setSocketFactory(options.f);
    }
    if (options.b != null) {
      real.setWill(options.b, options.c.getPayload(), options.c.getQos(), options.c.isRetained());
    }
    try {
      client.connect(real);
    } catch (MqttException e) {
      throw new k(e);
    }
  }

  /** Disconnects. */
  public void a() throws k {
    try {
      client.disconnect();
    } catch (MqttException e) {
      throw new k(e);
    }
  }

  /** Closes the client. */
  public void b() throws k {
    try {
      client.close();
    } catch (MqttException e) {
      throw new k(e);
    }
  }

  /** Publishes a message. */
  public void a(String topic, l message) throws k {
    try {
      client.publish(topic, message);
    } catch (MqttException e) {
      throw new k(e);
    }
  }

  /** Unsubscribes from the topics. */
  public void a(String[] topics) throws k {
    try {
      client.unsubscribe(topics);
    } catch (MqttException e) {
      throw new k(e);
    }
  }

  /** Subscribes to the topics. */
  public void a(String[] topics, int[] qos) throws k {
    try {
      client.subscribe(topics, qos);
    } catch (MqttException e) {
      throw new k(e);
    }
  }
}
