// Stand-in for the support library's ListFragment (obfuscated android.support.v4.app.aw): a
// Fragment whose default view is a ListView showing the list adapter. The adapter is kept when the
// view is rebuilt.
package android.support.v4.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

public class aw extends Fragment {

    /** The list adapter. */
    public ListAdapter aa;
    /** The list view, once the view exists. */
    public ListView ab;

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView list = new ListView(inflater.getContext());
        list.setId(android.R.id.list);
        return list;
    }

    /** setListAdapter */
    public void a(ListAdapter adapter) {
        aa = adapter;
        if (ab != null) {
            ab.setAdapter(adapter);
        }
    }

    /** ensureList: finds the ListView in the view and gives it the adapter. */
    public void q() {
        if (ab != null || J == null) {
            return;
        }
        ab = J instanceof ListView ? (ListView) J : (ListView) J.findViewById(android.R.id.list);
        if (aa != null) {
            ab.setAdapter(aa);
        }
    }

    @Override
    public void a(View view, Bundle savedInstanceState) {
        super.a(view, savedInstanceState);
        q();
    }

    @Override
    public void j() {
        ab = null;
        super.j();
    }
}
