// Stand-in for Play services' GoogleCloudMessaging (obfuscated com.google.android.gms.d.a), the push
// client. Registering gives a registration id for the app and sender; a message arrives as a
// broadcast of com.google.android.c2dm.intent.RECEIVE to the app's receiver, whose
// extra "message_type" (absent for a plain message) tells its kind.
package com.google.android.gms.d;

import android.content.Context;
import android.content.Intent;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class a {

    public static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

    private static a instance;

    private final Context context;

    private a(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /** getInstance */
    public static synchronized a a(Context context) {
        if (instance == null) {
            instance = new a(context);
        }
        return instance;
    }

    /** register: the same app and senders always get the same id. */
    public String a(String... senderIds) throws IOException {
        String key = context.getPackageName() + ":" + String.join(",", senderIds);
        return "APA91" + UUID.nameUUIDFromBytes(key.getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
    }

    /** getMessageType: "send_error", "deleted_messages", or "gcm" for a message. */
    public static String a(Intent intent) {
        if (!ACTION_RECEIVE.equals(intent.getAction())) {
            return null;
        }
        String type = intent.getStringExtra("message_type");
        return type != null ? type : "gcm";
    }
}
