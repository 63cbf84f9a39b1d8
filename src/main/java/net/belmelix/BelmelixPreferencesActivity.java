/*
 * Shows the app's settings screen from one preference XML resource, which both the activity and
 * its nested fragment load. Each time the activity resumes, it reports a screen view to the
 * analytics tracker. Only the nested fragment passes the fragment name check.
 */
package net.belmelix;

import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;

/** The main preferences activity */
public class BelmelixPreferencesActivity extends PreferenceActivity {

    @Override
    public boolean isValidFragment(String fragmentName) {
        // only the app's own preference fragment may be shown
        return Prefs1Fragment.class.getName().equals(fragmentName);
	}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.fragmented_preferences);
    }

    /**
     * Fragment that shows the app's preferences.
     */
    public static class Prefs1Fragment extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.fragmented_preferences);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // getApplication is cast to MainApp, whose getTracker creates the tracker on first use and
        // returns the same one afterwards.
        MainApp app = (MainApp)this.getApplication();

        com.google.android.gms.b.o tracker = app.getTracker();
        tracker.a("&cd", "Settings");
        tracker.a(new com.google.android.gms.b.l().a());
    }
}
