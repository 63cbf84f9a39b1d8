/*
 * Process-wide singleton that checks the app manifest and then sends beacon events to every
 * registered subscription. init reads the app key and an optional permission from meta-data,
 * requires BeaconsService to be declared, records BLE support and stores the signature hash.
 * dispatchBeacon posts events as Handler messages to handleMessage, which runs on the looper of
 * the thread whose init call created the handler. BeaconSubscription reads and clears the starter,
 * context and subscriptions fields.
 */
package io.rendazo;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.content.pm.ServiceInfo;
import android.os.Handler;
import android.os.Message;

import io.rendazo.api.Beacon;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class BeaconDispatcher implements Handler.Callback {

    private static BeaconDispatcher instance = null;
    private static boolean initialized = false;
    /**
     * dispatchBeacon needs init to have created this first.
     */
    Handler handler;  // package private
    public LocalClient starter = null;
    public List<BeaconSubscription> subscriptions = new ArrayList<>();
    public Context context = null;
    /**
     * Zero means no usable key and makes init throw.
     */
    public long appKey = 0;
    public byte[] signature;
    String permission = null;  // package private
    public int state = 0;

    private BeaconDispatcher() {}

    public static BeaconDispatcher getInstance() {
        if (instance == null) {
            instance = new BeaconDispatcher();
        }
        return instance;
    }

    final void init(Context context) {
        if (initialized) {
            // A context cleared by stop() is restored; the checks run only once.
            this.context = context;
            return;
        }
        // The Handler binds to the calling thread's Looper, so init must run on a thread that has
        // one. Because the handler is built before the checks, a failing init builds a new one on
        // the next try.
        handler = new Handler(this);
        this.context = context;
        ApplicationInfo app = null;
        try {
            app = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException ignore) {}
        // A missing package leaves app null, so appKey stays 0 and the check below throws.
        if ((app != null) && (app.metaData != null)) {
            String key = app.metaData.getString("io.rendazo.appKey");
            if (key != null) {
                // A key that Utils.parseLongOrZero turns into 0 counts as missing.
                appKey = Utils.parseLongOrZero(key);
            }
            permission = app.metaData.getString("io.rendazo.permission");
        }
        if (0 == appKey) {
            throw new IllegalArgumentException("Missing <meta-data> app-key attribute for BeaconsSDK in your manifest file.");
        }
        boolean serviceFound = false;
        PackageInfo pi = null;
        PackageManager pm = context.getPackageManager();
        try {
            pi = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SERVICES | PackageManager.GET_PERMISSIONS);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalArgumentException(e);
        }
        // The manifest must declare the permission only when meta-data names one.
        if (permission != null) {
            boolean found = false;
            if (pi.permissions != null) {
                for (PermissionInfo declared : pi.permissions) {
                    if (permission.equals(declared.name)) {
                        found = true;
                        break;
                    }
                }
            }
            if (!found) {
                throw new IllegalArgumentException("Missing <permission android:name=\"" + permission + "\"/> element in your manifest.");
            }
        }
        if (pi.services != null) {
            for (ServiceInfo si : pi.services) {
                // ServiceInfo.name holds the fully qualified class name, so it must match
                // BeaconsService's name exactly.
                if ((si.name).equals(BeaconsService.class.getName())) {
                    serviceFound = true;
                    break;
                }
            }
        }
        if (!serviceFound) {
            throw new IllegalArgumentException("RendaZo SDK error: missing <service> tag in your manifest");
        }
        BeaconsService.checkBleSupport(context);
        this.signature = Utils.getSignatureHash(context, context.getPackageName());
        // Set last, so a check that throws leaves every check to run again on the next init.
        initialized = true;
    }

    public final void dispatchBeacon(Beacon beacon, int proximity) {
        // Message what 1 carries the proximity in arg1 and the beacon in obj, and is handled on
        // the handler's thread, not the caller's.
        Message.obtain(handler, 1, proximity, 0, beacon).sendToTarget();
    }

    final void attachStarter(LocalClient client) {
        this.starter = client;
        // A null context means init never ran here or stop() cleared it.
        if (context == null) {
            init(client.service);
        }
    }

    @Override
    public final boolean handleMessage(Message msg) {
        Iterator it;
        switch (msg.what) {
            case 1:
                // Only subscriptions with a beacon listener get this event; what 2 instead passes
                // arg1 and arg2 to each range listener.
                it = subscriptions.iterator();
                while (it.hasNext()) {
                    BeaconSubscription sub = (BeaconSubscription) it.next();
                    if (sub.beaconCallback != null) {
                        sub.beaconCallback.onBeaconEvent((Beacon) msg.obj, msg.arg1);
                    }
                }
                break;
            case 2:
                it = subscriptions.iterator();
                while (it.hasNext()) {
                    BeaconSubscription subscription = (BeaconSubscription) it.next();
                    if (subscription.eventCallback != null) {
                        subscription.eventCallback.onRangeChanged(msg.arg1, msg.arg2);
                    }
                }
                break;
        }
        // Returns true for every what, so unknown messages are consumed here as well.
        return true;
    }
}
