/*
 * Holds one offer row's views so OfferListAdapter can rebind recycled rows without looking them up
 * again.
 */
package net.belmelix;

import android.widget.ImageView;
import android.widget.TextView;

final class ViewHolder {
	ImageView logo;
	TextView infoText;
	TextView newBadge;
	final OfferListAdapter adapter;
	
	ViewHolder(OfferListAdapter adapter) {
		this.adapter = adapter;
	}
}
