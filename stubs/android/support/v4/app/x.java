// Stand-in for the support library's FragmentActivity (obfuscated android.support.v4.app.x). It is a
// framework Activity; field b is its fragment manager. Back pops the fragment back stack before it
// leaves the activity; options menus reach fragments that have one, and results reach the fragment
// that asked for them, through android.app.Activity itself.
package android.support.v4.app;

import android.app.Activity;

public class x extends Activity {

    /** getSupportFragmentManager */
    public final ac b = new ac(getFragmentManager());

    @Override
    public void onBackPressed() {
        android.app.FragmentManager manager = getFragmentManager();
        if (!manager.isStateSaved() && manager.popBackStackImmediate()) {
            return;
        }
        super.onBackPressed();
    }
}
