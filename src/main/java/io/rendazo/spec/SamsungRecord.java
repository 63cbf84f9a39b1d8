package io.rendazo.spec;

import io.rendazo.AbstractBase;

/**
 * A re-usable data container for useful things from the scan records.
 */
public final class SamsungRecord extends AbstractBase {
    public byte[] data;
    public int offset;

    /**
     * Needs at least offset + 16 bytes. For example, offset 4 reads bytes 10 through 19.
     */
    final byte[] copyPayload(final byte[] to) {
        // the payload starts 6 bytes after the record offset
        //noinspection SuspiciousSystemArraycopy
        System.arraycopy(data, offset + 6, to, 0, 10);
        return to;
    }
}
