package net.belmelix;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

/**
 * Merchant list for the chosen city, with pull-to-refresh, city and category pickers, and a
 * long-press menu for filtered or all collected offers.
 */
public final class MerchantsFragment extends Fragment
        implements android.content.DialogInterface.OnClickListener, SwipeRefreshLayout.OnRefreshListener, android.widget.AdapterView.OnItemClickListener, android.widget.AdapterView.OnItemLongClickListener {

    MainActivity activity = null;

    public MerchantsFragment() {
        adapter = null;
        selectedStore = 0;
        categoryList = null;
    }

    @Override
    public final View onCreateView(LayoutInflater layoutinflater, ViewGroup viewgroup, Bundle bundle) {
        // Cached activity reference. onViewCreated and all click handlers rely on it being set
        // here first.
        activity = (MainActivity)u;
        d();
        return layoutinflater.inflate(R.layout.merchants, viewgroup, false);
    }

    public final void a(Menu menu) {
        super.a(menu);
        // Changing the city needs a loaded city list, and selecting categories needs loaded
        // categories.
        menu.findItem(R.id.action_change_city).setEnabled(MerchantStore.getInstance().getCityCount() > 0);
        menu.findItem(R.id.action_select_categories).setEnabled(CategoryStore.getInstance().categories != null);
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater menuinflater) {
        menuinflater.inflate(R.menu.frag_merchants, menu);
        super.onCreateOptionsMenu(menu, menuinflater);
    }

    @Override
    public final void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        SwipeRefreshLayout swiperefreshlayout = (SwipeRefreshLayout)view.findViewById(R.id.swipeLayout);
        swiperefreshlayout.setColorScheme(R.color.swipe_refresh_1, R.color.swipe_refresh_2, R.color.swipe_refresh_3, R.color.swipe_refresh_4);
        swiperefreshlayout.setOnRefreshListener(this);
        ListView listview = (ListView)view.findViewById(R.id.listStores);
        listview.setOnItemClickListener(this);
        listview.setOnItemLongClickListener(this);
        // Registers this fragment with the activity as slot 1. j clears it again.
        activity.setFragment(1, this);
        // A city id of 0 or less means no city has been chosen yet, so the list loads only after a
        // city id is set.
        if (activity.cityId <= 0) {
            showCityPicker();
        } else {
            loadMerchantList();
        }
        MainActivity mainactivity = activity;
        SharedPreferences sharedpreferences = PreferenceManager.getDefaultSharedPreferences(mainactivity);
        // This dialog keeps appearing on each view creation until "confirmed_hq_pics" is true in
        // the default preferences.
        if (!sharedpreferences.getBoolean("confirmed_hq_pics", false)) {
            (new android.app.AlertDialog.Builder(mainactivity)).setTitle("Belmelix setup").setIcon(android.R.drawable.ic_menu_gallery).setMessage("Download high-quality pictures when not on WiFi?\n\nYou can always enable this in the Settings panel.").setPositiveButton("Enable", new HqPicsEnableListener(mainactivity, sharedpreferences)).setNegativeButton("Only on WiFi", new HqPicsDeclineListener(mainactivity, sharedpreferences)).show();
        }
    }

    public final boolean a(MenuItem menuitem) {
        switch (menuitem.getItemId()) {
            case R.id.action_change_city:
                showCityPicker();
                break;

            case R.id.action_select_categories:
                CategoryAdapter categoryadapter = new CategoryAdapter(u);
                AlertDialog alertdialog = (new android.app.AlertDialog.Builder(u)).setTitle("Select categories").setNegativeButton("Cancel", null).setCancelable(true).setIcon(R.drawable.ic_launcher).setAdapter(categoryadapter, null).setPositiveButton("Ok", new CategoryConfirmListener(this)).create();
                // Kept in a field so CategoryConfirmListener can read the checked items after Ok
                // is pressed.
                categoryList = alertdialog.getListView();
                categoryList.setItemsCanFocus(false);
                // 2 is ListView.CHOICE_MODE_MULTIPLE.
                categoryList.setChoiceMode(2);
                alertdialog.show();
                // The earlier selection is restored by list position, not by id, so it depends on
                // the category order staying the same.
                int ai[] = ((MainActivity) u).categoryPositions;
                if (ai != null) {
                    int i = ai.length;
                    for (int j = 0; j < i; j++) {
                        categoryList.setItemChecked(ai[j], true);
                    }

                }
                break;

        }
        return super.a(menuitem);
    }

    public final void setRefreshing2(boolean flag) {
        ((SwipeRefreshLayout)J.findViewById(R.id.swipeLayout)).setRefreshing(flag);
    }

    @Override
    public final void onRefresh() {
        // Without a city there is nothing to refresh, so the spinner is stopped at once. With a
        // city, it is left running after the request.
        boolean success = false;
        MainActivity mainactivity = activity;
        if (mainactivity.cityId > 0) {
            mainactivity.service.requestCityOffers(mainactivity.cityId);
            success = true;

        }
        if (!success) {
            setRefreshing2(false);
        }
    }

    /**
     * Unregisters slot 1 and resets every logo view the adapter created before dropping the
     * adapter.
     */
    public final void j() {
        activity.setFragment(1, null);
        if (adapter != null) {
            for (MerchantViewHolder holder : adapter.holders) {
                holder.logo.reset();
            }
            adapter = null;
        }
        super.j();
    }

    /**
     * Answers the long-press menu for selectedStore: 0 shows filtered offers, 1 shows all
     * collected offers.
     */
    public final void onClick(DialogInterface dialoginterface, int i) {
        switch (i) {
            case 0:
                activity.showOffersList(selectedStore, false);
                break;

            case 1:
                activity.showOffersList(selectedStore, true);
                break;
        }
    }

    /**
     * l is the adapter item id, which is the merchant id.
     */
    public final void onItemClick(AdapterView adapterview, View view, int i, long l) {
        activity.showOffersList((int) l, false);
    }

    @Override
    public final boolean onItemLongClick(AdapterView adapterview, View view, int i, long l) {
        // Saved because the chosen menu option arrives later, in onClick.
        selectedStore = (int) l;
        (new android.app.AlertDialog.Builder(u)).setTitle(MerchantStore.getInstance().getMerchant((int)l).name).setItems(new String[]{"Show filtered offers", "Show all collected offers"}, this).create().show();
        return true;
    }

    public final void showCityPicker() {
        // Does nothing until cities are loaded, which also stops CityAdapter from reading a null
        // array.
        if (MerchantStore.getInstance().getCityCount() > 0) {
            MerchantStore merchantstore = MerchantStore.getInstance();
            CityAdapter cityadapter = new CityAdapter(merchantstore);
            android.app.AlertDialog.Builder builder = (new android.app.AlertDialog.Builder(u)).setTitle("Choose city").setNegativeButton("Cancel", null).setCancelable(true).setIcon(R.drawable.ic_launcher);
            CitySelectListener citysellistener = new CitySelectListener(this);
            builder.setAdapter(cityadapter, citysellistener).show();
        }
    }

    /**
     * Creates a fresh adapter each time, because MerchantAdapter reads the merchant array only
     * when constructed.
     */
    public final void loadMerchantList() {
        ListView listview = (ListView)J.findViewById(R.id.listStores);
        adapter = new MerchantAdapter(u);
        listview.setAdapter(adapter);
        adapter.getCount();
    }

    private MerchantAdapter adapter;
    private int selectedStore;
    ListView categoryList;
}
