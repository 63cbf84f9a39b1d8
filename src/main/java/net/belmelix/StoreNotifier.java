/*
 * Keeps one process-wide notifier that reacts to nearest-beacon changes from RangeListener. It
 * caches notification builders by id: 3 for the store welcome, and 1, which is read back for
 * reposting. It also holds the current nearest BeaconState and whether the offer popup was already
 * shown for it. A change of merchant starts an image load whose BitmapCallback posts id 3. That
 * callback reads nearest when the load completes, so nearest is assigned before the load starts.
 */
package net.belmelix;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.util.SparseArray;

public final class StoreNotifier {
	
	private static StoreNotifier instance = null;
	
	/**
	 * Returns the single shared instance.
	 */
	public static synchronized StoreNotifier getInstance(Context context) {
		// Synchronized so concurrent first calls make one instance; only the first caller's
		// context supplies the NotificationManager.
		if (instance == null) {
			instance = new StoreNotifier(context);
		}
		return instance;
	}
	
	BeaconState nearest = null;
	final SparseArray<android.support.v4.app.bl> notifications = new SparseArray<android.support.v4.app.bl>();
    private boolean popupShown = false;
	private ImageLoadListener imageCallback = null;
	int currentMerchant = 0;
	final NotificationManager notifier;
	
	private StoreNotifier(Context context) {
		 notifier  = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	}
	
	/**
	 * Removing the builder too makes later lookups of the id return null, which BitmapCallback
	 * checks before reposting.
	 */
	final void cancelNotification(int id) {
		notifier.cancel(id);
		notifications.remove(id);
	}
	final void onNearestBeaconChanged(Context context, BeaconState newNearest) {
		
		//No closest
		if (newNearest == null) {
			// popupShown is left as is, but the next non-null beacon differs from null and resets
			// it.
			cancelNotification(3);
			nearest = newNearest;
			return;
		}
    	int merchantId = (int) newNearest.merchantId;
		// Only a getSequence() of 1 can lead to a popup.
		boolean nearestEvent = newNearest.beacon.getSequence() == 1;

    	boolean changed = false;
		// Compares objects, so a different BeaconState counts as a change even for the same
		// merchant.
		if (newNearest != nearest) {
    		changed = true;
    		popupShown = false;
    	}
		nearest = newNearest;
		
		MerchantOffers offers = merchantId > 0 ? MerchantStore.getInstance().getMerchant(merchantId) : null;
		
		String title, msg;
		android.support.v4.app.bl builder = notifications.get(3);
		// && binds tighter than ||, so the builder is rebuilt when none exists, or when the beacon
		// changed and its merchant is known. An existing builder with an unknown merchant is kept.
		if (   builder == null
			|| offers != null 
			&& changed) {
			title = nearest.welcomeMessage != null ? nearest.welcomeMessage : "Welcome to "+(offers == null ? " our store" : offers.name);
			msg = nearest.subtitle != null ? nearest.subtitle : "Enjoy your stay!";
			builder = new android.support.v4.app.bl(context)
			    .a(R.drawable.ic_notif);
			builder.g = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);
			builder = builder
			    .a(title)
			    .b(msg);
			notifications.put(3, builder);
		}
		// With merchant id 0 or an unknown merchant, the welcome, including a builder just made,
		// is cancelled and any cached id 1 is reposted.
		if (offers == null) {
			cancelNotification(3);
			android.support.v4.app.bl offerNotif = notifications.get(1);
			if (offerNotif != null) {
				notifier.notify(1, offerNotif.a());
			}
			return;
		} else {
			//Show Popup
			SharedPreferences prefs = ((MainApp)context.getApplicationContext()).getSettings();
	    	boolean popToggle = prefs.getBoolean("enable_offer_popup", false);
	    	
	    	// A popup needs the setting on (off by default), getSequence() equal to 1, and no popup yet for
	    	// this beacon.
	    	boolean shouldPopup = popToggle && nearestEvent && !popupShown;
	    	if (shouldPopup) {
	    		MerchantOffers offerList = MerchantStore.getInstance().getMerchant(merchantId);
	    		if (offerList != null && offerList.getOfferCount() > 0) {
	    			popupShown = true;
			    	Intent intent = new Intent(context, MainActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					intent.setAction("net.belmelix.ACTION_POPUP_CLOSEST_OFFER");
					intent.putExtra("m", merchantId);
					PendingIntent pendingIntent = PendingIntent.getActivity(context, 0 /* Request code */, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
					
					//Build the dialog-style notification
					android.support.v4.app.bl popupBuilder = new android.support.v4.app.bl(context);
					popupBuilder.e = pendingIntent;
					popupBuilder.B.flags |= Notification.FLAG_HIGH_PRIORITY;
					popupBuilder = popupBuilder
				        .a("Offer")
				        .b("You have an offer really close...")
				        .a(R.drawable.ic_launcher);
					 
					//Build the immediately-dismissing notification
				    notifier.notify(4, popupBuilder.a());
					notifier.cancel(4);
	    		}
	    	}
			
	    	//New merchant and welcome messages enabled
			boolean showMerchantNotif = changed && prefs.getBoolean("enable_store_welcome", true);
			// Id 3 is not posted here; it appears only when the image load completes.
			if (showMerchantNotif) {
				//Add 'contextual views' to main notification intent for store names
				Intent intent = new Intent(context, MainActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent.setAction("net.belmelix.ACTION_CLOSEST_MERCHANT");
				intent.putExtra("m", merchantId);
				PendingIntent pendingIntent = PendingIntent.getActivity(context, 0 /* Request code */, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
				builder.d = pendingIntent;
				
				ImageLoaderJob[] jobs;
				// A positive lastSeenTime goes to ImageLoader.createJob; otherwise the merchant's
				// store image jobs are requested.
				if (newNearest.lastSeenTime > 0) {
					jobs = ImageLoader.createJob(newNearest.lastSeenTime);
				} else {
					jobs = ImageLoader.showStoreJobs(null, merchantId, false, (byte) 4);
				}
				jobs[0].width = (short) ImageLoader.displayMetrics.widthPixels;
				// 192 dp in pixels: at densityDpi 480 this is 192*480/160 = 576.
				jobs[0].height = (short) (192*ImageLoader.displayMetrics.densityDpi/160);
				
				//Do image loading
				if (imageCallback == null) {
					// Created once and kept; it takes its texts from nearest at load time, not
					// from the merchant passed here.
					imageCallback = new BitmapCallback(this, offers);
				}
				ImageLoader.execute(new ImageLoadTask(imageCallback, context), jobs);
			}
		}
	}
	
}
