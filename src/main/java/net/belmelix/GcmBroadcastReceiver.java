package net.belmelix;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.util.SparseArray;

/**
 * Receives push messages and hands them to GcmIntentService, keeping the device awake until the
 * service calls a(intent).
 */
public class GcmBroadcastReceiver extends BroadcastReceiver {
    private static final SparseArray<PowerManager.WakeLock> wakeLocks = new SparseArray<PowerManager.WakeLock>();
    private static int nextId = 1;

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent service = new Intent(intent).setClass(context, GcmIntentService.class);
        PowerManager.WakeLock lock = ((PowerManager) context.getSystemService(Context.POWER_SERVICE))
                .newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "belmelix:gcm");
        synchronized (wakeLocks) {
            int id = nextId++;
            service.putExtra("wakeId", id);
            // Released by a(intent), or after a minute at the latest.
            lock.acquire(60 * 1000);
            wakeLocks.put(id, lock);
        }
        context.startService(service);
    }

    /**
     * Releases the wake lock taken for an intent started by onReceive. False when there is none.
     */
    static boolean a(Intent intent) {
        int id = intent.getIntExtra("wakeId", 0);
        synchronized (wakeLocks) {
            PowerManager.WakeLock lock = wakeLocks.get(id);
            if (lock == null) {
                return false;
            }
            wakeLocks.remove(id);
            if (lock.isHeld()) {
                lock.release();
            }
            return true;
        }
    }
}
