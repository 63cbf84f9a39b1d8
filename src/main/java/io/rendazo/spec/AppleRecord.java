package io.rendazo.spec;

import io.rendazo.AbstractBase;

/**
 * A re-usable data container for useful things from the scan records.
 */
public final class AppleRecord extends AbstractBase {
    public byte[] data;
    public int offset;

    /**
     * Keeps a reference to buf, not a copy, so later writes to buf show through.
     */
    public final void setBuffer(final byte[] buf, final int offset) {
        this.data = buf;
        this.offset = offset;
    }

    /**
     * data must hold at least offset + 21 bytes, or arraycopy throws.
     */
    final byte[] copyAdvertisement(final byte[] to) {
        //noinspection SuspiciousSystemArraycopy
        System.arraycopy(data, offset, to, 0, 21);
        return to;
    }
}
