// Stand-in for the support library's FragmentStatePagerAdapter (obfuscated
// android.support.v4.app.al): one fragment per ViewPager page, added to the given fragment manager
// in the pager's container and removed again when the pager gives the page back. It hands on to the
// framework's android.app.FragmentManager.
package android.support.v4.app;

import android.database.DataSetObservable;
import android.view.View;
import android.view.ViewGroup;

public abstract class al {

    /** The observers of the data set: a.notifyChanged() is notifyDataSetChanged(). */
    public final DataSetObservable a = new DataSetObservable();

    private final android.app.FragmentManager manager;
    private android.app.FragmentTransaction transaction;

    public al(FragmentManager fragmentManager) {
        manager = fragmentManager.manager;
    }

    /** getItem */
    public Fragment a(int position) {
        return getItem(position);
    }

    public Fragment getItem(int position) {
        return null;
    }

    /** getCount */
    public int c() {
        return getCount();
    }

    public int getCount() {
        return 0;
    }

    /** getPageTitle */
    public CharSequence b(int position) {
        return null;
    }

    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = a(position);
        begin().add(container.getId(), fragment);
        return fragment;
    }

    /** destroyItem */
    public void a(ViewGroup container, int position, Object object) {
        begin().remove((Fragment) object);
    }

    public boolean isViewFromObject(View view, Object object) {
        return ((Fragment) object).getView() == view;
    }

    public void finishUpdate(ViewGroup container) {
        if (transaction != null) {
            if (!manager.isDestroyed()) {
                transaction.commitNowAllowingStateLoss();
            }
            transaction = null;
        }
    }

    private android.app.FragmentTransaction begin() {
        if (transaction == null) {
            transaction = manager.beginTransaction();
        }
        return transaction;
    }
}
