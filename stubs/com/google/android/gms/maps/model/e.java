// Stand-in for Play services' RuntimeRemoteException (obfuscated
// com.google.android.gms.maps.model.e): a map service failure, unchecked.
package com.google.android.gms.maps.model;

import android.os.RemoteException;

public final class e extends RuntimeException {

    public e(RemoteException cause) {
        super(cause);
    }
}
