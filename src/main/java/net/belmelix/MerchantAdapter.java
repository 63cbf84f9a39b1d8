/*
 * Lists merchants for the selected categories, one row per entry of the array that
 * MainActivity.getCategoryArray returned when the adapter was built; a new selection needs a new
 * adapter. Each row shows the counts of category-matching offers, available vouchers, unseen items
 * and tokens, and starts a logo load when its merchant changes. Item ids are merchant ids, and the
 * vouchers cell carries the merchant id as its tag for the shared VouchersClickListener. Every
 * holder created is kept in holders so the fragment can reset their logos.
 */
package net.belmelix;

import android.app.Activity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.belmelix.ui.BelmelixURLImageView;

public final class MerchantAdapter extends BaseAdapter {
    /**
     * Grows by one for each inflated row and is not trimmed here; MerchantsFragment walks it to
     * reset logos.
     */
    List<MerchantViewHolder> holders = new ArrayList<>();

    public MerchantAdapter(Activity activity) {
        clickListener = new VouchersClickListener(this);
        inflater = activity.getLayoutInflater();
        this.activity = (MainActivity) activity;
        // Captured once, so later category changes are not seen by this adapter.
        merchants = this.activity.getCategoryArray();
    }

    @Override
    public final int getCount() {
        return merchants.length;
    }

    @Override
    public final Object getItem(int i) {
        return merchants[i];
    }

    @Override
    public final long getItemId(int i) {
        // Returns the merchant id rather than the position, so click handlers receive the merchant
        // directly.
        return merchants[i].merchantId;
    }


    @Override
    public final View getView(int i, View view, ViewGroup parent) {
        MerchantViewHolder holder;
        if (view == null) {
            view = inflater.inflate(R.layout.item_merchant, null);
            holder = new MerchantViewHolder(this, (byte) 0);
            holders.add(holder);
            holder.newText = (TextView) view.findViewById(R.id.txtNew);
            holder.offersText = (TextView) view.findViewById(R.id.txtTotal);
            holder.vouchersText = (TextView) view.findViewById(R.id.txtVouchers);
            // One listener instance serves all rows and tells them apart by the tag set below.
            holder.vouchersText.setOnClickListener(clickListener);
            holder.pointsText = (TextView) view.findViewById(R.id.txtPoints);
            holder.logo = (net.belmelix.ui.BelmelixURLImageView)view.findViewById(R.id.logo);
            view.setTag(holder);
        } else {
            holder = (MerchantViewHolder) view.getTag();
        }
        MerchantOffers merchant = merchants[i];
        // A null entry leaves the row as inflated or as it was last bound.
        if (merchant != null) {
            // Counts offers in the activity's selected categories. A count of 0 leaves the cell
            // empty, as on a new row.
            int offerCount = merchant.filterOffers( activity.categoryIds).size();
            if (offerCount > 0) {
                // For example, 3 offers render as a big bold 3 above the word offers.
                holder.offersText.setText(
                        Html.fromHtml(String.format("<font color=\"#1d2029\"><b><big>%d</big></b></font><br/><font color=\"#6c6f78\">offers</font>", offerCount)));
            } else {
                holder.offersText.setText(null);
            }
            int voucherCount = merchant.countAvailable();
            holder.vouchersText.setText(
                    Html.fromHtml(String.format("<font color=\"#1d2029\"><b><big>%d</big></b></font><br/><font color=\"#6c6f78\">vouchers</font>", voucherCount)));
            holder.vouchersText.setTag(merchant.merchantId);
            int unseenCount = merchant.countUnseen();
            // Hidden when the count is 0 or less, so a recycled row never shows a stale number.
            holder.newText.setVisibility(unseenCount <= 0 ? View.GONE : View.VISIBLE);
            if (unseenCount > 0) {
                holder.newText.setText(
                        Html.fromHtml(String.format("<b><big>%d</big></b><br/>new", unseenCount)));
            }
            // Shows merchant.totalCount, labelled as tokens.
            holder.pointsText.setText(
                    Html.fromHtml(String.format("<font color=\"#1d2029\"><b><big>%d</big></b></font><br/><font color=\"#6c6f78\">tokens</font>", merchant.totalCount)));
            holder.pointsText.setTag(merchant.merchantId);
            // The logo's tag is compared with the merchant id. Only when the tag is unset or
            // differs is the image cleared and a new load started, so rebinding the same merchant
            // keeps the current picture.
            Integer logoMerchantId = (Integer)holder.logo.getTag();
            if (logoMerchantId == null || logoMerchantId != merchant.merchantId) {
                holder.logo.reset();
                holder.logo.setImageBitmap(null);
                ImageLoader.showStoreJobs(holder.logo, merchant.merchantId, true, (byte) 1);
            }
        }
        return view;

    }

    private LayoutInflater inflater;
    private View.OnClickListener clickListener;
    MainActivity activity;
    private MerchantOffers merchants[];
}
