/*
 * Receives the loaded avatar bitmap and puts it into the ivUser image found through fragment.J,
 * skipping the update when fragment.J is null.
 */
package net.belmelix;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

final class UserAvatarCallback implements ImageLoadListener {
    final AccountFragment fragment;

    UserAvatarCallback(AccountFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onImageLoaded(ImageSource source, Bitmap bitmap) {
        View view = fragment.J;
        if (view != null) {
            ((ImageView) view.findViewById(R.id.ivUser)).setImageBitmap(bitmap);
        }
    }
}
