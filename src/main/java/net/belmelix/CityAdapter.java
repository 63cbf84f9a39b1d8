/*
 * Feeds the city picker dialog with one text row per entry of MerchantStore.cities, in array
 * order. The row id is the position itself, so the selection listener can index cities by the
 * picked row. MerchantsFragment opens the picker only when getCityCount() is above 0.
 */
package net.belmelix;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

public final class CityAdapter extends BaseAdapter {

    public CityAdapter( MerchantStore store) {
        this.store = store;
    }

    @Override
    public final int getCount() {
        return store.cities.length;
    }

    @Override
    public final Object getItem(int position) {
        return store.cities[position];
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view comes from the same one-view layout, so only its text is rewritten.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.city_spinner_item, null);
        }
        TextView textView = (TextView) convertView;
        textView.setText(store.cities[position].name);
        return textView;
    }

    final MerchantStore store;
}
