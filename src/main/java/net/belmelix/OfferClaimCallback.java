package net.belmelix;

final class OfferClaimCallback implements com.facebook.cy {
	final MainActivity activity;
	final Offer offer;
	final String offerName;
	final long offerId;

	OfferClaimCallback(MainActivity mainactivity, Offer offer1, String s, long l) {
		activity = mainactivity;
		offer = offer1;
		offerName = s;
		offerId = l;
	}

	@Override
	public final void a(com.facebook.cg session, com.facebook.dd sessionstate, Exception exception) {
		// The share dialog opens only with no exception and a() true; otherwise nothing happens.
		if (exception == null && sessionstate.a()) {
			activity.showFacebookShareDialog(offer, offerName, offerId);
		}
	}
}
