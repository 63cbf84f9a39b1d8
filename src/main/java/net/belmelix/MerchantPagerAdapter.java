/*
 * Supplies the merchant detail pages. Each page is a MerchantDetailsFragment built from a Bundle
 * with the merchant id under "m" and the flag under "show_all", and each page title is the
 * merchant's name. Fragments made by a(int) are kept in pageFragments until the matching
 * a(ViewGroup, int, Object) call removes them. The merchant array is fixed once built, so
 * getMerchantId maps a position back to the id of the same page.
 */
package net.belmelix;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.ViewGroup;

import java.util.HashSet;
import java.util.Set;

/**
 * One detail page per merchant in the activity's category array (with show-all, per merchant with
 * offers), captured at construction.
 */
public final class MerchantPagerAdapter extends android.support.v4.app.al {

    public MerchantPagerAdapter(FragmentManager fragmentManager, MainActivity activity, boolean showAll) {
        super(fragmentManager);
        pageFragments = new HashSet<MerchantDetailsFragment>();
        this.showAll = false;
        context = activity;
        // With showAll, the pages cover merchants that hold any offers; otherwise they follow the
        // current category array.
        merchants = showAll ? MerchantStore.getInstance().getMerchantsWithOffers() : activity.getCategoryArray();
        this.showAll = showAll;
    }

    @Override
    public final int c() {
        return merchants.length;
    }

    public final int getMerchantId(int position) {
        return merchants[position].merchantId;
    }

    @Override
    public final Fragment a(int position) {
        Bundle bundle = new Bundle();
        bundle.putInt("m", merchants[position].merchantId);
        bundle.putBoolean("show_all", showAll);
        Fragment fragment = Fragment.instantiate(context, net.belmelix.MerchantDetailsFragment.class.getName(), bundle);
        pageFragments.add((MerchantDetailsFragment)fragment);
        return fragment;
    }

    @Override
    public final void a(ViewGroup container, int position, Object object) {
        // The superclass call runs first, and then the fragment leaves the tracked set.
        super.a(container, position, object);
        pageFragments.remove(object);
    }

    @Override
    public final CharSequence b(int position) {
        return merchants[position].name;
    }


    MerchantOffers merchants[];
    private Context context;
    private Set<MerchantDetailsFragment> pageFragments;
    private boolean showAll;
}
