/*
 * Feeds the shared CategoryStore categories into a multiple-choice list, with one checkable row
 * per category showing its name. The array is captured once in the constructor, so an existing
 * adapter never sees a replacement array assigned to the store later. Item ids are the category
 * ids, and the adapter reports them as stable.
 */
package net.belmelix;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

public final class CategoryAdapter extends BaseAdapter
{
  private final Category[] categories;
  private final Context context;

  public CategoryAdapter(Context context)
  {
    this.context = context;
    // The store's array must be filled before this adapter is built; if it is still null, getCount
    // throws NullPointerException.
    this.categories = CategoryStore.getInstance().categories;
  }

  public final boolean areAllItemsEnabled()
  {
    return true;
  }

  public final int getCount()
  {
    return categories.length;
  }

  public final Object getItem(int position)
  {
    // Returns null for every row, so callers must use getItemId to learn which category was
    // chosen.
    return null;
  }

  public final long getItemId(int position)
  {
    return categories[position].categoryId;
  }

  public final int getItemViewType(int position)
  {
    return 0;
  }

  public final View getView(int position, View convertView, ViewGroup parent)
  {
    getItemViewType(position);
    View view = convertView;

    // A recycled row is reused as it is; only its text is replaced.
    if (view == null)
      view = LayoutInflater.from(this.context).inflate(android.R.layout.simple_list_item_multiple_choice, null);

    String categoryName = this.categories[position].categoryName;

    ((CheckedTextView)view.findViewById(android.R.id.text1)).setText(categoryName);
    return view;
  }

  public final int getViewTypeCount()
  {
    return 1;
  }

  public final boolean hasStableIds()
  {
    return true;
  }

  public final boolean isEnabled(int position)
  {
    return true;
  }
}
