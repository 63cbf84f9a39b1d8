package io.rendazo.client;

import com.google.a.a.f.t;

import io.rendazo.client.model.AuthInfo;
import io.rendazo.client.model.Handshake;

/**
 * The app config request.
 *
 * <p>
 * To instantiate an {@link ConfigRequest} client method, use
 * {@link io.rendazo.client.BeaconOperations#config}.
 * </p>
 */
public final class ConfigRequest extends BeaconRequest<Handshake> {

  final BeaconOperations owner;

  /**
   * Constructs a new request with the given content.
   *
   * <p>
   * You should not use this constructor directly but instead
   * {@link BeaconOperations#config} to construct this request.
   * </p>
   */
  protected ConfigRequest(BeaconOperations owner, AuthInfo content) {
    // Posts the AuthInfo body to app/config on the owner's service and parses the reply as a
    // Handshake.
    super(owner.service, "POST", "app/config", content, Handshake.class);
    this.owner = owner;
  }

  /**
   * The cast needs the superclass set to return this same request.
   */
  private ConfigRequest setParameter(String parameterName, Object value) {
    return (ConfigRequest) super.set(parameterName, value);
  }

  /**
   * All inherited parameter setters forward to setParameter. Chained calls therefore keep
   * returning a ConfigRequest whichever signature is used.
   */
  @Override
  public final com.google.a.a.b.c.c a(String s, Object o) {
    return setParameter(s, o);
  }

  @Override
  public final t b(String s, Object o) {
    return setParameter(s, o);
  }

  @Override
  public final com.google.a.a.b.c.a.c c(String s, Object o) {
    return setParameter(s, o);
  }

  @Override
  public final BeaconRequest set(String parameterName, Object value) {
    return setParameter(parameterName, value);
  }
}
