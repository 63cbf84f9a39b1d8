/*
 * Caches the logo and unseen-count views of one near-merchant cell; the byte constructor only
 * forwards to the private one.
 */
package net.belmelix;

import android.widget.TextView;

import net.belmelix.ui.BelmelixURLImageView;

final class NearMerchantViewHolder {

    TextView newText;
    BelmelixURLImageView logo;
    private NearMerchantViewHolder(NearMerchantAdapter adapter) {
        this.adapter = adapter;
    }

    NearMerchantViewHolder(NearMerchantAdapter adapter, byte unused) {
        this( adapter);
    }

    final NearMerchantAdapter adapter;
}
