package net.belmelix;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public final class OffersFragment extends Fragment {

	OfferPagerAdapter pagerAdapter = null;
	private List<Offer> offers = null;
	private ViewPager pager = null;
	private Handler handler = new Handler();
	/**
	 * A single task instance, so cancelAutoAdvance removes exactly what scheduleAutoAdvance
	 * posted.
	 */
	private Runnable autoAdvanceTask = new AutoAdvanceTask(this);
	int currentPosition = 0;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		return inflater.inflate(R.layout.paged_offers_fragment, container, false);
	}
	
	
	/**
	 * Runs for the first page and then for each page callback. It flags the offer as viewed,
	 * reports analytics and restarts the auto-advance timer.
	 */
	final void showOffer(int position) {
		Offer offer;
		currentPosition = position;
    	if ((offer = getOffer(position)) != null) {
    		// The view event is sent only the first time an offer is shown, and only when
    		// the service exists. The flag then stays set on the shared Offer.
    		if (!offer.flagged) {
    	      	MainActivity mainActivity = (MainActivity)u;
    	      	if (mainActivity.service != null) {
    	      		mainActivity.service.client.reportEvent(offer.id, 8);
    	      	}
    			offer.flagged = true;
    		} else {
    			new StringBuilder().append(position).append("Offer was viewed already!");
    		}
    		MainApp app = (MainApp) u.getApplication();
    		com.google.android.gms.b.o tracker = app.getTracker();
    		tracker.a("&cd", "Offer");
    		tracker.a(new com.google.android.gms.b.l()
    			.a(3, String.valueOf(offer.imageId))
    			.a(4, String.valueOf(offer.id))
    			.a());
    	}
		
    	// Cancelling first keeps at most one auto-advance pending.
    	cancelAutoAdvance();
    	scheduleAutoAdvance();
		
		// getItem returns the cached fragment for this position or creates one.
		OfferDetailFragment fragment = (OfferDetailFragment) pagerAdapter.getItem(position);
		if (fragment.u != null) {
			// Keep the page in the activity's immersive state
			boolean immersive = ((MainActivity) fragment.u).isImmersive();
			fragment.setImmersive(immersive);
			if (immersive) {
				fragment.setBackVisible(false);
			}
		}
		
	}
	
	final Offer getOffer(int position) {
		// Positions at or past the end give null.
		return position < offers.size() ? offers.get(position) : null;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		MainActivity activity = (MainActivity) u;
		// Registered under slot 6 here and again in g(); j() clears the slot.
		activity.setFragment(6, this);
		
		pagerAdapter = new OfferPagerAdapter(a(), u);
		
		// Argument a gives the list type; argument b is the category id used by types 1, 3 and 5.
		int id = i.getInt("b");
		
		switch (getListType()) {
		case 1:
			offers = activity.getOffersForCategory(id);
			break;
		case 2:
			offers = OfferStore.getInstance().getFeaturedOffers();
			break;
		case 3:
			offers = OfferStore.getInstance().getOffersByCategory(id);
			break;
		case 4:
			offers = OfferStore.getInstance().getSortedOffers();
			break;
		case 5:
			// A merchant's show-all page: its offers whatever the categories, in that page's order.
			offers = MerchantStore.getInstance().getMerchant(id).filterOffers(null);
			break;
		}
		// A list type outside 1 to 5 leaves offers null, so the type argument must be in that
		// range.
		pagerAdapter.count = offers.size();
		pagerAdapter.a.notifyChanged();
		
        pager = (ViewPager)view.findViewById(R.id.offersPager);
        pager.setAdapter(pagerAdapter);
        CardPageTransformer transformer = new CardPageTransformer(this);
        // The transformer sets view alpha, scale and translation, which need API 11.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
        	// Attach the page transformer, drawing pages in forward order
        	boolean needsPopulate = pager.a == null;
        	pager.a = transformer;
        	pager.setChildrenDrawingOrderEnabledCompat(true);
        	pager.b = 1;
        	if (needsPopulate) {
        		pager.b();
        	}
        }
    	
        
        // Argument c is the page to open. Both 0 and a missing value (-1) open the first page.
        int selectedOfferPosition = i.getInt("c", -1);
        if (selectedOfferPosition > 0) {
        	pager.setCurrentItem(selectedOfferPosition);
        }
        
        pager.setOnPageChangeListener(new OffersPageListener(this));
        
        
        
        // The listener is attached after setCurrentItem, so the initial page is shown here
        // directly.
        showOffer(selectedOfferPosition > 0 ? selectedOfferPosition : 0);
        
	}
	
	@Override
	public void g() {
		super.g();
		
		((MainActivity) u).setFragment(6, this);
	}
	
	@Override
	public void j() {
		// Cancelling here stops the pending task from running after this point.
		cancelAutoAdvance();
		
		//Close the immersive, if it's open
		((MainActivity)u).setImmersive(false);
		
		((MainActivity) u).setFragment(6, null);
		super.j();
		
	}
	
	final int getListType() {
		return i.getInt("a");
	}

	
	/**
	 * After 2000 ms the current page is switched to immersive mode.
	 */
	final void scheduleAutoAdvance() {
		handler.postDelayed(autoAdvanceTask, 2000);
	}


	public void cancelAutoAdvance() {
		handler.removeCallbacks(autoAdvanceTask);
	}
	
}
