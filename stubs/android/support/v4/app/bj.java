// Stand-in for the support library's NotificationCompat.BigPictureStyle (obfuscated
// android.support.v4.app.bj). It hands on to the framework's Notification.BigPictureStyle.
package android.support.v4.app;

import android.app.Notification;
import android.graphics.Bitmap;

public class bj {

    /** The big picture. */
    public Bitmap a;

    final Notification.BigPictureStyle style = new Notification.BigPictureStyle();

    /** setBigContentTitle */
    public bj a(CharSequence title) {
        style.setBigContentTitle(title);
        return this;
    }

    /** setSummaryText */
    public bj b(CharSequence summary) {
        style.setSummaryText(summary);
        return this;
    }
}
