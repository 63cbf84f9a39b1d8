/*
 * Applies a points reply: when "pts" is present, it sets the total count of the merchant named by
 * "mid" and broadcasts ACTION_HAVE_NEW_POINTS.
 */
package net.belmelix;

import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

final class PointsUpdateHandler implements Callback
{
    final BelmelixService service;
    PointsUpdateHandler(BelmelixService service)
    {
        this.service = service;
    }

    @Override
    public void onResult(Object parsed)
    {
        JSONObject root = (JSONObject) parsed;
        try
        {
            if (root.has("pts"))
            {
                int count = root.getInt("pts");
                int merchantId = root.getInt("mid");

                MerchantOffers merchant = MerchantStore.getInstance().getMerchant(merchantId);
                // An unknown merchant is skipped without a broadcast; a missing "mid" throws, the
                // exception is swallowed and nothing changes.
                if (merchant != null)
                {
                    merchant.totalCount = count;
                    service.sendBroadcast(new Intent("net.belmelix.ACTION_HAVE_NEW_POINTS"));
                }
            }
        }
        catch (JSONException ignore) { }
    }
}
