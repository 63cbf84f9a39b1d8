/*
 * Parse outcome filled by BaseBeacon.parseAdvertisement: type 0 means none found, 1 iBeacon, 2 URL
 * frame, 3 AltBeacon, 4 subtype 0x0203.
 */
package io.rendazo;

import io.rendazo.spec.AppleRecord;
import io.rendazo.spec.SamsungRecord;
import io.rendazo.spec.UrlRecord;

/**
 * Result of parsing an advertisement payload.
 */
public final class ParseResult {

    public int type = 0;
    public AppleRecord manufacturerData = new AppleRecord();
    public UrlRecord urlData = new UrlRecord();
    public SamsungRecord samsungData = new SamsungRecord();
    /**
     * Set only when a URL frame is found.
     */
    byte txPower;

    protected ParseResult() {}
}
