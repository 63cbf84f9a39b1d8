// Stand-in for the Facebook SDK's UiLifecycleHelper (obfuscated com.facebook.dl): while its
// activity or fragment is alive, its callback follows the active session (cg); it hands the results
// of the share dialogs it tracks to the callback given with the activity result.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.widget.FacebookDialog;

import java.util.ArrayList;
import java.util.List;

public class dl {

    final cy callback;
    private final List<FacebookDialog.PendingCall> pendingCalls = new ArrayList<FacebookDialog.PendingCall>();

    public dl(Activity activity, cy callback) {
        this.callback = callback;
    }

    /** onCreate */
    public final void a(Bundle savedInstanceState) {
        cg.helpers.add(this);
        if (cg.g() != null) {
            cg.g().addCallback(callback);
        }
    }

    /** onResume */
    public final void a() {
        a((Bundle) null);
    }

    /** onPause */
    public final void b() {
        cg.helpers.remove(this);
        if (cg.g() != null) {
            cg.g().removeCallback(callback);
        }
    }

    /** onSaveInstanceState: nothing to keep, the session lives as long as the app. */
    public final void b(Bundle outState) {
    }

    public final void trackPendingDialogCall(FacebookDialog.PendingCall call) {
        pendingCalls.add(call);
    }

    /** onActivityResult: the result of a tracked dialog goes to dialogCallback. */
    public final void a(int requestCode, int resultCode, Intent data, com.facebook.widget.c dialogCallback) {
        for (FacebookDialog.PendingCall call : pendingCalls) {
            if (call.getRequestCode() == requestCode) {
                pendingCalls.remove(call);
                if (dialogCallback != null) {
                    Bundle results = data != null && data.getExtras() != null ? data.getExtras() : new Bundle();
                    if (resultCode == Activity.RESULT_OK || resultCode == Activity.RESULT_CANCELED) {
                        dialogCallback.a(call, results);
                    } else {
                        dialogCallback.a(call, new at("The dialog failed"), results);
                    }
                }
                return;
            }
        }
    }
}
