// Stand-in for the Facebook SDK's FacebookDialog (com.facebook.widget.FacebookDialog): the share
// dialog, a plain local screen (ShareDialogActivity) with no network, started for a result. Its
// result reaches the callback given to the UiLifecycleHelper (com.facebook.dl) that tracks the call;
// a post gives "com.facebook.platform.extra.POST_ID".
package com.facebook.widget;

import android.app.Activity;
import android.content.Intent;

import java.util.UUID;

public class FacebookDialog {

    static final int REQUEST_CODE = 7301;

    private final Activity activity;
    private final Intent intent;

    private FacebookDialog(Activity activity, Intent intent) {
        this.activity = activity;
        this.intent = intent;
    }

    /** Shows the dialog; its result comes back to the activity's onActivityResult. */
    public PendingCall present() {
        PendingCall call = new PendingCall(REQUEST_CODE);
        intent.putExtra(ShareDialogActivity.EXTRA_CALL_ID, call.getCallId());
        activity.startActivityForResult(intent, REQUEST_CODE);
        return call;
    }

    public static class PendingCall {

        private final String callId = UUID.randomUUID().toString();
        private final int requestCode;

        PendingCall(int requestCode) {
            this.requestCode = requestCode;
        }

        String getCallId() {
            return callId;
        }

        public int getRequestCode() {
            return requestCode;
        }
    }

    public static class ShareDialogBuilder {

        private final Activity activity;
        private final Intent intent;

        public ShareDialogBuilder(Activity activity) {
            this.activity = activity;
            intent = new Intent(activity, ShareDialogActivity.class);
        }

        public ShareDialogBuilder setName(String name) {
            intent.putExtra(ShareDialogActivity.EXTRA_NAME, name);
            return this;
        }

        public ShareDialogBuilder setDescription(String description) {
            intent.putExtra(ShareDialogActivity.EXTRA_DESCRIPTION, description);
            return this;
        }

        public FacebookDialog build() {
            return new FacebookDialog(activity, intent);
        }
    }
}
