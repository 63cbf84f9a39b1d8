/*
 * Handles push message intents on the IntentService worker thread and picks a notification text by
 * message type. Send errors and deleted messages are shown at once. A regular message is shown
 * only after a loop that logs and sleeps five seconds, five times. Every intent, including one
 * with empty extras or an unknown type, is then passed to GcmBroadcastReceiver.
 */
package net.belmelix;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;

/**
 * This {@code IntentService} handles incoming GCM messages and shows a
 * notification for them. When finished, it hands the intent back to
 * {@code GcmBroadcastReceiver}.
 */
public class GcmIntentService extends IntentService {
	
    private NotificationManager notificationManager;

    public GcmIntentService() {
        super("GcmIntentService");
    }

    private void showNotification(String msg) {
		notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, new Intent(this, MainActivity.class), PendingIntent.FLAG_IMMUTABLE);
        android.support.v4.app.bl mBuilder = new android.support.v4.app.bl(this)
        .a(R.drawable.ic_launcher)
        .a("Belmelix")
        .a(new android.support.v4.app.bk().a(msg))
        .b(msg)
        ;

        mBuilder.d = contentIntent;
        // Always uses notification id 1, so each new message replaces the one shown before it.
        notificationManager.notify(1, mBuilder.a());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        com.google.android.gms.d.a.a(this);
		String messageType = com.google.android.gms.d.a.a(intent);

        if (!extras.isEmpty()) {  // has effect of unparcelling Bundle
            if("send_error".equals(messageType)) {
                showNotification("Send error: " + extras.toString());
            } else if("deleted_messages".equals(messageType)) {
                showNotification("Deleted messages on server: " + extras.toString());
            } else if("gcm".equals(messageType)) {
                // Runs on the IntentService's background thread, so about 25 seconds of sleep (5 ×
                // 5000 ms) delays this message and any queued intents, not the UI. An interrupt
                // only cuts the current sleep short.
                for (int i = 0; i < 5; i++) {
                    Log.i("goGISvc", "Working... " + (i + 1) + "/5 @ " + SystemClock.elapsedRealtime());
                    try {
                        Thread.sleep(5000);
                    } catch (InterruptedException e) {
                    }
                }
                Log.i("goGISvc", "Completed work @ " + SystemClock.elapsedRealtime());
                showNotification("Received: " + extras.toString());
                Log.i("goGISvc", "Received: " + extras.toString());
            }
        }
        // Reached for every intent, whatever its message type or extras.
        GcmBroadcastReceiver.a(intent);
    }
}
