package net.belmelix;

import android.content.DialogInterface;

final class ReloadClickListenerTwo implements android.content.DialogInterface.OnClickListener {
	final MainActivity activity;

	ReloadClickListenerTwo(MainActivity mainactivity) {
		activity = mainactivity;
	}

	@Override
	public final void onClick(DialogInterface dialoginterface, int i) {
		// The refresh runs before the logout, whichever button was pressed.
		activity.refreshAll();
		activity.logout();
	}
}
