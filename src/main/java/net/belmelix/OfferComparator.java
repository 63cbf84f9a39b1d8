/*
 * Sort order that MerchantOffers passes to Collections.sort in filterOffers.
 */
package net.belmelix;

import java.util.Comparator;

// orders offers by descending merchantId, then by descending id
final class OfferComparator implements Comparator {
	final MerchantOffers merchant;

	OfferComparator(MerchantOffers merchant) {
		this.merchant = merchant;
	}

	@Override
	public final int compare(Object a, Object b) {
		Offer first = (Offer)a;
		Offer second = (Offer)b;
		int compareKey;
		if (first == second)
		{
			return 0;
		}
		// Subtraction yields the sign: merchantIds 3 and 7 give 7 - 3 = 4, so the 7 sorts first.
		// The merchant field plays no part.
		compareKey = second.merchantId - first.merchantId;
		if (compareKey == 0)
		{
			compareKey = second.id - first.id;
		}
		return compareKey;
	}
}
