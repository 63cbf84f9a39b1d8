/*
 * Supplies OfferDetailFragment pages for the offers pager, creating each on demand and caching it
 * by position until a(ViewGroup, int, Object) drops it. Each page gets its position under "p" and
 * the current count under "c". count is set from outside, and OffersFragment sets it to its list
 * size before attaching the adapter. refreshOffers rebinds cached pages whose offer id appears in
 * the given collection.
 */
package net.belmelix;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.SparseArray;
import android.view.ViewGroup;

import java.util.Collection;

public final class OfferPagerAdapter extends android.support.v4.app.al {

	SparseArray<OfferDetailFragment> fragments = new SparseArray<OfferDetailFragment>();
	int count = 0;
	private Context context;
	
	public OfferPagerAdapter(android.support.v4.app.ac mgr, Context context) {
        super(mgr);
        this.context = context;
    }


	@Override
	public Fragment getItem(int position) {
		OfferDetailFragment frag = fragments.get(position);
		if (frag == null) {
			Bundle b = new Bundle();
			b.putInt("p", position);
			// Captured at creation; later changes to count do not reach pages already cached.
			b.putInt("c", count);
			frag = (OfferDetailFragment) Fragment.instantiate(context, OfferDetailFragment.class.getName(), b);
			fragments.put(position, frag);
		}
        return frag;
    }
	@Override
	public void a(ViewGroup container, int position, Object object) {
		super.a(container, position, object);
		fragments.remove(position);
	}
	

	public void refreshOffers(Collection<Integer> offerIds) {
		// Only cached pages are visited.
		for (int i=0; i < fragments.size(); i++) {
			OfferDetailFragment frag = fragments.valueAt(i);
			Offer offer = frag.getOffer();
			if (offer != null && offerIds.contains(offer.id)) {
				frag.bindOffer();
			}
		}
	}
	
	@Override
    public int getCount() {
        return count;
    }

}
