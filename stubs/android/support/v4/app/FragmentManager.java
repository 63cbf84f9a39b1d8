// Stand-in for the support library's FragmentManager (android.support.v4.app.FragmentManager). It
// hands on to the framework's android.app.FragmentManager.
package android.support.v4.app;

/**
 * Concrete here, while the support library's FragmentManager is an abstract class.
 */
public class FragmentManager {

    public static final int POP_BACK_STACK_INCLUSIVE = android.app.FragmentManager.POP_BACK_STACK_INCLUSIVE;

    final android.app.FragmentManager manager;

    FragmentManager(android.app.FragmentManager manager) {
        this.manager = manager;
    }

    public int getBackStackEntryCount() {
        return manager.getBackStackEntryCount();
    }

    public void popBackStack(String name, int flags) {
        manager.popBackStack(name, flags);
    }

    public boolean executePendingTransactions() {
        return manager.executePendingTransactions();
    }
}
