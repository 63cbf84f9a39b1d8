// Stand-in for the Facebook SDK's Session.OpenRequest (obfuscated com.facebook.cu): what to ask for
// when a session opens.
package com.facebook;

import android.support.v4.app.Fragment;

import java.util.ArrayList;
import java.util.List;

public class cu {

    List<String> permissions = new ArrayList<String>();

    public cu(Fragment fragment) {
    }

    /** setPermissions */
    public final cu b(List<String> permissions) {
        this.permissions = new ArrayList<String>(permissions);
        return this;
    }
}
