/*
 * Fills BeaconScanner.uuidsByLabel from a JSON array of [number, Base64 string] pairs, keyed by
 * the number. It then sets the registry's service and assigns registry.scanner the result of the
 * Beacons builder chain with both listeners.
 */
package net.belmelix;

import android.util.Base64;

import org.json.JSONArray;
import org.json.JSONException;

final class BeaconImagesHandler implements Callback
{
    final BelmelixService service;
    BeaconImagesHandler(BelmelixService svc)
    {
        service = svc;
    }

    @Override
    public void onResult(Object parsed)
    {
        // Nothing happens without a registry or a reply.
        if (service.registry == null || parsed == null) return;
        BeaconScanner registry = service.registry;
        JSONArray array = (JSONArray) parsed;
        // A malformed pair ends the loop but keeps the pairs already decoded, and the scanner is
        // still set up below.
        try
        {
            for (int i = 0; i < array.length(); i++)
            {
                JSONArray entry = array.getJSONArray(i);
                byte[] uuid = Base64.decode(entry.getString(1), Base64.DEFAULT);
                registry.uuidsByLabel.put(entry.getInt(0), uuid);
            }
        }
        catch (JSONException e) { }
        registry.service = service;
        registry.scanner = io.rendazo.api.Beacons.newBuilder()
            .setListener(new RangeListener(registry))
            .setRangeListener(new ScanListener(registry))
            .setContext(service);
    }
}
