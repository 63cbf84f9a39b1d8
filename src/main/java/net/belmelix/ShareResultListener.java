package net.belmelix;

import android.os.Bundle;

import com.facebook.widget.FacebookDialog;

// Receives the result of the Facebook share dialog
final class ShareResultListener implements com.facebook.widget.c {
	final MainActivity activity;

	ShareResultListener(MainActivity mainactivity) {
		activity = mainactivity;
	}

	@Override
	public final void a(FacebookDialog.PendingCall pendingcall, Bundle bundle) {
		String postId = bundle.getString("com.facebook.platform.extra.POST_ID");
		// No request is queued when the result has no post id.
		if (postId != null) {
			BelmelixService svc = activity.service;
			// The merchant id is read when the result arrives, so it must be set before the dialog
			// returns.
			int mrchId = activity.pendingMerchantId;
			svc.client.enqueue(new PostRequest(svc.client, mrchId, postId, svc.pointsCallback), false);
		}
	}

	/**
	 * Failures are ignored and queue nothing.
	 */
	@Override
	public final void a(FacebookDialog.PendingCall pendingcall, Exception exception, Bundle bundle) {
	}
}
