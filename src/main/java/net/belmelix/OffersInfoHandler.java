/*
 * Ignores the reply itself and broadcasts ACTION_HAVE_OFFERS_BASIC_INFO carrying the ids that
 * OfferStore currently holds, as an int array.
 */
package net.belmelix;

import android.content.Intent;

final class OffersInfoHandler implements Callback
{
    final BelmelixService service;
    OffersInfoHandler(BelmelixService service)
    {
        this.service = service;
    }

    @Override
    public void onResult(Object parsed)
    {
        Intent broadcast = new Intent("net.belmelix.ACTION_HAVE_OFFERS_BASIC_INFO");
        broadcast.putExtra("offers", BelmelixService.toIntArray(OfferStore.getInstance().getOfferIds()));
        service.sendBroadcast(broadcast);
    }
}
