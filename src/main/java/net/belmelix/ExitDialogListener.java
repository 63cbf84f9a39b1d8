/*
 * Dialog button listener that ends the given activity through finish(), whatever button index
 * arrives.
 */
package net.belmelix;

import android.content.DialogInterface;

final class ExitDialogListener implements DialogInterface.OnClickListener {
	final MainActivity activity;

	ExitDialogListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		activity.finish();
	}
}
