package io.rendazo.client;

import com.google.a.a.f.t;

import io.rendazo.client.model.AppRegistration;
import io.rendazo.client.model.AuthToken;

/**
 * The client register request.
 *
 * <p>
 * To instantiate an {@link RegisterRequest} client method, use
 * {@link io.rendazo.client.BeaconOperations#register}.
 * </p>
 */
public final class RegisterRequest extends BeaconRequest<AuthToken> {

  final BeaconOperations owner;

  /**
   * Constructs a new request with the given content.
   *
   * <p>
   * You should not use this constructor directly but instead
   * {@link BeaconOperations#register} to construct this request.
   * </p>
   */
  protected RegisterRequest(BeaconOperations owner, AppRegistration content) {
    // Posts the AppRegistration body to client/register on the owner's service and parses the
    // reply as an AuthToken.
    super(owner.service, "POST", "client/register", content, AuthToken.class);
    this.owner = owner;
  }

  /**
   * The cast holds only while the superclass set returns this request.
   */
  private RegisterRequest setParameter(String parameterName, Object value) {
    return (RegisterRequest) super.set(parameterName, value);
  }

  /**
   * Every inherited parameter setter funnels into setParameter, so a chain of calls stays typed as
   * RegisterRequest.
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
