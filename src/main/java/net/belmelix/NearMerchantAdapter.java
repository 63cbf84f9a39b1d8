/*
 * Feeds the near-merchants grid with the NearMerchant list that MainActivity.getMerchants returns;
 * each cell shows the store logo and an unseen count. A cell's merchant data comes from
 * MerchantStore by the row's store id, which is also the item id. A cell is enabled only when that
 * merchant holds offers, and a cell without a best beacon is drawn at 40% opacity. Holders are
 * kept in holders so the fragment can reset their logos.
 */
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

public final class NearMerchantAdapter extends BaseAdapter {
    List<NearMerchantViewHolder> holders = new ArrayList<>();

    public NearMerchantAdapter(Activity activity) {
        items = null;
        // May be null; getCount then reports 0 until NearMerchantsFragment fills the list in.
        items = (((MainActivity) activity)).getMerchants();
        inflater = activity.getLayoutInflater();
    }

    public final boolean areAllItemsEnabled() {
        return false;
    }

    public final boolean isEnabled(int position) {
        // Looks up the store entry by storeId; only merchants with at least one offer can be
        // tapped.
        return MerchantStore.getInstance().getMerchant(items.get(position).storeId).getOfferCount() > 0;
    }

    public final int getCount() {
        return items == null ? 0 : items.size();
    }

    public final Object getItem(int position) {
        return items.get(position);
    }

    public final long getItemId(int position) {
        return items.get(position).storeId;
    }

    @Override
    public final View getView(int position, View view, ViewGroup parent) {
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
        MerchantOffers merchantOffers = MerchantStore.getInstance().getMerchant((int) getItemId(position));
        // With no store entry, the cell keeps whatever it showed before.
        if (merchantOffers != null) {
            int unseenCount = merchantOffers.countUnseen();
            holder.newText.setVisibility(unseenCount <= 0 ? View.GONE : View.VISIBLE);
            if (unseenCount > 0) {
                // Shows a plain number here, unlike the merchant list, which adds a "new" label.
                holder.newText.setText(String.valueOf(unseenCount));
            }
            NearMerchant merchant = (NearMerchant) getItem(position);
            // Because views are reused, the alpha is set on both paths: 0.4 with no best beacon,
            // full opacity otherwise.
            if (merchant.best != null) {
                view.setAlpha(1.0F);
            } else {
                view.setAlpha(0.4F);
            }
            // The logo is reloaded only when its tag is unset or differs from this merchant's id.
            Integer merchantId = (Integer) holder.logo.getTag();
            if (merchantId == null || merchantId != merchantOffers.merchantId) {
                holder.logo.reset();
                holder.logo.setImageBitmap(null);
                ImageLoader.showStoreJobs(holder.logo, merchantOffers.merchantId, true, (byte) 3);
            }
        }
        return view;
    }


    private LayoutInflater inflater;
    List<NearMerchant> items;
}
