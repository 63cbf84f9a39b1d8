package net.belmelix;

import java.util.Comparator;

final class MerchantComparator implements Comparator {
    final MerchantStore store;

    MerchantComparator(MerchantStore merchantstore) {
        store = merchantstore;
    }

    /**
     * Sorts by the top offer's merchant id, highest first. Both merchants must return a non-null
     * top offer.
     */
    @Override
    public final int compare(Object obj, Object obj1) {
        Offer offer = ((MerchantOffers) obj).getTopOffer();
        Offer offer1 = ((MerchantOffers) obj1).getTopOffer();
        return offer1.merchantId - offer.merchantId;
    }
}
