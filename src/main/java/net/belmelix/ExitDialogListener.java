package net.belmelix;

import android.content.DialogInterface;

final class ExitDialogListener implements DialogInterface.OnClickListener {
	final MainActivity activity;

	ExitDialogListener(MainActivity mainactivity) {
		activity = mainactivity;
	}

	@Override
	public final void onClick(DialogInterface dialoginterface, int i) {
		// Every button finishes the activity; the button index is ignored.
		activity.finish();
	}
}
