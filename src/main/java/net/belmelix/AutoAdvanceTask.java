/*
 * Puts the offers screen into immersive mode: if fragment.u is set, both the activity and the
 * detail page at the fragment's currentPosition are made immersive.
 */
package net.belmelix;

final class AutoAdvanceTask implements Runnable {
	final OffersFragment fragment;
	AutoAdvanceTask(OffersFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void run() {
		android.support.v4.app.x activity = fragment.u;
		if (activity != null) {
			OfferDetailFragment detail = (OfferDetailFragment) fragment.pagerAdapter.getItem(fragment.currentPosition);
			((MainActivity)activity).setImmersive(true);
			detail.setImmersive(true);
		}
	}
}
