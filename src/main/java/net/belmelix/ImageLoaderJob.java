/*
 * Describes one image load: getKey names its cache file and getUrl its request, both from the
 * fields set at construction plus width, height and sequence, which callers set afterward.
 */
package net.belmelix;

import android.view.animation.Animation;

public final class ImageLoaderJob implements ImageSource {
	private static final String[] typeNames = new String[]{"o", "m", "b", "ib"};
	private final int id;
	private final byte mode;
	private final byte type;
	public short width = 0;
	public short height = 0;
	long sequence = 0;
	private final Animation animation;
	private final byte format;

	public ImageLoaderJob(int id, byte type, byte mode, Animation animation, byte format) {
		this.id = id;
		this.type = type;
		this.mode = mode;
		this.animation = animation;
		this.format = format;
	}

	@Override
	public String getKey() {
		// type must be 1 to 4; for example, type 1, id 42, mode 2, width 0 and sequence 7 give
		// o/42.2.0.7.
		return String.format("%s/%d.%d.%d.%d", typeNames[type - 1], id, mode, width, sequence);
	}

	@Override
	public String getUrl() {
		StringBuilder request = new StringBuilder(256);
		request.append(ImageLoader.imageHost());
		request.append("?t=").append(type);
		request.append("&i=").append(id);
		request.append("&m=").append(mode);
		// Zero leaves a parameter out: type 2, id 5, mode 1, format 1 and the rest 0 give
		// ?t=2&i=5&m=1&f=1.
		if (format > 0) {
			request.append("&f=");
			request.append(format);
		}
		if (width > 0) {
			request.append("&w=");
			request.append(width);
		}
		if (height > 0) {
			request.append("&h=");
			request.append(height);
		}
		if (sequence > 0) {
			request.append("&s=");
			request.append(sequence);
		}
		return request.toString();
	}

	@Override
	public Animation getAnimation() {
		return animation;
	}

}
