/*
 * Turns a reply's "cat" array of [id, name] tuples into Category objects, stores them in the
 * CategoryStore singleton and broadcasts ACTION_HAVE_CATEGORIES. A reply without "cat" changes
 * nothing.
 */
package net.belmelix;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class CategoriesHandler implements Callback
{
    final BelmelixService service;

    CategoriesHandler(BelmelixService svc)
    {
        service = svc;
    }

    @Override
    public void onResult(Object parsed)
    {
        try
        {
            Category[] categories;
            JSONObject data = (JSONObject) parsed;
            if (data.has("cat"))
            {
                JSONArray col = data.getJSONArray("cat");
                CategoryStore storage = CategoryStore.getInstance();
                // Stored once filled. A bad tuple leaves the categories loaded before, and no
                // ACTION_HAVE_CATEGORIES broadcast follows.
                categories = new Category[col.length()];

                for (int i = 0; i < col.length(); i++)
                {
                    // Each tuple is read by position: index 0 is the integer id and index 1 the
                    // name; any further entries are ignored.
                    JSONArray tuple = col.getJSONArray(i);
                    categories[i] = new Category();
                    categories[i].categoryId = tuple.getInt(0);
                    categories[i].categoryName = tuple.getString(1);
                }
                storage.categories = categories;

                service.sendAction("net.belmelix.ACTION_HAVE_CATEGORIES");
            }
        }
        catch (JSONException e) { e.getMessage(); }
    }
}
