// Stand-in for the support library's NotificationCompat.BigTextStyle (obfuscated
// android.support.v4.app.bk). It hands on to the framework's Notification.BigTextStyle.
package android.support.v4.app;

import android.app.Notification;

public class bk {

    final Notification.BigTextStyle style = new Notification.BigTextStyle();

    /** bigText */
    public bk a(CharSequence text) {
        style.bigText(text);
        return this;
    }
}
