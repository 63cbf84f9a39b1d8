package net.belmelix;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

public final class DrawerAdapter extends BaseAdapter {
    /**
     * One entry per drawer title, by index. An icon id of 0 marks a header row, which uses the
     * header layout, shows no icon and is disabled. There must be at least as many entries as
     * titles.
     */
    private int iconIds[] = {
            0, R.drawable.ic_home, R.drawable.ic_favorites, R.drawable.ic_notifications, R.drawable.ic_stats, R.drawable.ic_myaccount, R.drawable.ic_settings, R.drawable.ic_help, android.R.drawable.ic_menu_info_details, R.drawable.ic_exit
    };
    private Context context;
    private String titles[];

    public DrawerAdapter( Context context) {
        this.context = context;
        titles = context.getResources().getStringArray(R.array.drawer_item_names);
    }

    public final boolean areAllItemsEnabled() {
        return false;
    }

    public final int getCount() {
        return titles.length;
    }

    public final Object getItem(int i) {
        return null;
    }

    public final long getItemId(int i) {
        return (long) i;
    }

    /**
     * Returns 0 for header rows and 1 for icon rows. getViewTypeCount returns 2 to match, so a
     * recycled view always has the layout its row type expects.
     */
    public final int getItemViewType(int i) {
        byte byte0;
        if (iconIds[i] == 0) {
            byte0 = 0;

        } else {
            byte0 = 1;

        }
        return byte0;
    }

    public final View getView(int i, View view, ViewGroup viewgroup) {
        int j = getItemViewType(i);
        View holder = view;
        if (view == null) {
            LayoutInflater layoutinflater = LayoutInflater.from(context);
            holder = layoutinflater.inflate(j != 0 ? R.layout.drawer_item : R.layout.drawer_header_item, null);
        }
        String s;
        // Row 0 always shows "User Menu" instead of its string from the array.
        if (i > 0) {
            s = titles[i];
        } else {
            s = "User Menu";

        }
        ((TextView)holder.findViewById(android.R.id.text1)).setText(s);
        if (1 == j) {
            ((ImageView)holder.findViewById(R.id.logo)).setImageResource(iconIds[i]);

        }
        // The tag is the row's icon resource id, which is 0 for header rows.
        holder.setTag(Integer.valueOf(iconIds[i]));
        return holder;
    }

    public final int getViewTypeCount() {
        return 2;
    }

    public final boolean isEnabled(int i) {
        return iconIds[i] != 0;
    }

}
