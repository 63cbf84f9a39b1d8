/*
 * Stops the registry's scanner and drops it if one is set, then quits the calling thread's looper,
 * ending its message loop; a thread without a looper is left alone.
 */
package net.belmelix;

import android.os.Looper;

final class BeaconStopTask implements Runnable
{
    final BelmelixService service;
    BeaconStopTask(BelmelixService svc)
    {
        service = svc;
    }

    @Override
    public final void run()
    {
        BeaconScanner registry = service.registry;
        if (registry.scanner != null)
        {
            registry.scanner.stop();
            registry.scanner = null;
        }
        Looper loop = Looper.myLooper();
        if (loop != null)
            loop.quit();
    }
}
