/*
 * Tests the ordering used by MerchantOffers, MerchantComparator and OfferStore, and voucher
 * expiry, under Robolectric with no server. The offer helper stores its second argument in
 * merchantId, which these sorts use as the priority. ids turns a result list into an id array so
 * that order can be compared.
 */
package net.belmelix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The ordering and voucher rules that the merchant and offer lists rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class ClientRulesTest {

	private static Offer offer(int id, int priority) {
		Offer offer = new Offer(id);
		offer.merchantId = priority;
		return offer;
	}

	private static int[] ids(List<Offer> offers) {
		int[] ids = new int[offers.size()];
		for (int i = 0; i < ids.length; i++) {
			ids[i] = offers.get(i).id;
		}
		return ids;
	}

	@Test
	public void offersSortByPriorityThenNewestAndMerchantsByTheirTopOffer() {
		MerchantOffers low = new MerchantOffers(901, "low");
		low.addOffer(offer(1, 2));
		low.addOffer(offer(2, 5));
		low.addOffer(offer(3, 5));
		MerchantOffers high = new MerchantOffers(902, "high");
		high.addOffer(offer(4, 9));
		// Offers 3 and 2 both have 5 and the higher id comes first, then offer 1 with 2: priority
		// descending, ties by id descending.
		assertArrayEquals(new int[] { 3, 2, 1 }, ids(low.filterOffers(null)));
		List<MerchantOffers> merchants = new ArrayList<MerchantOffers>(Arrays.asList(low, high));
		// high's top offer has 9 and low's top offer has 5, so high sorts first.
		Collections.sort(merchants, new MerchantComparator(null));
		assertEquals(Arrays.asList(high, low), merchants);

		OfferStore store = OfferStore.getInstance();
		store.clearOffers();
		store.saveOffer(offer(5, 1));
		store.saveOffer(offer(6, 7));
		Offer seen = offer(7, 9);
		seen.flagged = true;
		store.saveOffer(seen);
		// Offer 7 has the highest priority but is flagged, and getSortedOffers leaves it out.
		// Offer 6 (7) then comes before offer 5 (1).
		assertArrayEquals(new int[] { 6, 5 }, ids(store.getSortedOffers()));
	}

	@Test
	public void aVoucherIsDroppedOnceItHasExpired() {
		Offer kept = new Offer(1);
		kept.setVoucher("2000000000015");
		kept.setExpiry(Integer.MAX_VALUE);
		assertEquals("2000000000015", kept.getVoucher());

		Offer expired = new Offer(2);
		expired.setVoucher("2000000000022");
		// Expiry is in Unix seconds and set 60 s in the past. After countAvailable counts only the
		// kept offer, the expired offer has no voucher and an expiry of 0.
		expired.setExpiry((int) (System.currentTimeMillis() / 1000) - 60);
		MerchantOffers merchant = new MerchantOffers(903, "m");
		merchant.addOffer(kept);
		merchant.addOffer(expired);
		assertEquals(1, merchant.countAvailable());
		assertNull(expired.getVoucher());
		assertEquals(0, expired.expiry);
	}
}
