/*
 * Reads three parallel arrays, "lat", "lng" and "names", from a map reply and broadcasts them
 * together in an ACTION_HAVE_MAP_STORES intent under the same keys. A missing key or a value of
 * the wrong type means nothing is broadcast.
 */
package net.belmelix;

import android.content.Intent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class MapStoresHandler implements Callback
{
    final BelmelixService service;

    MapStoresHandler(BelmelixService service)
    {
        this.service = service;
    }

    @Override
    public void onResult(Object parsed)
    {
        try
        {
            double[] latitudes, longitudes;
            String[] storeNames;

            JSONObject data = (JSONObject) parsed;
            {
                JSONArray col = data.getJSONArray("lat");
                latitudes = new double[col.length()];
                for (int i = 0; i < latitudes.length; i++)
                    latitudes[i] = col.getDouble(i);

                col = data.getJSONArray("lng");
                // The other two arrays are sized by the "lat" count. With 3 latitudes but 2
                // longitudes, getDouble(2) throws and nothing is sent, while any longitudes or
                // names beyond the third are dropped.
                longitudes = new double[latitudes.length];
                for (int i = 0; i < latitudes.length; i++)
                    longitudes[i] = col.getDouble(i);

                col = data.getJSONArray("names");
                storeNames = new String[latitudes.length];
                for (int i = 0; i < latitudes.length; i++)
                    storeNames[i] = col.getString(i);
            }

            Intent broadcast = new Intent("net.belmelix.ACTION_HAVE_MAP_STORES");
            broadcast.putExtra("lat", latitudes);
            broadcast.putExtra("lng", longitudes);
            broadcast.putExtra("names", storeNames);
            service.sendBroadcast(broadcast);
        }
        catch (JSONException e)
        {
            StringBuilder sb = new StringBuilder("Error reading map reply! ");
            sb.append(e.getMessage());
        }
    }
}
