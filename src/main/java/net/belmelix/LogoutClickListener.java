/*
 * Acts as the positive button of the logout confirmation dialog: it asks the fragment's activity,
 * cast to MainActivity, to log out.
 */
package net.belmelix;

import android.content.DialogInterface;

final class LogoutClickListener implements DialogInterface.OnClickListener
{
    final AccountFragment fragment;
    LogoutClickListener(AccountFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        ((MainActivity) fragment.u).logout();
    }
}
