package net.belmelix;

import android.view.View;
import android.widget.AdapterView;

final class GenderSelectListener implements AdapterView.OnItemSelectedListener
{
    final AccountFragment fragment;
    GenderSelectListener(AccountFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public final void onItemSelected(AdapterView<?> parent, View view, int position, long id)
    {
        // The spinner reports its first layout and setSelection too: the value already held is not
        // sent again. Otherwise the position is stored as the gender value, even when nothing is
        // sent.
        if (position == AppState.userInfo.gender)
            return;
        AppState.userInfo.gender = position;
        // The new value is sent only while fragment.u is non-null.
        if (fragment.u != null)
        {
            MainActivity mainActivity = (MainActivity) fragment.u;
            mainActivity.service.client.sendGender(AppState.userInfo.gender);
        }
    }

    @Override
    public final void onNothingSelected(AdapterView<?> parent)
    {
    }
}
