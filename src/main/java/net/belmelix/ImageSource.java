package net.belmelix;

import android.view.animation.Animation;

/**
 * Source of an image to load
 */
public interface ImageSource {
	/**
	 * Returns the animation for the image
	 */
	Animation getAnimation();
	/**
	 * Returns the image URL
	 */
	String getUrl();
	/**
	 * Returns the image key
	 */
	String getKey();
}
