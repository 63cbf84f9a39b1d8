/*
 * Compares the intent action with a fixed set of action strings and calls the matching activity
 * method, passing on extras such as offer id arrays or login text. Actions that match none are
 * ignored. Most branches use activity.service without checking it. Only the beacon branch returns
 * when the service or its registry is null.
 */
package net.belmelix;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

// Receives the background service's broadcasts and updates the activity
final class MerchantBroadcastReceiver extends BroadcastReceiver {
	final MainActivity activity;

	MerchantBroadcastReceiver(MainActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("net.belmelix.ACTION_NEW_OFFERS_FOUND".equals(action)) {
			// A fresh request carries the ids OfferStore already lists as seen, so the service can
			// tell which offers are new.
			activity.service.requestOffers(OfferStore.getInstance().getSeenIds(), false);
		}
		else if ("net.belmelix.ACTION_NEED_BLUETOOTH_ENABLED".equals(action)) {
			activity.requestBluetoothEnable();
		}
		else if ("net.belmelix.ACTION_BEACON_SCAN_RES".equals(action)) {
			// A missing id extra gives 0, and an id of 0 or below is not looked up.
			int beaconKey = intent.getIntExtra("id", 0);
			if (beaconKey > 0) {
				if (activity.service == null) {
					return;
				}
				BeaconScanner registry = activity.service.registry;
				if (registry == null) {
					return;
				}
				// An unknown key leaves state null and the broadcast ends without calling
				// onBeaconFound.
				BeaconState state = registry.beaconsByKey.get(beaconKey);
				if (state != null) {
					activity.onBeaconFound(state);
					return;
				}
			}
			// Beacons the server has just identified come as "bp" without an id.
			else if (intent.getIntArrayExtra("bp") != null) {
				// Null tells the activity there is no specific beacon state to show.
				activity.onBeaconFound(null);
			}
		}
		else if ("net.belmelix.ACTION_LOGIN_RESULT".equals(action)) {
			// Info and error are paired as they arrive; an extra that is missing becomes null.
			activity.onLoginResult(new StringPair(intent.getStringExtra("info"), intent.getStringExtra("error")));
		}
		else if ("net.belmelix.ACTION_VOUCHER".equals(action)) {
			String err = intent.getStringExtra("error");
			// An error extra means the voucher failed: show a non-cancelable alert. Without one,
			// the offer's page is refreshed.
			if (err != null) {
				(new android.app.AlertDialog.Builder(activity)).setMessage(err).setTitle("Voucher problem")
						.setNeutralButton("Ok", null).setCancelable(false)
						.setIcon(android.R.drawable.ic_dialog_alert).show();
			}
			else {
				// A missing offer extra refreshes offer 0.
				activity.refreshOfferPage(intent.getIntExtra("offer", 0));
			}
		}
		else if ("net.belmelix.ACTION_MERCHANT_OFFERS".equals(action)) {
			activity.onLocationRefresh();
		}
		else if ("net.belmelix.ACTION_HAVE_OFFERS_DATA".equals(action)) {
			// DATA goes to onMerchantOffersLoaded and BASIC_INFO to onOffersLoaded. Each gets the
			// offers int array, which is null if that extra is absent.
			activity.onMerchantOffersLoaded(intent.getIntArrayExtra("offers"));
		}
		else if ("net.belmelix.ACTION_HAVE_OFFERS_BASIC_INFO".equals(action)) {
			activity.onOffersLoaded(intent.getIntArrayExtra("offers"));
		}
		else if ("net.belmelix.ACTION_USER_BADGES".equals(action)) {
			activity.updateBadges();
		}
		else if ("net.belmelix.ACTION_USER_INFO".equals(action)) {
			// Nothing is updated while the account fragment does not exist.
			AccountFragment frag = activity.accountFragment;
			if (frag != null) {
				UserInfo account = AppState.userInfo;
				// Each counter becomes a large white number over a grey caption. Mind the pairing:
				// badgeCount fills the offers label, offerCount vouchers, loginCount tokens and
				// visitCount badges.
				View view = frag.J;
				((TextView)view.findViewById(R.id.txtTotalOffers))
					.setText(Html.fromHtml(String.format("<font color=\"#ffffff\"><b><big>%d</big></b></font><br/><font color=\"#cccccc\">offers</font>", new Object[] {
						Integer.valueOf(account.badgeCount)
					})));
				((TextView)view.findViewById(R.id.txtTotalVouchers))
					.setText(Html.fromHtml(String.format("<font color=\"#ffffff\"><b><big>%d</big></b></font><br/><font color=\"#cccccc\">vouchers</font>", new Object[] {
						Integer.valueOf(account.offerCount)
					})));
				((TextView)view.findViewById(R.id.txtTotalPoints))
					.setText(Html.fromHtml(String.format("<font color=\"#ffffff\"><b><big>%d</big></b></font><br/><font color=\"#cccccc\">tokens</font>", new Object[] {
						Integer.valueOf(account.loginCount)
					})));
				((TextView)view.findViewById(R.id.txtTotalBadges))
					.setText(Html.fromHtml(String.format("<font color=\"#ffffff\"><b><big>%d</big></b></font><br/><font color=\"#cccccc\">badges</font>", new Object[] {
						Integer.valueOf(account.visitCount)
					})));
				// Without a name the username label keeps its earlier text; the email is always
				// written into the joined label.
				if (account.name != null) {
					((TextView)view.findViewById(R.id.txtUsername)).setText(account.name);
				}
				((TextView)view.findViewById(R.id.txtJoined)).setText(account.email);
				// The gender spinner and birthday button are enabled here, after user info has
				// arrived. The stored gender value is used directly as the spinner position, so it
				// must be a valid index.
				Spinner spnGender = ((Spinner)view.findViewById(R.id.spinnerGender));
				spnGender.setEnabled(true);
				spnGender.setSelection(account.gender);
				Button btnBirthday = (Button)view.findViewById(R.id.btnSetBirthday);
				btnBirthday.setEnabled(true);
				frag.updateBirthdayLabel();
			}
		}
		else if ("net.belmelix.ACTION_HAVE_CITIES".equals(action)) {
			activity.updateCities();
		}
		else if ("net.belmelix.ACTION_HAVE_CATEGORIES".equals(action)) {
			activity.updateCategorySelection();
		}
		else if ("net.belmelix.ACTION_HAVE_MAP_STORES".equals(action)) {
			// The whole intent is passed on, so the store extras are read in handleIntent.
			activity.handleIntent(intent);
		}
		else if ("net.belmelix.ACTION_HAVE_NEW_POINTS".equals(action))
		{
			// New points refresh only the home fragment, and only while it exists.
			if (activity.homeFragment != null) {
				activity.refreshHomeFragment();
			}
		}
	}
}
