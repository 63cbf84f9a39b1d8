package net.belmelix;

/**
 * The one-argument callback records and tracks the selected merchant page, and the scroll
 * callback records currentPosition.
 */
final class MerchantPageListener implements android.support.v4.view.cg {

	final MerchantPagesFragment fragment;

	MerchantPageListener(MerchantPagesFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void b(int state) {
	}

	@Override
	public void a(int position) {
		fragment.currentPosition = position;
		fragment.trackMerchant(position);
	}

	@Override
	public void a(int position, float offset) {
		fragment.currentPosition = position;
	}
}
