package io.rendazo.api.spec;

import io.rendazo.api.Beacon;

/**
 * A beacon that broadcasts a URL.
 */
public interface URIBeacon extends Beacon {
    /**
     * May return null; SimpleWebBeacon keeps a null URL when its record has none.
     */
    String getUrl();
}
