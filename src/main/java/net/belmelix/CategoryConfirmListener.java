package net.belmelix;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.util.SparseBooleanArray;

final class CategoryConfirmListener implements DialogInterface.OnClickListener {
    final MerchantsFragment fragment;

    CategoryConfirmListener(MerchantsFragment merchantsfragment) {
        fragment = merchantsfragment;
    }

    public final void onClick(DialogInterface dialoginterface, int i) {
        int i1 = 0;
        int ai[] = null;
        int j = fragment.categoryList.getCheckedItemCount();
        // Positions stay null when nothing is checked.
        if (j > 0) {
            ai = new int[j];
            SparseBooleanArray sparsebooleanarray = fragment.categoryList.getCheckedItemPositions();
            int j1 = 0;
            // The sparse array can also hold unchecked entries with a false value. Only true
            // values are copied, and there are exactly j of them.
            for (int k1 = 0; k1 < sparsebooleanarray.size(); k1++) {
                if (sparsebooleanarray.valueAt(k1)) {
                    ai[j1] = sparsebooleanarray.keyAt(k1);
                    j1++;
                }
            }

        }
        // Ids drive offer filtering, while positions only restore the checks the next time the
        // dialog opens.
        long al[] = fragment.categoryList.getCheckedItemIds();
        MainActivity mainactivity = fragment.activity;
        mainactivity.categoryIds = al;
        mainactivity.categoryPositions = ai;
        mainactivity.refreshHomeFragment();
        SharedPreferences sharedpreferences = ((MainApp)mainactivity.getApplication()).getSettings();
        android.content.SharedPreferences.Editor editor = sharedpreferences.edit();
        // Saved as comma-separated ids with a trailing comma, e.g. ids 3 and 7 give "3,7,".
        StringBuilder stringbuilder = new StringBuilder();
        for (int l1 = i1; l1 < mainactivity.categoryIds.length; l1++) {
            stringbuilder.append(mainactivity.categoryIds[l1]).append(",");
        }
        editor.putString("categories", stringbuilder.toString());
        editor.apply();
    }
}
