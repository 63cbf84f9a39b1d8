/*
 * Opens fragment 3 for a merchant when its vouchers cell is tapped, reading the merchant id from
 * the tag that MerchantAdapter set on that cell; clicks on other views are ignored.
 */
package net.belmelix;

import android.view.View;

final class VouchersClickListener implements View.OnClickListener {
    final MerchantAdapter adapter;

    VouchersClickListener(MerchantAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void onClick(View view) {
        switch (view.getId()) {
            default:
                return;

            case R.id.txtVouchers:
                MainActivity activity = adapter.activity;
                int merchantId = (Integer) view.getTag();
                MerchantOffers merchant = MerchantStore.getInstance().getMerchant(merchantId);
                // Nothing opens when the merchant has no available vouchers.
                if ( merchant.hasAvailable()) {
                    activity.showFragment(3, merchantId, 0);
                }
                break;
        }
    }
}
