/*
 * Binds offers to recycled list rows, showing each offer's logo, a claimed or tokens label, and a
 * new badge. The offers are either a merchant's unfiltered offers or a category's offers from
 * MainActivity. Each row's views live in a ViewHolder kept in the row's tag and also in holders. A
 * tap on a logo reaches the supplied item click listener with the row position read back from the
 * logo's tag.
 */
package net.belmelix;

import android.app.Activity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.belmelix.ui.BelmelixURLImageView;

public final class OfferListAdapter extends BaseAdapter implements View.OnClickListener {

	List<ViewHolder> holders = new ArrayList<ViewHolder>();
	AdapterView.OnItemClickListener itemClickListener;
	private final List<Offer> offers;
	private LayoutInflater inflater;
	
	/**
	 * merchantId is a merchant id when isStore is true, otherwise a category id. The getMerchant
	 * result is used directly, so that merchant must exist.
	 */
	public OfferListAdapter(final Activity context, int merchantId, final AdapterView.OnItemClickListener itemClickListener, boolean isStore) {
		super();
		this.inflater = context.getLayoutInflater();
		this.itemClickListener = itemClickListener;
		
		if (isStore) {
			this.offers = MerchantStore.getInstance().getMerchant(merchantId).filterOffers(null);
		} else {
			this.offers = ((MainActivity)context).getOffersForCategory(merchantId);
		}
		
	}


	@Override
	public int getCount() {
		return offers.size();
	}


	@Override
	public Object getItem(int position) {
		// Always null; the click path hands over positions, not items.
		return null;
	}


	@Override
	public long getItemId(int position) {
		return position;
	}


	@Override
	public View getView(int position, View holderView, ViewGroup parent) {
		ViewHolder holder;
		// A new row is inflated and given a holder and the logo listener once; a recycled row
		// reuses its tagged holder.
		if (holderView == null) {
			holderView = inflater.inflate(R.layout.list_item_offer, null);
			holderView.setTag(holder = new ViewHolder(this));
			holders.add(holder);
			holder.logo = (ImageView) holderView.findViewById(R.id.logo);
			holder.infoText = (TextView) holderView.findViewById(R.id.txtInfo);
			holder.newBadge = (TextView) holderView.findViewById(R.id.txtNew);
			holder.logo.setOnClickListener(this);
		} else {
			holder = (ViewHolder) holderView.getTag();
		}
			
		
		((BelmelixURLImageView)holder.logo).reset();
		// Cleared so that a tap on the logo of a row without an offer is ignored.
		holder.logo.setTag(null);
		Offer offer = offers.get(position);
		if (offer != null) {
			ImageLoader.showOffer(holder.logo, offer, (byte) 2);
			// Stored as an Integer, which onClick unboxes back into the position.
			holder.logo.setTag(position);
			
			// Info text
			String infoText = null;
			// A voucher takes precedence over points. An offer with a voucher and 50 points shows
			// "offer claimed", without a voucher it shows "50 tokens", and with 0 points the label
			// is hidden.
			if (offer.getVoucher() != null) {
				infoText = "<b><big>offer</big></b><br/>claimed";
			} else if (offer.points > 0) {
				infoText = "<b><big>"+offer.points+"</big></b><br/>tokens";
			}
			// Selected state marks offers whose voucherTime is nonzero.
			holder.infoText.setSelected(offer.voucherTime != 0);
			holder.infoText.setVisibility(infoText == null ? View.GONE : View.VISIBLE);
			holder.infoText.setText(infoText == null ? null : Html.fromHtml(infoText));
			
			// Show new text
			holder.newBadge.setVisibility(offer.flagged ? View.GONE : View.VISIBLE);
			// Offers with flagged false get both the badge and the mask; OffersFragment.showOffer
			// sets flagged once an offer is shown.
			holderView.findViewById(R.id.offerMask).setVisibility(offer.flagged ? View.GONE : View.VISIBLE);
			if (!offer.flagged) {
				holder.newBadge.setText(Html.fromHtml("<b><big>new</big></b><br/>offer"));
			}
		}
		
		return holderView;
	}
	
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.logo:
			Object indexObj = v.getTag();
			if (indexObj != null) {
				int index = (Integer) indexObj;
				// The parent is null and the id 0, so the listener can use only the position.
				itemClickListener.onItemClick(null, v, index, 0);
			}
			break;
		}
	}


}
