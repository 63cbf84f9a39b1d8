/*
 * Callback that receives an ImageSource together with its loaded Bitmap.
 */
package net.belmelix;

import android.graphics.Bitmap;

public interface ImageLoadListener {

    public void onImageLoaded( ImageSource source, Bitmap bitmap);

}
