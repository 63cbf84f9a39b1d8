/*
 * Builds the drawer menu rows from the drawer_item_names string array and pairs each position with
 * the icon at the same index of iconIds. A position whose icon is 0 is a header: it uses the
 * header layout, has view type 0 and is disabled. The other rows get an icon and can be clicked.
 * Each row's tag carries its icon id.
 */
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
     * Parallel to titles by position; only index 0 holds 0, so only the first row is a header. The
     * string array must not be longer than these ten entries, since every position indexes this
     * array.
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

    /**
     * No item object is kept; the position and the row tag are the only row data.
     */
    public final Object getItem(int position) {
        return null;
    }

    public final long getItemId(int position) {
        return position;
    }

    public final int getItemViewType(int position) {
        return iconIds[position] == 0 ? 0 : 1;
    }

    public final View getView(int position, View convertView, ViewGroup parent) {
        int viewType = getItemViewType(position);
        View row = convertView;
        if (convertView == null) {
            row = LayoutInflater.from(context).inflate(viewType != 0 ? R.layout.drawer_item : R.layout.drawer_header_item, null);
        }
        String title;
        // The first row's title comes from this literal, not from titles[0].
        if (position > 0) {
            title = titles[position];
        } else {
            title = "User Menu";

        }
        ((TextView)row.findViewById(android.R.id.text1)).setText(title);
        if (1 == viewType) {
            ((ImageView)row.findViewById(R.id.logo)).setImageResource(iconIds[position]);

        }
        // The tag is the icon resource id, or 0 for the header row.
        row.setTag(Integer.valueOf(iconIds[position]));
        return row;
    }

    /**
     * Matches the two values getItemViewType returns, so a recycled view always has the layout its
     * position needs.
     */
    public final int getViewTypeCount() {
        return 2;
    }

    public final boolean isEnabled(int position) {
        return iconIds[position] != 0;
    }

}
