package io.rendazo.client;

import com.google.a.a.f.t;

import io.rendazo.client.model.ItemList;
import io.rendazo.client.model.SyncResponse;

/**
 * The identify request.
 *
 * <p>
 * To instantiate an {@link IdentifyRequest} client method, use
 * {@link io.rendazo.client.BeaconService#identify}.
 * </p>
 */
public final class IdentifyRequest extends BeaconRequest<ItemList> {

  final BeaconService owner;

  /**
   * Constructs a new request with the given content.
   *
   * <p>
   * You should not use this constructor directly but instead
   * {@link BeaconService#identify} to construct this request.
   * </p>
   */
  protected IdentifyRequest(BeaconService owner, SyncResponse content) {
    // Unlike the other two requests, this one takes the service directly. It posts a SyncResponse
    // to identify and parses the reply as an ItemList.
    super(owner, "POST", "identify", content, ItemList.class);
    this.owner = owner;
  }

  /**
   * The cast depends on the superclass set returning this request.
   */
  private IdentifyRequest setParameter(String parameterName, Object value) {
    return (IdentifyRequest) super.set(parameterName, value);
  }

  /**
   * Each inherited setter forwards here, so chained calls keep the IdentifyRequest type.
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
