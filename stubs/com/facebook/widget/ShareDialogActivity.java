// Part of the Facebook SDK stand-in: the share dialog's screen, a plain local confirmation with no
// network. Post finishes with RESULT_OK and a new post id under
// "com.facebook.platform.extra.POST_ID"; Cancel finishes with RESULT_CANCELED and no post id.
package com.facebook.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import java.util.UUID;

public class ShareDialogActivity extends Activity {

    static final String EXTRA_CALL_ID = "call_id";
    static final String EXTRA_NAME = "name";
    static final String EXTRA_DESCRIPTION = "description";
    public static final String EXTRA_POST_ID = "com.facebook.platform.extra.POST_ID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent request = getIntent();
        StringBuilder message = new StringBuilder();
        for (String key : new String[] { EXTRA_NAME, EXTRA_DESCRIPTION }) {
            String value = request.getStringExtra(key);
            if (value != null) {
                message.append(message.length() > 0 ? "\n" : "").append(value);
            }
        }
        new AlertDialog.Builder(this)
                .setTitle("Share on Facebook")
                .setMessage(message)
                .setPositiveButton("Post", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finishWith(RESULT_OK, UUID.randomUUID().toString());
                    }
                })
                .setNegativeButton("Cancel", null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        finishWith(RESULT_CANCELED, null);
                    }
                })
                .show();
    }

    private void finishWith(int resultCode, String postId) {
        if (isFinishing()) {
            return;
        }
        Intent result = new Intent();
        result.putExtra(EXTRA_CALL_ID, getIntent().getStringExtra(EXTRA_CALL_ID));
        if (postId != null) {
            result.putExtra(EXTRA_POST_ID, postId);
        }
        setResult(resultCode, result);
        finish();
    }
}
