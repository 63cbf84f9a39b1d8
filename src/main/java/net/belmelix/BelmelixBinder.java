package net.belmelix;

import android.os.Binder;

/**
 * Carries the service reference, so a holder of this binder can call BelmelixService directly.
 */
final class BelmelixBinder extends Binder
{
    final BelmelixService service;
    BelmelixBinder(BelmelixService svc)
    {
        service = svc;
    }
}
