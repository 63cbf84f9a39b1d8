/*
 * Loads bitmaps for a list of image sources on a background thread and passes each one to a
 * listener on the UI thread. loadImages fetches each source in turn through ImageLoader and
 * publishes bitmap, index and source as progress. onProgressUpdate then passes them on, unless the
 * task was cancelled or the listener has been collected.
 */
package net.belmelix;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import java.lang.ref.WeakReference;

/**
 * Async task that loads images from their URLs
 */
public final class ImageLoadTask extends AsyncTask<ImageSource[], Object, Boolean> {
	/**
	 * The listener is checked once before loading starts and again at each delivery.
	 */
	private final WeakReference<ImageLoadListener> callbackRef;
	private final Context context;
	/**
	 * Constructs an ImageLoadTask with a weak reference to a {@link ImageLoadListener}
	 */
	public ImageLoadTask(ImageLoadListener callback, Context context) {
		this.callbackRef = new WeakReference<ImageLoadListener>(callback);
		this.context = context;
	}
	@Override protected final Boolean doInBackground(ImageSource[]... params) {
		return loadImages(params);
	}
	@Override
	protected final void onProgressUpdate(Object... values) {
		super.onProgressUpdate(values);
		if (values != null) {
			if (!isCancelled()) {
				// Progress values arrive as bitmap, index and source, in the order publishImages
				// passes them; the index is not read here.
				ImageSource source = (ImageSource)values[2];
				ImageLoadListener callback = callbackRef.get();
				if (callback != null) {
					callback.onImageLoaded(source, (Bitmap)values[0]);
				}
			}
		}
	}
	private Boolean loadImages(ImageSource[]... images) {
		Bitmap image;
		ImageSource source;
		try {
			ImageLoadListener caller = callbackRef.get();
			if (caller == null) {
				// caller was garbage collected
				return true;
			}
			// Only the first array passed to execute is read.
			for (int i = 0; i < images[0].length; ++i) {
				source = images[0][i];
				new StringBuilder("Getting image: ").append(source.getUrl());
				image = ImageLoader.loadImage(source.getUrl(), source.getKey(), context);
				if (image != null) {
					new StringBuilder("Image for ").append(source.getUrl()).append(" is now published to caller thread");
					publishProgress(image, i, source);
				}
				else {
					new StringBuilder("Image for ").append(source.getUrl()).append(" could not be loaded!");
				}
				// Cancellation is checked only after each image, so an image that is loading
				// always finishes first.
				if (isCancelled()) {
					return true;
				}
			}
		}
		catch (Exception e) {
			String info = e.getMessage();
			// Any exception ends the loop with result false; images already published stay
			// delivered.
			return false;
		}
		return true;
	}
}
