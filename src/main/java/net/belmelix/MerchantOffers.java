package net.belmelix;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

// summary of the offers provided by one merchant
public final class MerchantOffers {
	public MerchantOffers(int merchantId, String merchantName) {
		name = null;
		topOffer = null;
		totalCount = 0;
		sequence = 0;
		lastUpdate = 0L;
		offerComparator = new OfferComparator(this);
		offersById = new SparseArray<Offer>();
		this.merchantId=merchantId;
		name = merchantName;
	}
	// checks if any offer contains at least one of the items in 'itemIds'
	public final synchronized boolean containsAny(long itemIds[]) {
		for (int i = 0; i < offersById.size(); i++)
		{
			Offer offer = offersById.valueAt(i);
			for (int k = 0; k < itemIds.length; k++)
			{
				long itemId = itemIds[k];
				// Item ids are narrowed to int before lookup, so 2^32+5 is matched as 5.
				if (offer.hasItem((int)itemId))
				{
					return true;
				}
			}
		}

		return false;
	}
	/**
	 * A copy is returned so callers can sort it without touching offersById; it runs under the
	 * same lock.
	 */
	private synchronized List<Offer> snapshotOffers() {
		List<Offer> offerList = new ArrayList<Offer>(offersById.size());
		for (int i = 0; i < offersById.size(); i++) {
			offerList.add(offersById.valueAt(i));
		}
		return offerList;
	}
	final synchronized Offer getTopOffer() {
		return topOffer;
	}
	public final synchronized Offer addOffer(Offer offer) {
		// Adding overwrites the offer's imageId with this merchant's id.
		offer.imageId = merchantId;
		// An existing id is replaced, so the count does not grow on duplicates.
		offersById.put(offer.id, offer);
		// The top offer has the highest merchantId field; on a tie the first added stays.
		if (topOffer == null || topOffer.merchantId < offer.merchantId) {
			topOffer = offer;
		}
		return offer;
	}
	// get the total number of offers provided by this merchant
	public final synchronized int getOfferCount() {
		return offersById.size();
	}
	final synchronized Offer getOffer(int offerId) {
		return offersById.get(offerId);
	}
	// offers containing any of the items in 'itemIds' (all offers if none given), sorted
	final synchronized List<Offer> filterOffers(long itemIds[]) {
		List<Offer> filteredOffers;
		// Null or empty item ids return all offers.
		if (itemIds != null && itemIds.length != 0) {
			filteredOffers = new ArrayList<Offer>();
			for (int i = 0; i < offersById.size(); i++) {
				Offer offer = offersById.valueAt(i);
				for (long itemId : itemIds)
				{
					if (offer.hasItem((int)itemId))
					{
						filteredOffers.add(offer);
						break;
					}
				}
			}
		}
		else {
			filteredOffers = snapshotOffers();
		}

		// The sort happens on a new list, so the order inside offersById is never changed.
		Collections.sort(filteredOffers, offerComparator);
		return filteredOffers;
	}
	// count how many of the offers provided by this merchant have not been seen
	public final synchronized int countUnseen() {
		int unreadCount = 0;
		for (int i = 0; i < offersById.size(); i++)
		{
			// Offers not flagged count as unseen.
			if (!offersById.valueAt(i).flagged)
			{
				unreadCount++;
			}
		}

		return unreadCount;
	}
	// count how many of the offers provided by this merchant have a voucher
	public final synchronized int countAvailable() {
		int totalAvailable = 0;
		for (int i = 0; i < offersById.size(); i++)
		{
			if (offersById.valueAt(i).getVoucher() != null)
			{
				totalAvailable++;
			}
		}
		return totalAvailable;
	}
	// check if any offer provided by this merchant has a voucher
	public final synchronized boolean hasAvailable() {
		for (int i = 0; i < offersById.size(); i++)
		{
			if (offersById.valueAt(i).getVoucher() != null)
			{
				return true;
			}
		}

		return false;
	}
	String name;
	private Offer topOffer;
	final int merchantId;
	int totalCount;
	int sequence;
	long lastUpdate;
	private Comparator<Offer> offerComparator;
	SparseArray<Offer> offersById;
}
