// Stand-in for the support library's NotificationCompat.Builder (obfuscated
// android.support.v4.app.bl). It hands on to the framework's android.app.Notification.Builder, on
// a notification channel from API 26.
package android.support.v4.app;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;

public class bl {

    private static final String CHANNEL_ID = "default";

    /** contentIntent */
    public PendingIntent d;
    /** fullScreenIntent */
    public PendingIntent e;
    /** largeIcon */
    public Bitmap g;
    /** The notification's plain fields (flags), merged into the one that a() builds. */
    public Notification B = new Notification();

    private final Context context;
    private int smallIcon;
    private CharSequence title;
    private CharSequence text;
    private Uri sound;
    private Notification.Style style;
    private bj pictureStyle;

    public bl(Context context) {
        this.context = context;
    }

    /** setSmallIcon */
    public bl a(int icon) {
        smallIcon = icon;
        return this;
    }

    /** setContentTitle */
    public bl a(CharSequence title) {
        this.title = title;
        return this;
    }

    /** setContentText */
    public bl b(CharSequence text) {
        this.text = text;
        return this;
    }

    /** setSound */
    public bl a(Uri sound) {
        this.sound = sound;
        return this;
    }

    /** setStyle (big picture) */
    public bl a(bj style) {
        this.style = style.style;
        this.pictureStyle = style;
        return this;
    }

    /** setStyle (big text) */
    public bl a(bk style) {
        this.style = style.style;
        this.pictureStyle = null;
        return this;
    }

    /** build */
    public Notification a() {
        if (pictureStyle != null) {
            pictureStyle.style.bigPicture(pictureStyle.a);
        }
        Notification.Builder builder;
        // From API 26 this stub creates a "default" channel named after the app and builds on it,
        // while the support library's builder creates no channel and uses only one the caller
        // names.
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager.getNotificationChannel(CHANNEL_ID) == null) {
                manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                        context.getApplicationInfo().loadLabel(context.getPackageManager()),
                        NotificationManager.IMPORTANCE_DEFAULT));
            }
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        builder.setSmallIcon(smallIcon)
                .setContentTitle(title)
                .setContentText(text)
                .setLargeIcon(g)
                .setContentIntent(d)
                .setStyle(style);
        if (sound != null) {
            builder.setSound(sound);
        }
        if (e != null) {
            builder.setFullScreenIntent(e, (B.flags & Notification.FLAG_HIGH_PRIORITY) != 0);
        }
        Notification notification = builder.build();
        // Of B, only the flags are copied into the result, while the support library's builder
        // also applies other fields of the notification it keeps, such as when and defaults.
        notification.flags |= B.flags;
        return notification;
    }
}
