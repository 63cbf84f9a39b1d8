/*
 * A Runnable that passes true to service.sendSeenBeacons each time it runs.
 */
package net.belmelix;

final class PollWithForceTask implements Runnable
{
    final BelmelixService service;
    PollWithForceTask(BelmelixService service)
    {
        this.service = service;
    }

    @Override
    public final void run()
    {
        service.sendSeenBeacons(true);
    }
}
