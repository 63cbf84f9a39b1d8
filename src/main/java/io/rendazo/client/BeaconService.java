package io.rendazo.client;

import io.rendazo.client.model.SyncResponse;

/**
 * Service definition for Beacons (v3).
 *
 * <p>
 * This class is used to create requests for the resources of the service.
 * </p>
 */
public final class BeaconService extends com.google.a.a.b.c.a.a {

  static {
    // Check for correct version of google-api-client
    boolean supported = com.google.a.a.b.a_2.a.intValue() == 1 && com.google.a.a.b.a_2.b.intValue() >= 15;
    // The arguments are built before the check so the error message can name the running version.
    // They are used only when the check fails.
    Object[] args = {com.google.a.a.b.a_2.d};
    // Major version must be exactly 1 and minor at least 15. So 1.15 and 1.22 pass, 1.14 and 2.0
    // fail, and class initialization aborts.
    if (!supported) {
      throw new IllegalStateException(com.google.a.a.e.a.a.a.a.a.a(
          "You are currently running with version %s of google-api-client. " +
          "You need at least version 1.15 of google-api-client to run version " +
          "1.20.0 of the beacons library.", args));
    }
  }

  /**
   * Constructor.
   *
   * @param builder the builder holding the service settings
   */
  public BeaconService(ServiceBuilder builder) {
    super(builder);
  }

  /**
   * An accessor for creating the app config and client register requests.
   *
   * @return the resource collection
   */
  public final BeaconOperations operations() {
    // A new operations object is made on every call and holds only this service.
    return new BeaconOperations(this);
  }


  /**
   * Creates the identify request with the given content.
   *
   * @return the request
   */
  public final IdentifyRequest identify(SyncResponse sync) {
    return new IdentifyRequest(this, sync);
  }
}
