/*
 * Interface for the hosting activity: it supplies an Offer for a page position and claims an offer
 * by id.
 */
package net.belmelix;

interface OfferHost {
	public Offer getOffer(int id);
	public void claimOffer(int id);
}
