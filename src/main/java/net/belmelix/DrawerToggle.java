package net.belmelix;

import android.app.Activity;
import android.support.v4.widget.DrawerLayout;

final class DrawerToggle extends android.support.v4.app.a {
	final MainActivity activity;

	/**
	 * The activity is kept separately; activity2 and the layout go only to the superclass
	 * constructor.
	 */
	DrawerToggle(MainActivity activity, Activity activity2, DrawerLayout drawerLayout) {
		super(activity2, drawerLayout);
		this.activity = activity;
	}
}
