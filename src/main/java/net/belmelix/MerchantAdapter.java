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

/**
 * Reads the activity's merchant array once, in the constructor. Showing changed data needs a new
 * adapter.
 */
public final class MerchantAdapter extends BaseAdapter {
    /**
     * Holds every holder ever created, so the owning fragment can reset all logo views when it is
     * torn down.
     */
    List<MerchantViewHolder> holders = new ArrayList<>();

    public MerchantAdapter(Activity activity) {
        clickListener = new VouchersClickListener(this);
        inflater = activity.getLayoutInflater();
        this.activity = (MainActivity) activity;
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

    /**
     * The item id is the merchant id, which click handlers use to look up the merchant.
     */
    @Override
    public final long getItemId(int i) {
        return (long) merchants[i].merchantId;
    }


    @Override
    public final View getView(int i, View view, ViewGroup viewgroup) {
        MerchantViewHolder merchantviewholder;
        // Each row is inflated once, and its holder is stored as the view tag for later reuse.
        if (view == null) {
            View inflatedView = inflater.inflate(R.layout.item_merchant, null);
            merchantviewholder = new MerchantViewHolder(this, (byte) 0);
            holders.add(merchantviewholder);
            view = inflatedView;
            merchantviewholder.newText = (TextView) view.findViewById(R.id.txtNew);
            merchantviewholder.offersText = (TextView) view.findViewById(R.id.txtTotal);
            merchantviewholder.vouchersText = (TextView) view.findViewById(R.id.txtVouchers);
            // The vouchers cell has its own listener, and its tag (set below) carries the merchant
            // id.
            merchantviewholder.vouchersText.setOnClickListener(clickListener);
            merchantviewholder.pointsText = (TextView) view.findViewById(R.id.txtPoints);
            merchantviewholder.logo = (net.belmelix.ui.BelmelixURLImageView)view.findViewById(R.id.logo);
            view.setTag(merchantviewholder);
        } else {
            merchantviewholder = (MerchantViewHolder) view.getTag();
        }
        MerchantOffers merchantoffers = merchants[i];
        if (merchantoffers != null) {
            // Counts offers in the activity's selected categories. A count of 0 leaves the cell
            // empty, as on a new row.
            int k = merchantoffers.filterOffers( activity.categoryIds).size();
            if (k > 0) {
                merchantviewholder.offersText.setText(
                        Html.fromHtml(String.format("<font color=\"#1d2029\"><b><big>%d</big></b></font><br/><font color=\"#6c6f78\">offers</font>", k)));
            } else {
                merchantviewholder.offersText.setText(null);
            }
            int j = merchantoffers.countAvailable();
            merchantviewholder.vouchersText.setText(
                    Html.fromHtml(String.format("<font color=\"#1d2029\"><b><big>%d</big></b></font><br/><font color=\"#6c6f78\">vouchers</font>", j)));
            merchantviewholder.vouchersText.setTag(merchantoffers.merchantId);
            int l = merchantoffers.countUnseen();
            // 8 is View.GONE and 0 is View.VISIBLE.
            merchantviewholder.newText.setVisibility(l <= 0 ? 8 : 0);
            if (l > 0) {
                merchantviewholder.newText.setText(
                        Html.fromHtml(String.format("<b><big>%d</big></b><br/>new", l)));
            }
            merchantviewholder.pointsText.setText(
                    Html.fromHtml(String.format("<font color=\"#1d2029\"><b><big>%d</big></b></font><br/><font color=\"#6c6f78\">tokens</font>", merchantoffers.totalCount)));
            merchantviewholder.pointsText.setTag(merchantoffers.merchantId);
            // The logo tag holds the merchant id of the last image requested for it. The image
            // reloads only when the row now shows a different merchant.
            Integer integer = (Integer)merchantviewholder.logo.getTag();
            if (integer == null || integer != merchantoffers.merchantId) {
                merchantviewholder.logo.reset();
                merchantviewholder.logo.setImageBitmap(null);
                ImageLoader.showStoreJobs(merchantviewholder.logo, merchantoffers.merchantId, true, (byte) 1);
            }
        }
        return view;

    }

    private LayoutInflater inflater;
    private View.OnClickListener clickListener;
    MainActivity activity;
    private MerchantOffers merchants[];
}
