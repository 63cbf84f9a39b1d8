package io.rendazo.spec;

import io.rendazo.BeaconBase;

/**
 * A re-usable data container for useful things from the scan records.
 */
public final class UrlRecord extends BeaconBase {
    /**
     * Null means no URL. SimpleWebBeacon stores null as a valid value.
     */
    public String url = null;
}
