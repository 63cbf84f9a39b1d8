package io.rendazo.sync;

/**
 * Model object providing details about an endpoint.
 */
public final class Endpoint {

    /** Endpoint URL. */
    public String url;

    /** The auth token from client registration. */
    public String auth;

    /** Endpoint access token, from the app config. */
    String accessToken;
}
