/*
 * Handles the Facebook user lookup started by AccountFragment. When there is a user and fragment.J
 * is non-null, it shows the user's name in txtUsername, then loads the Facebook picture through
 * ImageLoader and delivers the bitmap to the fragment's avatarCallback.
 */
package net.belmelix;

import android.view.View;
import android.widget.TextView;

import com.facebook.model.GraphUser;

final class UserInfoLoadCallback implements com.facebook.bt
{
    final AccountFragment fragment;
    UserInfoLoadCallback(AccountFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public final void a(GraphUser user, com.facebook.cf response)
    {
        if (user == null)
            return;
        View view = fragment.J;
        if (view == null)
            return;

        ((TextView) view.findViewById(R.id.txtUsername)).setText(user.getName());
        ImageSource[] sources = new ImageSource[] { new FacebookPictureSource(this, user) };
        ImageLoader.execute(new ImageLoadTask(fragment.avatarCallback, fragment.u), sources);
    }
}
