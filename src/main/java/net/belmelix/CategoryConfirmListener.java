/*
 * Applies the category dialog's checked rows when Ok is pressed. It reads the checked positions
 * and ids from the fragment's categoryList, stores both on MainActivity, refreshes the home
 * fragment and saves the ids to the app settings. The dialog list must already have been built by
 * MerchantsFragment. That fragment later reads categoryPositions back to re-check the same rows.
 */
package net.belmelix;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.util.SparseBooleanArray;

final class CategoryConfirmListener implements DialogInterface.OnClickListener {
    final MerchantsFragment fragment;

    CategoryConfirmListener(MerchantsFragment fragment) {
        this.fragment = fragment;
    }

    public final void onClick(DialogInterface dialog, int which) {
        // Stays null when nothing is checked, so categoryPositions becomes null and no rows are
        // re-checked the next time the dialog opens.
        int positions[] = null;
        int checkedCount = fragment.categoryList.getCheckedItemCount();
        if (checkedCount > 0) {
            positions = new int[checkedCount];
            SparseBooleanArray checked = fragment.categoryList.getCheckedItemPositions();
            int next = 0;
            // The sparse array can also hold unchecked entries with a false value. Only true
            // values are copied, and there are exactly checkedCount of them.
            for (int i = 0; i < checked.size(); i++) {
                if (checked.valueAt(i)) {
                    positions[next] = checked.keyAt(i);
                    next++;
                }
            }

        }
        MainActivity mainActivity = fragment.activity;
        mainActivity.categoryIds = fragment.categoryList.getCheckedItemIds();
        mainActivity.categoryPositions = positions;
        mainActivity.refreshHomeFragment();
        SharedPreferences.Editor editor = ((MainApp)mainActivity.getApplication()).getSettings().edit();
        // Each id is followed by a comma, so ids 3 and 7 are saved as "3,7," and an empty
        // selection is saved as an empty string.
        StringBuilder ids = new StringBuilder();
        for (int i = 0; i < mainActivity.categoryIds.length; i++) {
            ids.append(mainActivity.categoryIds[i]).append(",");
        }
        editor.putString("categories", ids.toString());
        editor.apply();
    }
}
