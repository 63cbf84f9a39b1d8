/*
 * Shows the grid of nearby merchants and opens a store's full offer list on tap. When its view is
 * created, it registers as fragment 2 with MainActivity and builds the adapter. Later
 * refreshMerchants calls reuse that adapter and refill its list only when the list is null. j()
 * unregisters the fragment, resets every logo and drops the adapter so that the next view builds a
 * new one.
 */
package net.belmelix;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

public final class NearMerchantsFragment extends Fragment implements AdapterView.OnItemClickListener {

    private NearMerchantAdapter adapter;


    public NearMerchantsFragment() {
        adapter = null;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        return inflater.inflate(net.belmelix.R.layout.near_merchants_fragment, container, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        ((AdapterView) view.findViewById(net.belmelix.R.id.gridStores)).setOnItemClickListener(this);
        ((MainActivity) u).setFragment(2, this);
        refreshMerchants();
    }

    @Override
    public final void j() {
        ((MainActivity) u).setFragment(2, null);
        if (adapter != null) {
            for (NearMerchantViewHolder holder : adapter.holders) {
                holder.logo.reset();
            }
            adapter = null;
        }
        super.j();
    }

    /**
     * id is the store id, and true opens all collected offers rather than only the filtered ones.
     */
    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        ((MainActivity) u).showOffersList((int) id, true);
    }


    public final void refreshMerchants() {
        // Does nothing while J is null.
        if (J != null) {
            if (adapter == null) {
                adapter = new NearMerchantAdapter(u);
                ((AdapterView) J.findViewById(net.belmelix.R.id.gridStores)).setAdapter(adapter);
            } else {
                // Only a null list is replaced. A non-null list stays the same object, so any
                // changes made to it show after notifyDataSetChanged.
                if (adapter.items == null) {
                    adapter.items = ((MainActivity) u).getMerchants();
                }
                adapter.notifyDataSetChanged();
            }
            // The "no merchants" text is visible only when the grid is empty, otherwise it is gone.
            J.findViewById(net.belmelix.R.id.txtNoMerchants).setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
        }
    }

}
