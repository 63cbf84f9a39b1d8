// Stand-in for the Facebook SDK's WebDialog (com.facebook.widget.WebDialog): a plain local dialog
// with no network. The app-request dialog shows the message and a field for the friends to invite
// (comma-separated); Send reports them to the listener as "to[0]", "to[1]", ..., Cancel reports an
// error.
package com.facebook.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.EditText;

import com.facebook.at;
import com.facebook.cg;

import java.util.UUID;

public class WebDialog extends AlertDialog {

    private WebDialog(Context context) {
        super(context);
    }

    public static class RequestsDialogBuilder {

        private final Context context;
        private final Bundle params;
        private af listener;

        /**
         * The session is ignored here, so a closed or null one is accepted, while the SDK's
         * builder throws FacebookException for a session that is not open.
         */
        public RequestsDialogBuilder(Context context, cg session, Bundle params) {
            this.context = context;
            this.params = params != null ? params : new Bundle();
        }

        public RequestsDialogBuilder setOnCompleteListener(af completeListener) {
            listener = completeListener;
            return this;
        }

        public WebDialog build() {
            final WebDialog dialog = new WebDialog(context);
            final EditText friends = new EditText(context);
            friends.setHint("Friends to invite, comma-separated");
            friends.setText(params.getString("to", ""));
            dialog.setTitle("Invite friends");
            dialog.setMessage(params.getString("message", ""));
            dialog.setView(friends);
            dialog.setButton(BUTTON_POSITIVE, "Send", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface d, int which) {
                    Bundle values = new Bundle();
                    values.putString("request", UUID.randomUUID().toString());
                    int count = 0;
                    for (String friend : friends.getText().toString().split(",")) {
                        if (friend.trim().length() > 0) {
                            values.putString("to[" + count++ + "]", friend.trim());
                        }
                    }
                    report(values, null);
                }
            });
            dialog.setButton(BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface d, int which) {
                    dialog.cancel();
                }
            });
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface d) {
                    // Cancelling reports a plain FacebookException (at) here. The SDK reports its
                    // subclass FacebookOperationCanceledException, so a check for that type never
                    // matches in this stub.
                    report(null, new at("User canceled the request"));
                }
            });
            return dialog;
        }

        private void report(Bundle values, at error) {
            if (listener != null) {
                listener.a(values, error);
            }
        }
    }
}
