package net.belmelix;

import android.content.DialogInterface;
import android.content.SharedPreferences;

final class CitySelectListener implements DialogInterface.OnClickListener {
    final MerchantsFragment fragment;

    CitySelectListener(MerchantsFragment fragment) {
        this.fragment = fragment;
    }
    /**
     * which is the picked row; it indexes cities directly as in CityAdapter. The city is stored in
     * the activity, the settings and the store before everything is refreshed.
     */
    public final void onClick(DialogInterface dialog, int which) {
        MainActivity mainActivity = fragment.activity;
        City city = MerchantStore.getInstance().cities[which];
        mainActivity.cityId = city.id;
        SharedPreferences.Editor editor = ((MainApp)mainActivity.getApplication()).getSettings().edit();
        editor.putInt("city", city.id);
        editor.putString("city_name", city.name);
        MerchantStore.getInstance().selectedCityName = city.name;
        // apply writes the settings asynchronously. The in-memory values above are already
        // updated.
        editor.apply();
        mainActivity.refreshAll();
    }
}
