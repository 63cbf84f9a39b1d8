package net.belmelix;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/** The application class, holding the analytics tracker and the settings. */
public class MainApp extends Application {

    /**
     * Stays null until getTracker is first called.
     */
    private com.google.android.gms.b.o analyticsTracker = null;

    private SharedPreferences prefs = null;

    @Override
    public void onCreate() {
        super.onCreate();
        // Views load images and fonts before BelmelixService is created.
        ImageLoader.init(this);
        ImageLoader.createCacheDirs();
        net.belmelix.ui.FontRegistryHolder.getRegistry().init(getAssets());
    }

    /**
     * Gets the analytics tracker for use in the app, creating it on first use.
     */
    final synchronized com.google.android.gms.b.o getTracker() {
        // Synchronized so that concurrent first calls create only one tracker.
        if (this.analyticsTracker == null) {
            com.google.android.gms.b.e analytics = com.google.android.gms.b.e.a(this);
            analyticsTracker = analytics.b();
        }

		return this.analyticsTracker;
    }

    /** 
     * Gets access to the globally-stored settings for this application.
     */
    public final SharedPreferences getSettings() {
        if (prefs == null) {
            // Created on the first call and reused after that.
            prefs = PreferenceManager.getDefaultSharedPreferences(this);
        }

        return prefs;
    }
}
