package net.belmelix;

import android.view.View;

final class VouchersClickListener implements View.OnClickListener {
    final MerchantAdapter adapter;

    VouchersClickListener(MerchantAdapter merchantadapter) {
        adapter = merchantadapter;
    }

    /**
     * Handles only vouchers-cell clicks. The tag gives the merchant id, and the vouchers screen
     * opens only if that merchant has an available voucher.
     */
    @Override
    public final void onClick(View view) {
        switch (view.getId()) {
            default:
                return;

            case R.id.txtVouchers:
                MainActivity activity = adapter.activity;
                int i = (Integer) view.getTag();
                // The merchant must be in the store, since the result is dereferenced without a
                // check.
                MerchantOffers merchantoffers = MerchantStore.getInstance().getMerchant(i);
                if ( merchantoffers.hasAvailable()) {
                    activity.showFragment(3, i, 0);
                }
                break;
        }
    }
}
