package io.rendazo.client;

import io.rendazo.client.model.AppRegistration;
import io.rendazo.client.model.AuthInfo;

/**
 * The collection of the app config and client register requests.
 */
public final class BeaconOperations {

  /**
   * Package-private so the requests built here can hand the service to their superclass.
   */
  final BeaconService service;

  public BeaconOperations(BeaconService service) {
    this.service = service;
  }

  /** Creates the app config request. */
  public final ConfigRequest config(AuthInfo content) {
    // Each call builds a fresh request, and the content is passed through unchecked.
    return new ConfigRequest(this, content);
  }

  /** Creates the client register request. */
  public final RegisterRequest register(AppRegistration content) {
    return new RegisterRequest(this, content);
  }
}
