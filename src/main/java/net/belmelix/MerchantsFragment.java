/*
 * Shows the merchant list for the chosen city and hosts the dialogs that change the city, the
 * categories and how offers open. When its view is created, it registers itself with MainActivity
 * as fragment 1 and then either opens the city picker, if no city is set, or binds a
 * MerchantAdapter. Tapping a row opens that merchant's filtered offers; a long press stores the
 * merchant in selectedStore and offers two choices, which onClick maps to filtered or all offers.
 * The category dialog's list is kept in categoryList so CategoryConfirmListener can read its
 * checks after Ok.
 */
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

public final class MerchantsFragment extends Fragment
        implements android.content.DialogInterface.OnClickListener, SwipeRefreshLayout.OnRefreshListener, android.widget.AdapterView.OnItemClickListener, android.widget.AdapterView.OnItemLongClickListener {

    /**
     * Set from u in onCreateView; the handlers below read it, so they depend on the view having
     * been created.
     */
    MainActivity activity = null;

    public MerchantsFragment() {
        adapter = null;
        selectedStore = 0;
        categoryList = null;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        activity = (MainActivity)u;
        d();
        return inflater.inflate(R.layout.merchants, container, false);
    }

    public final void a(Menu menu) {
        super.a(menu);
        // Both items stay disabled until their data exists: cities in MerchantStore and categories
        // in CategoryStore.
        menu.findItem(R.id.action_change_city).setEnabled(MerchantStore.getInstance().getCityCount() > 0);
        menu.findItem(R.id.action_select_categories).setEnabled(CategoryStore.getInstance().categories != null);
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.frag_merchants, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public final void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        SwipeRefreshLayout swipeLayout = (SwipeRefreshLayout)view.findViewById(R.id.swipeLayout);
        swipeLayout.setColorScheme(R.color.swipe_refresh_1, R.color.swipe_refresh_2, R.color.swipe_refresh_3, R.color.swipe_refresh_4);
        swipeLayout.setOnRefreshListener(this);
        ListView listView = (ListView)view.findViewById(R.id.listStores);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
        activity.setFragment(1, this);
        // A city id of 0 or less means no city has been chosen yet.
        if (activity.cityId <= 0) {
            showCityPicker();
        } else {
            loadMerchantList();
        }
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        // The question is asked on each view creation while "confirmed_hq_pics" is false in the
        // default preferences; both answer listeners get the same preferences object.
        if (!prefs.getBoolean("confirmed_hq_pics", false)) {
            (new android.app.AlertDialog.Builder(activity)).setTitle("Belmelix setup").setIcon(android.R.drawable.ic_menu_gallery).setMessage("Download high-quality pictures when not on WiFi?\n\nYou can always enable this in the Settings panel.").setPositiveButton("Enable", new HqPicsEnableListener(activity, prefs)).setNegativeButton("Only on WiFi", new HqPicsDeclineListener(activity, prefs)).show();
        }
    }

    public final boolean a(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_change_city:
                showCityPicker();
                break;

            case R.id.action_select_categories:
                CategoryAdapter categoryAdapter = new CategoryAdapter(u);
                // The list has no item listener; CategoryConfirmListener reads the checks when Ok
                // is pressed.
                AlertDialog dialog = (new android.app.AlertDialog.Builder(u)).setTitle("Select categories").setNegativeButton("Cancel", null).setCancelable(true).setIcon(R.drawable.ic_launcher).setAdapter(categoryAdapter, null).setPositiveButton("Ok", new CategoryConfirmListener(this)).create();
                categoryList = dialog.getListView();
                categoryList.setItemsCanFocus(false);
                // Multiple choice mode is what makes getCheckedItemCount and
                // getCheckedItemPositions report the checks.
                categoryList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
                dialog.show();
                // Re-checks the rows saved by the last confirmed selection; null means none were
                // saved.
                int positions[] = ((MainActivity) u).categoryPositions;
                if (positions != null) {
                    for (int i = 0; i < positions.length; i++) {
                        categoryList.setItemChecked(positions[i], true);
                    }

                }
                break;

        }
        return super.a(item);
    }

    public final void setRefreshing(boolean refreshing) {
        ((SwipeRefreshLayout)J.findViewById(R.id.swipeLayout)).setRefreshing(refreshing);
    }

    @Override
    public final void onRefresh() {
        boolean success = false;
        // Offers are requested only for a chosen city. With no city the spinner is turned off at
        // once; otherwise it is left running here.
        if (activity.cityId > 0) {
            activity.service.requestCityOffers(activity.cityId);
            success = true;

        }
        if (!success) {
            setRefreshing(false);
        }
    }

    public final void j() {
        activity.setFragment(1, null);
        // The logos of all rows ever bound are reset before the adapter is dropped.
        if (adapter != null) {
            for (MerchantViewHolder holder : adapter.holders) {
                holder.logo.reset();
            }
            adapter = null;
        }
        super.j();
    }

    public final void onClick(DialogInterface dialog, int which) {
        // The indexes match the order of the long-press dialog items: 0 for filtered offers, 1 for
        // all collected offers. Other values do nothing.
        switch (which) {
            case 0:
                activity.showOffersList(selectedStore, false);
                break;

            case 1:
                activity.showOffersList(selectedStore, true);
                break;
        }
    }

    /**
     * id is the adapter item id, which is the merchant id.
     */
    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        activity.showOffersList((int) id, false);
    }

    @Override
    public final boolean onItemLongClick(AdapterView parent, View view, int position, long id) {
        // Kept for onClick, which runs after the user picks from the dialog.
        selectedStore = (int) id;
        (new android.app.AlertDialog.Builder(u)).setTitle(MerchantStore.getInstance().getMerchant((int) id).name).setItems(new String[]{"Show filtered offers", "Show all collected offers"}, this).create().show();
        return true;
    }

    public final void showCityPicker() {
        // Does nothing when the city list is empty or unset.
        if (MerchantStore.getInstance().getCityCount() > 0) {
            CityAdapter cityAdapter = new CityAdapter(MerchantStore.getInstance());
            android.app.AlertDialog.Builder builder = (new android.app.AlertDialog.Builder(u)).setTitle("Choose city").setNegativeButton("Cancel", null).setCancelable(true).setIcon(R.drawable.ic_launcher);
            builder.setAdapter(cityAdapter, new CitySelectListener(this)).show();
        }
    }

    public final void loadMerchantList() {
        // A fresh adapter snapshots the current category array, so calling this again picks up a
        // new selection.
        ListView listView = (ListView)J.findViewById(R.id.listStores);
        adapter = new MerchantAdapter(u);
        listView.setAdapter(adapter);
        adapter.getCount();
    }

    private MerchantAdapter adapter;
    private int selectedStore;
    ListView categoryList;
}
