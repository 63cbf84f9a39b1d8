/*
 * Dialog button listener that stores enable_mobile_hq_pics and confirmed_hq_pics as true in the
 * given preferences, so acceptance counts as a confirmed choice.
 */
package net.belmelix;

import android.content.DialogInterface;
import android.content.SharedPreferences;

final class HqPicsEnableListener implements DialogInterface.OnClickListener {
	final MainActivity activity;
	final SharedPreferences preferences;

	HqPicsEnableListener(MainActivity activity, SharedPreferences preferences) {
		this.activity = activity;
		this.preferences = preferences;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("enable_mobile_hq_pics", true);
		editor.putBoolean("confirmed_hq_pics", true);
		// apply() writes both values together without blocking the calling thread.
		editor.apply();
	}
}
