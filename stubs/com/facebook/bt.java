// Stand-in for the Facebook SDK's Request.GraphUserCallback (obfuscated com.facebook.bt).
package com.facebook;

import com.facebook.model.GraphUser;

public interface bt {

    /** onCompleted */
    void a(GraphUser user, cf response);
}
