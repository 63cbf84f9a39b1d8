/*
 * Forwards each page selection to OffersFragment.showOffer; the scroll and state callbacks do
 * nothing.
 */
package net.belmelix;

final class OffersPageListener implements android.support.v4.view.cg {

	final OffersFragment fragment;

	OffersPageListener(OffersFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void b(int state) {
	}

	@Override
	public void a(int position) {
		fragment.showOffer(position);
	}

	@Override
	public void a(int position, float offset) {
	}
}
