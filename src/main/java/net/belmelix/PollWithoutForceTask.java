/*
 * A Runnable that passes false to service.sendSeenBeacons each time it runs.
 */
package net.belmelix;

final class PollWithoutForceTask implements Runnable
{
    final BelmelixService service;
    PollWithoutForceTask(BelmelixService service)
    {
        this.service = service;
    }

    @Override
    public final void run()
    {
        service.sendSeenBeacons(false);
    }
}
