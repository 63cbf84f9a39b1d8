// Stand-in for the support library's FragmentManager implementation (obfuscated
// android.support.v4.app.ac), as returned by FragmentActivity.b and Fragment.a(). It hands on to
// the framework's android.app.FragmentManager.
package android.support.v4.app;

public class ac extends FragmentManager {

    ac(android.app.FragmentManager manager) {
        super(manager);
    }

    /** beginTransaction */
    public ao a() {
        return new ao(manager.beginTransaction());
    }

    /** popBackStack */
    public void c() {
        manager.popBackStack();
    }

    /** findFragmentById */
    public Fragment a(int id) {
        return (Fragment) manager.findFragmentById(id);
    }
}
