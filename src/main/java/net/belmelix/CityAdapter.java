package net.belmelix;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * Positions index store.cities directly, and the item id is the position.
 */
public final class CityAdapter extends BaseAdapter {

    public CityAdapter( MerchantStore merchantstore) {
        store = merchantstore;
    }

    /**
     * Requires cities to be non-null. Callers open the picker only when getCityCount is above 0.
     */
    @Override
    public final int getCount() {
        return store.cities.length;
    }

    @Override
    public final Object getItem(int i) {
        return store.cities[i];
    }

    @Override
    public final long getItemId(int i) {
        return (long)i;
    }

    /**
     * Reuses recycled rows. The item layout's root must be a TextView, because it is cast
     * directly.
     */
    @Override
    public final View getView(int i, View view, ViewGroup viewgroup) {
        if (view == null) {
            view = LayoutInflater.from(viewgroup.getContext()).inflate(R.layout.city_spinner_item, null);
        }
        TextView textview = (TextView) view;
        textview.setText(store.cities[i].name);
        return textview;
    }

    final MerchantStore store;
}
