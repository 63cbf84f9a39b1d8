// Stand-in for the support library's FragmentTransaction (obfuscated android.support.v4.app.ao). It
// hands on to the framework's android.app.FragmentTransaction.
package android.support.v4.app;

public class ao {

    private final android.app.FragmentTransaction transaction;

    ao(android.app.FragmentTransaction transaction) {
        this.transaction = transaction;
    }

    /** add */
    public ao a(int containerViewId, Fragment fragment) {
        transaction.add(containerViewId, fragment);
        return this;
    }

    /** replace */
    public ao b(int containerViewId, Fragment fragment) {
        transaction.replace(containerViewId, fragment);
        return this;
    }

    /** addToBackStack */
    public ao a(String name) {
        transaction.addToBackStack(name);
        return this;
    }

    /** commit */
    public int a() {
        return transaction.commit();
    }
}
