/*
 * Requests the server handshake using the tracker's stored auth string. In isValid it applies the
 * access token, a retry interval derived from the heartbeat, and either the MQTT publisher
 * settings or, when no MQTT block is present, a refresh time ten seconds ahead. It has no
 * callback, so isValid is the only consumer of the result. An error or an empty handshake keeps
 * the task queued with a longer wait.
 */
package io.rendazo.sync;

import android.os.SystemClock;

import io.rendazo.client.BeaconRequest;
import io.rendazo.client.model.AuthInfo;
import io.rendazo.client.model.Handshake;
import io.rendazo.client.model.ServerConfig;

import java.util.Random;

/**
 * Requests the app configuration and applies the heartbeat and MQTT settings it returns.
 */
final class ConfigTask extends ApiTask<Handshake> {
  final BeaconSync manager;

  public ConfigTask(BeaconSync manager) {
    super(manager, 3, null);
    this.manager = manager;
    this.backoff = 0;
  }

  @Override
  public final boolean isValid(Response<Handshake> response) {
    String error = response.getError();
    if (error != null) {
      new StringBuilder("AppConfig error: ").append(error);
    } else {
      Handshake handshake = response.getResponse();
      if (handshake != null) {
        Long heartbeat;
        String clientPath;
        BeaconTracker listener = manager.listener;
        // Overwritten on every handshake, even when the token is null.
        listener.config.accessToken = handshake.accessToken;
        if ((heartbeat = handshake.heartbeat) != null) {
          // Clamps the heartbeat to 15 to 300 seconds, then converts to milliseconds: 5 gives
          // 15000, 60 gives 60000 and 600 gives 300000.
          listener.retryIntervalMs =
              1000 *
                  Math.max(15L,
                      Math.min(300L, heartbeat));
        }
        ServerConfig mqSettings = handshake.mq;
        if (mqSettings != null) {
          String brokerUrl = mqSettings.tlsAddr;
          String username = mqSettings.user;
          String password = mqSettings.pswd;
          String clientId = mqSettings.clientId;
          Long keepAlive;
          if ((keepAlive = mqSettings.keepAlive) == null) {
            keepAlive = 0L;
          }
          // A missing keep-alive counts as 0, which the line below raises to the 20-second floor;
          // 30 stays 30.
          int keepAliveSeconds = (int) keepAlive.longValue();
          String baseTopic = mqSettings.rangePath;
          clientPath = mqSettings.clientPath;

          // Reuses an existing publisher and replaces its settings, so connection details from an
          // earlier handshake do not survive.
          if ((listener.mqtt) == null) {
            listener.mqtt = new MqttPublisher(listener);
          }
          MqttPublisher publisher = listener.mqtt;
          publisher.brokerUrl = brokerUrl;
          publisher.username = username;
          publisher.password = password;
          publisher.clientId = clientId;
          publisher.keepAlive = Math.max(20, keepAliveSeconds);
          publisher.baseTopic = baseTopic;
          publisher.presenceTopic = clientPath;
        } else {
          // Uses elapsedRealtime, which keeps counting through deep sleep and ignores wall-clock
          // changes.
          listener.nextRefresh =
              SystemClock.elapsedRealtime() + 10000L;
        }
        return true;
      }
    }
    // Adds 5 to 14 seconds per failed pass, on top of any earlier backoff.
    this.backoff += 5 + new Random().nextInt(10);
    return false;
  }

  @Override
  final BeaconRequest<Handshake> buildRequest() {
    AuthInfo info = new AuthInfo();
    // Sends whatever auth string is stored at build time, which is null before registration
    // succeeds.
    info.auth = this.manager.listener.config.auth;
    return this.manager.client.operations().config(info);
  }
}
