// Stand-in for the Facebook SDK's Session.StatusCallback (obfuscated com.facebook.cy).
package com.facebook;

public interface cy {

    /** call: the session's state changed. */
    void a(cg session, dd state, Exception exception);
}
