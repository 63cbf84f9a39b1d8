/*
 * Sends the beacons tracked so far in a BarcodeRequest, then gives the service a fresh list, so
 * later sightings are collected apart from the list handed to the request.
 */
package net.belmelix;

import java.util.ArrayList;

final class BeaconRequestTask implements Runnable
{
    final BelmelixService service;

    BeaconRequestTask(BelmelixService svc)
    {
        service = svc;
    }

    @Override
    public final void run()
    {
        StringBuilder sb = new StringBuilder("Requesting beacons info ");
        sb.append(Thread.currentThread().getId());
        service.client.enqueue(new BarcodeRequest(service.client, service.trackedBeacons), false);
        service.trackedBeacons = new ArrayList<BeaconState>();
    }
}
