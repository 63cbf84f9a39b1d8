/*
 * Orders merchants by the merchant id of each one's top offer, largest first; MerchantStore uses
 * it to sort its result arrays.
 */
package net.belmelix;

import java.util.Comparator;

final class MerchantComparator implements Comparator {
    final MerchantStore store;

    MerchantComparator(MerchantStore store) {
        this.store = store;
    }

    @Override
    public final int compare(Object first, Object second) {
        Offer firstTop = ((MerchantOffers) first).getTopOffer();
        Offer secondTop = ((MerchantOffers) second).getTopOffer();
        // With top offers from merchants 4 and 9, this returns 9 - 4 = 5, so the merchant whose
        // top offer has id 9 sorts ahead.
        return secondTop.merchantId - firstTop.merchantId;
    }
}
