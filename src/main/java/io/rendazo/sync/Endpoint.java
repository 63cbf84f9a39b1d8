package io.rendazo.sync;

/**
 * Model object providing details about an endpoint.
 */
public final class Endpoint {

    /** Endpoint URL. */
    public String url;

    /** Endpoint token. */
    String token;
}
