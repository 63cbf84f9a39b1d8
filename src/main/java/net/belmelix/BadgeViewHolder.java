/*
 * Holds the text and image views of one badge cell, together with the adapter passed in when it
 * was made.
 */
package net.belmelix;

import android.widget.TextView;

import net.belmelix.ui.BelmelixURLImageView;

final class BadgeViewHolder
{
  final BadgeListAdapter adapter;
  TextView textView;
  BelmelixURLImageView imageView;

  BadgeViewHolder(BadgeListAdapter adapter)
  {
    this.adapter = adapter;
  }
}
