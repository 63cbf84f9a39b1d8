/*
 * Builds the registration request from the dispatcher's app key, signature and package name, plus
 * the device brand, model and SDK level, and queues at priority 2. isValid keeps the task queued,
 * with a longer wait each time, until an auth string is present on the tracker config. The runner
 * calls the callback before isValid, so the callback stores a successful token before the check
 * reads it.
 */
package io.rendazo.sync;

import android.os.Build;

import com.google.a.a.e.b.a.a.a.a.a;

import io.rendazo.BeaconDispatcher;
import io.rendazo.client.BeaconRequest;
import io.rendazo.client.model.AppRegistration;
import io.rendazo.client.model.AuthToken;
import io.rendazo.client.model.DeviceInfo;

import java.util.Random;

/**
 * Registers this app and device with the backend to obtain an auth token.
 */
final class AuthTask extends ApiTask<AuthToken> {
  final BeaconSync manager;

  public AuthTask(BeaconSync manager, Callback<AuthToken> callback) {
    super(manager, 2, callback);
    this.manager = manager;
    this.backoff = 0;
  }

  @Override
  public final boolean isValid(Response<AuthToken> response) {
    if (manager.listener.config.auth == null) {
      // Adds 3 to 7 seconds per rejected pass, and the wait accumulates; after two rejections the
      // next wait is between 6 and 14 seconds.
      this.backoff +=
          3 + new Random().nextInt(5);
      return false;
    }
    return super.isValid(response);
  }

  @Override
  final BeaconRequest<AuthToken> buildRequest() {
    // Reads the dispatcher singleton at build time, so each retry sends the current app key and
    // signature.
    BeaconDispatcher dispatcher = BeaconDispatcher.getInstance();
    long appKey = dispatcher.appKey;
    byte[] signature = dispatcher.signature;
    String packageName = dispatcher.context.getPackageName();
    AppRegistration appRegistration = new AppRegistration();
    appRegistration.package__ = packageName;
    appRegistration.sig = a.a(signature);
    DeviceInfo device = new DeviceInfo();
    device.brand = Build.BRAND;
    device.model = Build.MODEL;
    device.platform = 1L;
    device.osVer = String.valueOf(Build.VERSION.SDK_INT);
    appRegistration.device = device;
    appRegistration.app = Long.valueOf(appKey);

    return this.manager.client.operations().register(appRegistration);
  }
}
