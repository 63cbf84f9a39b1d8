package io.rendazo.spec;

import io.rendazo.AbstractBase;

/**
 * A re-usable data container for useful things from the scan records.
 */
public final class UrlRecord extends AbstractBase {
    /**
     * Null means no URL. SimpleWebBeacon stores null as a valid value.
     */
    public String url = null;
}
