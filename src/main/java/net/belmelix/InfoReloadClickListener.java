package net.belmelix;

import android.content.DialogInterface;

final class InfoReloadClickListener implements android.content.DialogInterface.OnClickListener {
	final MainActivity activity;

	InfoReloadClickListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// The refresh runs before the logout, whichever button was pressed.
		activity.refreshAll();
		activity.logout();
	}
}
