/*
 * Shows one merchant's offers as a list below a header that holds the logo and counters for
 * offers, vouchers, new offers and tokens. b reads the merchant id and show-all flag from the
 * arguments. a inflates the header and adds it to the list. g installs the adapter and fills the
 * header from MerchantStore. k resets each row's image view and drops the adapter. A logo tap
 * opens the merchant's map, and a row tap hands the offer's index to showFragment.
 */
package net.belmelix;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import net.belmelix.ui.BelmelixURLImageView;

// fragment to show merchant details
public class MerchantDetailsFragment extends android.support.v4.app.aw implements View.OnClickListener,
	AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
	public MerchantDetailsFragment() {
		adapter = null;
		merchantId = 0;
		showAll = false;
		headerView = null;
	}
	@Override
	public final void a(View view, Bundle bundle) {
		super.a(view, bundle);
		new StringBuilder("MerchantDetails::onViewCreated; savedInstanceState: ").append(bundle != null);
		ListAdapter currentAdapter = aa;
		// An adapter attached earlier is removed so the header is added while the list has none,
		// and it is attached again at the end.
		if (currentAdapter != null) {
			// detach current adapter from view
			a((ListAdapter)null);
		}

		super.q();
		ListView merchantList = ab;
		merchantList.setDivider(null);

		final LayoutInflater inflater = LayoutInflater.from(u);
		headerView = inflater.inflate(R.layout.merchant_header, null);
		// The header takes list position 0, so offer positions reported to row clicks start at 1.
		merchantList.addHeaderView(headerView, null, false);
		merchantList.setOnItemClickListener(this);
		// Logo taps go to onClick, which opens the merchant map.
		headerView.findViewById(R.id.logo).setOnClickListener(this);
		if (currentAdapter != null) {
			a(currentAdapter);
		}
	}
	@Override
	public final void b(Bundle bundle) {
		super.b(bundle);
		Bundle args = i;
		// A missing m argument gives merchant id 0, which MerchantStore is then asked for in g.
		merchantId = args.getInt("m", 0);
		showAll = args.getBoolean("show_all");
	}

	@Override
	public final void g() {
		super.g();
		// A new adapter is built on every call. It is installed when none exists or the row count
		// changed; with an equal count the current one is kept.
		OfferListAdapter offerList = new OfferListAdapter(u, merchantId, this, showAll);
		if (adapter == null || offerList.getCount() != adapter.getCount()) {
			adapter = null;
			if (adapter == null) {
				adapter = offerList;
				a(offerList);
			}
			else {
				adapter.notifyDataSetChanged();
			}
		}
		MerchantOffers merchant = MerchantStore.getInstance().getMerchant(merchantId);
		// An unknown merchant leaves the header as it was.
		if (merchant != null) {
			View view = headerView.findViewById(net.belmelix.R.id.logo);
			ImageLoader.showStoreJobs((ImageView)view, merchant.merchantId, false, (byte)5);
			// 1) number of offers
			view = headerView.findViewById(net.belmelix.R.id.txtTotal);
			int offerCount = merchant.getOfferCount();
			// With no offers the offers label keeps whatever text it had.
			if (offerCount > 0) {
				((TextView)view)
					.setText(Html.fromHtml(String.format("<font color=\"#ffffff\"><b><big>%d</big></b></font><br/><font color=\"#cccccc\">offers</font>", new Object[] {
						Integer.valueOf(offerCount)
					})));
			}
			// 2) number of vouchers available
			view = headerView.findViewById(net.belmelix.R.id.txtVouchers);
			((TextView)view)
				.setText(Html.fromHtml(String.format("<font color=\"#ffffff\"><b><big>%d</big></b></font><br/><font color=\"#cccccc\">vouchers</font>", new Object[] {
					Integer.valueOf(merchant.countAvailable())
				})));
			// The merchant id is set as the tag on both the voucher and the token labels.
			view.setTag(Integer.valueOf(merchant.merchantId));
			// 3) number of new offers
			int newOffersCount = merchant.countUnseen();
			view = headerView.findViewById(net.belmelix.R.id.txtNew);
			// The label is hidden when no offer is new.
			view.setVisibility(newOffersCount <= 0 ? View.GONE : View.VISIBLE);
			if (newOffersCount > 0) {
				((TextView)view).setText(Html.fromHtml(String.format("<b>%d</b><br/>new", new Object[] {
					Integer.valueOf(newOffersCount)
				})));
			}
			// 4) merchant tokens
			view = headerView.findViewById(net.belmelix.R.id.txtPoints);
			((TextView)view)
				.setText(Html.fromHtml(String.format("<font color=\"#ffffff\"><b><big>%d</big></b></font><br/><font color=\"#cccccc\">tokens</font>", new Object[] {
					Integer.valueOf(merchant.totalCount)
				})));
			view.setTag(Integer.valueOf(merchant.merchantId));
		}
	}

	@Override
	public final void k() {
		// The list is emptied first, then every row's image view is reset before the adapter is
		// dropped.
		a((ListAdapter)null);
		if (adapter != null) {
			// Every row's logo is cast to BelmelixURLImageView, so each row layout must use that
			// view.
			for (ViewHolder holder : adapter.holders)
			{
				((BelmelixURLImageView)holder.logo).reset();
			}
			adapter = null;
		}
		super.k();
	}

	@Override
	public void onClick(View v) {
		((MainActivity)u).showMapFragment(merchantId);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		// A row tap's pos includes the header, so the first offer arrives as 1; the logo tap
		// (no adapter view) passes the offer's index.
		if (parent != null) {
			pos -= ((ListView) parent).getHeaderViewsCount();
		}
		// Nothing opens when the merchant is unknown or has no offers. showAll picks screen 5
		// instead of 1.
		MerchantOffers merchant = MerchantStore.getInstance().getMerchant(merchantId);
		if (merchant != null && merchant.getOfferCount() > 0) {
			((MainActivity)u).showFragment(showAll ? 5 : 1, merchant.merchantId, pos);
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// make no use of long press events
		return false;
	}
	/**
	 * Inflated in a and read in g without a check, so a must run before g.
	 */
	private View headerView;
	/**
	 * The installed list adapter; null until g runs and again after k.
	 */
	private OfferListAdapter adapter;
	private int merchantId;
	private boolean showAll;
}
