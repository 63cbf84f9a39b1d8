/*
 * Lists the entries of AppState.badges in valueAt order, which is ascending key order for a
 * SparseArray, and reuses row views through BadgeViewHolder. AppState.badges must be assigned
 * before the list asks for its count.
 */
package net.belmelix;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import net.belmelix.ui.BelmelixURLImageView;

public final class BadgeListAdapter extends BaseAdapter
{

    public BadgeListAdapter(Activity context)
    {
        inflater = context.getLayoutInflater();
    }

    private LayoutInflater inflater;

    @Override
    public final int getCount()
    {
        return AppState.badges.size();
    }

    @Override
    public final Object getItem(int position)
    {
        return AppState.badges.valueAt(position);
    }

    @Override
    public final long getItemId(int position)
    {
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent)
    {
        BadgeViewHolder holder;
        // New rows are inflated once and keep their holder in the view tag; recycled rows fetch
        // the holder back instead of searching the layout again.
        if (convertView == null)
        {
            convertView = inflater.inflate(R.layout.item_badge, null);
            holder = new BadgeViewHolder(this);
            holder.textView = (TextView) convertView.findViewById(R.id.badgeName);
            holder.imageView = (BelmelixURLImageView) convertView.findViewById(R.id.badgeImage);
            convertView.setTag(holder);
        }
        else holder = (BadgeViewHolder) convertView.getTag();

        Reward badge = (Reward) getItem(position);
        holder.textView.setText(badge.name);
        holder.textView.setSelected(true);
        // The image view's tag is read as the id of the badge it last showed. When it equals this
        // badge's id the image is left as it is; otherwise the view is cleared and a new load
        // starts. Badges with a count of 0 request image id 0 instead of their own.
        Integer tagId = (Integer) holder.imageView.getTag();
        if (tagId == null || tagId.intValue() != badge.id)
        {
            holder.imageView.reset();
            holder.imageView.setImageBitmap(null);
            ImageLoader.showBadge(holder.imageView, (badge.count == 0 ? 0 : badge.id), (byte) 1);
        }

        return convertView;
    }

}
