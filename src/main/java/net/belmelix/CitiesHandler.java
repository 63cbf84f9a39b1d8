/*
 * Turns a reply's "cities" array of [id, name] tuples into City objects, stores them on the
 * MerchantStore singleton and broadcasts ACTION_HAVE_CITIES. A reply without "cities" changes
 * nothing.
 */
package net.belmelix;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class CitiesHandler implements Callback
{
    final BelmelixService service;

    CitiesHandler(BelmelixService svc)
    {
        service = svc;
    }

    @Override
    public void onResult(Object parsed)
    {
        try
        {
            City[] cities;
            JSONObject data = (JSONObject) parsed;
            if (data.has("cities"))
            {
                JSONArray col = data.getJSONArray("cities");
                MerchantStore storage = MerchantStore.getInstance();
                // The array is published once it is filled. If a tuple fails, the cities loaded
                // before stay and ACTION_HAVE_CITIES is not sent.
                cities = new City[col.length()];

                for (int i = 0; i < col.length(); i++)
                {
                    // Each tuple is read by position: index 0 is the integer id and index 1 the
                    // name; any further entries are ignored.
                    JSONArray tuple = col.getJSONArray(i);
                    cities[i] = new City();
                    cities[i].id = tuple.getInt(0);
                    cities[i].name = tuple.getString(1);
                }
                storage.cities = cities;

                service.sendAction("net.belmelix.ACTION_HAVE_CITIES");
            }
        }
        catch (JSONException e) { e.getMessage(); }
    }
}
