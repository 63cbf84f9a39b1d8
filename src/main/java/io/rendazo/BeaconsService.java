/*
 * Android service that hosts beacon scanning. The BLE support check runs once and is cached in
 * static flags, which BeaconDispatcher.init also fills. A start command builds a LocalClient and,
 * when the tracker is unconfigured, wires the BeaconTracker singleton to storage, connectivity,
 * the dispatcher and backend sync. A bind without an action starts a worker thread that runs its
 * own Looper and hands out a ClientHub messenger. onDestroy releases these and posts a
 * LooperQuitter to the worker; when the loop ends, run clears its references and broadcasts that
 * the service ended.
 */
package io.rendazo;

import android.annotation.TargetApi;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;

import io.rendazo.api.Beacons;
import io.rendazo.sync.BeaconSync;
import io.rendazo.sync.BeaconTracker;
import io.rendazo.sync.Endpoint;

import java.io.FileDescriptor;
import java.io.PrintWriter;

public class BeaconsService extends Service implements Runnable {

    private static boolean bleChecked = false, bleAvailable = false;
    private Thread worker = null;
    /**
     * volatile so that the handler the worker thread assigns becomes visible to the polling loop
     * in startWorker.
     */
    volatile Handler handler = null;
    LocalClient starter = null;
    public ClientHub binder = null;

    /**
     * Blocks the caller, polling every 10 ms, until run has created the handler; an interrupt ends
     * the wait with handler possibly still null.
     */
    private void startWorker() {
        if (worker == null) {
            worker = new Thread(this);
            worker.start();

            while (handler == null) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    break;
                }
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    static void checkBleSupport(Context context) {
        // BLE needs API 18+ and the bluetooth_le system feature
        bleAvailable = Build.VERSION.SDK_INT >= 18
                && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
        bleChecked = true;
    }

    private static boolean isBleMissing(Context context) {
        if (!bleChecked) {
            checkBleSupport(context);
        }
        return !bleAvailable;
    }

    @Override
    protected void dump(FileDescriptor fd, PrintWriter writer, String[] args) {
        super.dump(fd, writer, args);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is refused with a null binder when BLE is missing, and also for any intent that
        // carries an action.
        if (isBleMissing(this)) {
            return null;
        }
        if (intent.getAction() != null) {
            return null;
        }
        // Only the first bind starts the worker and builds ClientHub, and the worker starts first.
        if (binder == null) {
            startWorker();
            binder = new ClientHub(this);
        }
        return binder.messenger.getBinder();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // Scanning stops before the starter is released, and the worker is told to quit last, by a
        // task posted to its own handler.
        if (binder != null) {
            binder.stopScanning();
            binder = null;
        }
        if (starter != null) {
            starter.release();
            starter = null;
        }
        if (handler != null) {
            handler.post(new LooperQuitter(this));
        }
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
    }

    /**
     * Starts the backend service unless Bluetooth LE is missing.
     */
    @TargetApi(Build.VERSION_CODES.ECLAIR)
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent==null) {
            new StringBuilder("onStartCommand: null intent! Restarted? flags=").append(flags).append(" startId=").append(startId);
        }

        // Without BLE nothing is created and the default start result is returned.
        if (isBleMissing(this)) {
            return super.onStartCommand(intent, flags, startId);
        }
        // Only the first start of this service instance creates and binds the LocalClient.
        if (starter == null) {
            starter = new LocalClient(this);
            starter.bindToService();
            if (starter.store == null) {
                starter.store = BeaconTracker.getInstance();
                BeaconTracker tracker = starter.store;
                BeaconsService service = starter.service;
                tracker.context = service;
                // A null listener marks a tracker not yet configured. Endpoint and prefs are
                // created only when config is also null.
                if (tracker.listener == null) {
                    if (tracker.config == null) {
                        tracker.config = new Endpoint();
                        tracker.prefs = service.getSharedPreferences("one_beacon.local", 0);
                        tracker.config.auth = tracker.prefs.getString("auth", null);
                    }
                    tracker.handler = new Handler(tracker);
                    // setContext runs BeaconDispatcher.init on this service and, if the dispatcher
                    // has no starter yet, starts BeaconsService again.
                    tracker.listener = Beacons.newBuilder().setListener(tracker).setRangeListener(tracker).setContext(service);
                    IntentFilter filter = new IntentFilter();
                    filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
                    service.registerReceiver(tracker.connectivityReceiver, filter);
                    // connected is true when BeaconTracker.getNetworkType reports any type other
                    // than 0.
                    tracker.connected = BeaconTracker.getNetworkType(service) != 0;
                    tracker.service = new BeaconSync(tracker);
                    // Authentication is requested only when the config holds no auth value.
                    if (tracker.config.auth == null) {
                        tracker.service.authenticate();
                    }
                    // next sync in 30 minutes
                    tracker.nextRefresh = SystemClock.elapsedRealtime() + 1800000L;
                    tracker.service.fetchConfig();
                }
            }
        }

        // Runs on every start; startWorker returns at once when a worker already exists.
        startWorker();
        return super.onStartCommand(intent, flags, startId);
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
    }

    @TargetApi(14)
    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        if (binder != null) {
            binder.stopScanning();
        }
        // Returning true makes Android call onRebind for later binds instead of onBind.
        return true;
    }

    @Override
    public void run() {
        // The Handler must be created after Looper.prepare on this thread so that its messages run
        // here.
        Looper.prepare();
        handler = new Handler();
        Looper.loop();
        // These lines run on the worker thread once the Looper has quit; clearing worker lets a
        // later startWorker start a fresh thread.
        handler = null;
        worker = null;
        sendBroadcast(new Intent("io.rendazo.ACTION_SVC_ENDED"));
    }
}
