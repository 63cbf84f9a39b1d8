package net.belmelix;

import android.content.DialogInterface;
import android.content.SharedPreferences;

final class CitySelectListener implements DialogInterface.OnClickListener {
    final MerchantsFragment fragment;

    CitySelectListener(MerchantsFragment fragment) {
        this.fragment = fragment;
    }
    /**
     * i is the picked row, which indexes cities directly as in CityAdapter. The city is stored in
     * the activity, the settings and the store before everything is refreshed.
     */
    public final void onClick(DialogInterface dialoginterface, int i) {
        MainActivity mainactivity = fragment.activity;
        City city = MerchantStore.getInstance().cities[i];
        mainactivity.cityId = city.id;
        SharedPreferences sharedpreferences = ((MainApp)mainactivity.getApplication()).getSettings();
        android.content.SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putInt("city", city.id);
        editor.putString("city_name", city.name);
        MerchantStore.getInstance().selectedCityName = city.name;
        // apply writes the settings asynchronously. The in-memory values above are already
        // updated.
        editor.apply();
        mainactivity.refreshAll();
    }
}
