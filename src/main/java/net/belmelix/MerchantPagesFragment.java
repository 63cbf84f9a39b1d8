/*
 * Shows merchants in a pager, opening on the merchant id given in argument "a" and sending each
 * selected page's merchant to the analytics tracker. MerchantPageListener writes currentPosition
 * on every scroll and selection, and the options menu uses it to open that merchant's map. While
 * the view exists the fragment is registered with the activity under slot 5, and j() sets that
 * slot back to null.
 */
package net.belmelix;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

public final class MerchantPagesFragment extends Fragment {

	
	private MerchantPagerAdapter pagerAdapter = null;
	private ViewPager pager = null;
	private MainActivity activity;
	
	private boolean showAll = false;
	
	int currentPosition = 0;
	
	/**
	 * Sets the screen name "Merchant", then sends a hit with the page's merchant id under key 3.
	 */
	void trackMerchant(int position) {
		MainApp app = (MainApp) u.getApplication();
		com.google.android.gms.b.o tracker = app.getTracker();
		tracker.a("&cd", "Merchant");
		long merchantId = pagerAdapter.getMerchantId(position);
		tracker.a(new com.google.android.gms.b.l()
			.a(3, String.valueOf(merchantId))
			.a());
		 
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		return inflater.inflate(R.layout.paged_merchants, container, false);
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.frag_paged_merchants, menu);
	}
    
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
        
        // showAll and activity come from b(Bundle); both are read here.
        pagerAdapter = new MerchantPagerAdapter(a(), activity, showAll);
        pager = (ViewPager)view.findViewById(R.id.pagerMerchants);
        pager.setAdapter(pagerAdapter);
        pager.setOnPageChangeListener(new MerchantPageListener(this));
        
        int selectMerchantId = i.getInt("a");
        int desiredItem = 0;
        // An id of 0 or below leaves desiredItem at 0, so the first page is tracked.
        if (selectMerchantId > 0) {
        	// Find the page of the requested merchant, -1 if it is not listed
        	desiredItem = -1;
        	for (int index = 0; index < pagerAdapter.merchants.length; index++) {
        		if (pagerAdapter.merchants[index].merchantId == selectMerchantId) {
        			desiredItem = index;
        			break;
        		}
        	}
        	// If no merchant matches, desiredItem stays -1. For example, id 42 absent from
        	// merchants gives -1, so nothing is tracked and u.onBackPressed() runs instead.
        	if (desiredItem >= 0) {
        		pager.setCurrentItem(desiredItem);
        	}
        }
        
        if (desiredItem >= 0) {
        	trackMerchant(desiredItem);
        } else {
        	u.onBackPressed();
        }
        
        // Registered only after the pager is set up; j() removes it.
        activity.setFragment(5, this);
        
	}
	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		// Opens the map for the page last recorded by the listener. Returns false whichever item
		// was picked.
		activity.showMapFragment(pagerAdapter.getMerchantId(currentPosition));
		
		return false;
	}
	
	@Override
	public void b(Bundle savedInstanceState) {
		super.b(savedInstanceState);
		// Cast once here and reused by onViewCreated, onOptionsItemSelected and j().
		activity = (MainActivity) u;
        d();
		
		
		// Passed to the adapter when the view is created.
		showAll = i.getBoolean("show_all");
	}
	
	@Override
	public void j() {
		activity.setFragment(5, null);
		super.j();
	}
	
}
