/*
 * Finishes the store welcome notification once its image loads. It restyles the builder cached
 * under id 3 with the image and the nearest beacon's texts, then posts it.
 */
package net.belmelix;

import android.graphics.Bitmap;

final class BitmapCallback implements ImageLoadListener {
	final MerchantOffers merchant;
	final StoreNotifier owner;
	
	BitmapCallback(StoreNotifier owner, MerchantOffers merchant) {
		this.owner = owner;
		this.merchant = merchant;
	}
	
	@Override
	public void onImageLoaded(ImageSource spec, Bitmap image) {
		// Null once the welcome was cancelled, for example after no beacon is nearest; nothing is
		// posted then.
		android.support.v4.app.bl builder = owner.notifications.get(3);
		if (builder != null) {
			owner.cancelNotification(1);
			
			android.support.v4.app.bj bigTextStyle = new android.support.v4.app.bj();
			
			if (image != null) {
				bigTextStyle.a = image;
			}
		    // With no custom welcome, the title falls back to the merchant's name, or a generic
		    // greeting if MerchantStore does not know the merchant.
		    String title = owner.nearest.welcomeMessage;
		    if (title == null) {
		    	MerchantOffers current = MerchantStore.getInstance().getMerchant((int) owner.nearest.merchantId);
		    	title = current != null ? "Welcome to " + current.name : "Welcome!";
		    }
		    String msg = owner.nearest.subtitle != null ? owner.nearest.subtitle : "Enjoy your stay!";
		    bigTextStyle.a(title);
		    bigTextStyle.b(msg);
		    builder.a(bigTextStyle);
			
			owner.notifier.notify(3, builder.a());
		}
	}

}
