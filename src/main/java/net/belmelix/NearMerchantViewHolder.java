package net.belmelix;

import android.widget.TextView;

import net.belmelix.ui.BelmelixURLImageView;

final class NearMerchantViewHolder {

    TextView newText;
    BelmelixURLImageView logo;
    private NearMerchantViewHolder(NearMerchantAdapter nearmerchantadapter) {
        adapter = nearmerchantadapter;
    }

    /**
     * The byte argument is ignored. This constructor only forwards to the private one.
     */
    NearMerchantViewHolder(NearMerchantAdapter nearmerchantadapter, byte byte1) {
        this( nearmerchantadapter);
    }

    final NearMerchantAdapter adapter;
}
