/*
 * Session callback that shows the share dialog for the stored offer, name and id, but only after a
 * call with no exception where state.a() is true.
 */
package net.belmelix;

final class OfferRedeemCallback implements com.facebook.cy {
	final MainActivity activity;
	final Offer offer;
	final String offerName;
	final long offerId;

	OfferRedeemCallback(MainActivity activity, Offer offer, String offerName, long offerId) {
		this.activity = activity;
		this.offer = offer;
		this.offerName = offerName;
		this.offerId = offerId;
	}

	@Override
	public final void a(com.facebook.cg session, com.facebook.dd state, Exception exception) {
		// Failed or other session states produce no dialog.
		if (exception == null && state.a()) {
			activity.showFacebookShareDialog(offer, offerName, offerId);
		}
	}
}
