/*
 * Caches the views of one merchant row so that MerchantAdapter.getView looks them up only once per
 * inflated row; the byte constructor only forwards to the private one.
 */
package net.belmelix;

import android.widget.TextView;

import net.belmelix.ui.BelmelixURLImageView;

final class MerchantViewHolder {


    TextView offersText;
    TextView newText;
    TextView vouchersText;
    TextView pointsText;
    BelmelixURLImageView logo;
    private MerchantViewHolder(MerchantAdapter adapter) {
        this.adapter = adapter;
    }

    MerchantViewHolder(MerchantAdapter adapter, byte unused) {
        this( adapter);
    }

    final MerchantAdapter adapter;
}
