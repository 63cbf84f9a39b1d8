package org.eclipse.paho.client.mqttv3.b;

/**
 * Stand-in for the obfuscated name of Paho's MemoryPersistence (org.eclipse.paho.client.mqttv3.b.a).
 */
public final class a extends org.eclipse.paho.client.mqttv3.persist.MemoryPersistence {
}
