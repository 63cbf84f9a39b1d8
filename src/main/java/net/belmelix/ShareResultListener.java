package net.belmelix;

import android.os.Bundle;

import com.facebook.widget.FacebookDialog;

// Receives the result of the Facebook share dialog
final class ShareResultListener implements com.facebook.widget.c {
	final MainActivity activity;

	ShareResultListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void a(FacebookDialog.PendingCall pendingCall, Bundle bundle) {
		String postId = bundle.getString("com.facebook.platform.extra.POST_ID");
		// No request is queued when the result has no post id.
		if (postId != null) {
			BelmelixService svc = activity.service;
			// The offer id is read when the result arrives, so it must be set before the dialog
			// returns.
			svc.client.enqueue(new PostRequest(svc.client, activity.pendingOfferId, postId, svc.pointsCallback), false);
		}
	}

	/**
	 * Failures are ignored and queue nothing.
	 */
	@Override
	public final void a(FacebookDialog.PendingCall pendingCall, Exception exception, Bundle bundle) {
	}
}
