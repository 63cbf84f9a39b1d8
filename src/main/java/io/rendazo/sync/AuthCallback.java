/*
 * Handles the registration result. When the token carries a non-null auth string, it is stored on
 * the tracker's config and saved under "auth" in the tracker's preferences, and the same edit
 * removes "id". A null token or a null auth string leaves both unchanged.
 */
package io.rendazo.sync;

import android.content.SharedPreferences;

import io.rendazo.client.model.AuthToken;

/**
 * {@link Callback} handler for an {@link AuthTask}.
 */
final class AuthCallback implements Callback<AuthToken> {
  final BeaconSync manager;

  AuthCallback(BeaconSync manager) {
    this.manager = manager;
  }

  @Override
  public final void onResult(Response<AuthToken> response) {
    AuthToken authToken = response.getResponse();
    if (authToken != null) {
      String auth = authToken.auth;
      if (auth != null) {
        BeaconTracker listener = manager.listener;
        listener.config.auth = auth;
        SharedPreferences.Editor edit = listener.prefs.edit();
        edit.remove("id");
        edit.putString("auth", listener.config.auth);
        edit.apply();
      }
    }
  }
}
