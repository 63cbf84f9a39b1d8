// Stand-in for the Facebook SDK's FacebookDialog.Callback (obfuscated com.facebook.widget.c).
package com.facebook.widget;

import android.os.Bundle;

public interface c {

    /** onComplete */
    void a(FacebookDialog.PendingCall pendingCall, Bundle data);

    /** onError */
    void a(FacebookDialog.PendingCall pendingCall, Exception error, Bundle data);
}
