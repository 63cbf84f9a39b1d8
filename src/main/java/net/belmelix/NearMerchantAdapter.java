package net.belmelix;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.belmelix.ui.BelmelixURLImageView;

/**
 * Grid adapter over the activity's nearby merchants. A null item list counts as empty.
 */
public final class NearMerchantAdapter extends BaseAdapter {
    List<NearMerchantViewHolder> holders = new ArrayList<>();

    public NearMerchantAdapter(Activity activity) {
        items = null;
        items = (((MainActivity) activity)).getMerchants();
        inflater = activity.getLayoutInflater();
    }

    public final boolean areAllItemsEnabled() {
        return false;
    }

    /**
     * A cell is enabled only if its merchant has at least one offer. Every listed store id must be
     * present in MerchantStore.
     */
    public final boolean isEnabled(int i) {
        return MerchantStore.getInstance().getMerchant(((NearMerchant) items.get(i)).storeId).getOfferCount() > 0;
    }

    public final int getCount() {
        int i;
        if (items == null) {
            i = 0;
        } else {
            i = items.size();

        }
        return i;
    }

    public final Object getItem(int i) {
        return items.get(i);
    }

    public final long getItemId(int i) {
        return (long) ((NearMerchant) items.get(i)).storeId;
    }

    @Override
    public final View getView(int i, View view, ViewGroup viewgroup) {
        NearMerchantViewHolder holder;
        if (view == null) {
            view = inflater.inflate(R.layout.item_merchant_near, null);
            holder = new NearMerchantViewHolder(this, (byte) 0);
            holders.add(holder);
            holder.logo = (net.belmelix.ui.BelmelixURLImageView) view.findViewById(R.id.logo);
            holder.newText = (TextView) view.findViewById(R.id.txtNew);
            view.setTag(holder);
        } else {
            holder = (NearMerchantViewHolder) view.getTag();
        }
        // If the store does not know this merchant, the cell's views are left unchanged.
        MerchantOffers merchantoffers = MerchantStore.getInstance().getMerchant((int) getItemId(i));
        if (merchantoffers != null) {
            int i1 = merchantoffers.countUnseen();
            holder.newText.setVisibility(i1 <= 0 ? 8 : 0);
            if (i1 > 0) {
                holder.newText.setText(String.valueOf(i1));
            }
            NearMerchant merchant = (NearMerchant) getItem(i);
            // Merchants with no current best beacon state are drawn at 0.4 alpha.
            if (merchant.best != null) {
                view.setAlpha(1.0F);
            } else {
                view.setAlpha(0.4F);
            }
            // Same rule as the merchant list: the logo reloads only when the cell now shows a
            // different merchant id.
            Integer merchantId = (Integer) holder.logo.getTag();
            if (merchantId == null || merchantId != merchantoffers.merchantId) {
                holder.logo.reset();
                holder.logo.setImageBitmap(null);
                ImageLoader.showStoreJobs(holder.logo, merchantoffers.merchantId, true, (byte) 3);
            }
        }
        return view;
    }


    private LayoutInflater inflater;
    List<NearMerchant> items;
}
