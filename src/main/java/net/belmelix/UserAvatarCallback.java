package net.belmelix;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

final class UserAvatarCallback implements ImageLoadListener {
    final AccountFragment fragment;

    UserAvatarCallback(AccountFragment instance) {
        this.fragment = instance;
    }

    @Override
    public void onImageLoaded(ImageSource source, Bitmap generated) {
        View view = fragment.J;
        // A bitmap that arrives while fragment.J is null is dropped.
        if (view != null) {
            ImageView avatar = (ImageView) view.findViewById(R.id.ivUser);
            avatar.setImageBitmap(generated);
        }
    }
}
