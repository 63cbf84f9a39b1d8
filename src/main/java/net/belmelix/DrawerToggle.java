package net.belmelix;

import android.app.Activity;
import android.support.v4.widget.DrawerLayout;

final class DrawerToggle extends android.support.v4.app.a {
	final MainActivity activity;

	/**
	 * The activity is kept separately; hostActivity and the layout go only to the superclass
	 * constructor.
	 */
	DrawerToggle(MainActivity activity, Activity hostActivity, DrawerLayout drawerLayout) {
		super(hostActivity, drawerLayout);
		this.activity = activity;
	}
}
