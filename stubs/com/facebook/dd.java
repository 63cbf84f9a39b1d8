// Stand-in for the Facebook SDK's SessionState (obfuscated com.facebook.dd).
package com.facebook;

public enum dd {
    CREATED,
    OPENING,
    OPENED,
    CLOSED;

    /** isOpened */
    public boolean a() {
        return this == OPENED;
    }

    /** isClosed */
    public boolean b() {
        return this == CLOSED;
    }
}
