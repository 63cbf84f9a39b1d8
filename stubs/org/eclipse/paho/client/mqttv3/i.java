package org.eclipse.paho.client.mqttv3;

import javax.net.SocketFactory;

/**
 * Stand-in for the obfuscated name of Paho's MqttConnectOptions (org.eclipse.paho.client.mqttv3.i);
 * {@link g#a(i)} copies these into the real options.
 */
public final class i {

  /** User name, or null. */
  public String d;

  /** Password, or null. */
  public char[] e;

  /** Clean session. */
  public boolean h = true;

  /** Connection timeout in seconds. */
  public int i = 30;

  /** Keep-alive interval in seconds. */
  public int a_3 = 60;

  /** Socket factory, or null for the default. */
  public SocketFactory f;

  /** Topic of the last will, or null. */
  public String b;

  /** Message of the last will. */
  public l c;
}
