/*
 * Downloads images over HTTP into a disk cache and decodes them to bitmaps, and builds the load
 * jobs that image views run. init must come first: it sets up the cache directory, screen metrics,
 * a serial executor for load tasks and a ConnectionWorker thread through which downloadImage
 * connects. loadImage tries the cache, then falls back to downloadImage, which streams to the
 * cache file and decodes through decodeFile. clearOldCache removes files untouched for seven days,
 * and each cache hit refreshes a file's modification time.
 */
package net.belmelix;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import net.belmelix.ui.BelmelixURLImageView;

/**
 * 드로어블 로드 & 캐시 관리
 */
public final class ImageLoader {
	private static boolean initialized = false;
	private static File cacheDir = null;
	private static SerialExecutor executor = null;
	private static ConnectionWorker downloader = null;

	public static DisplayMetrics displayMetrics = new DisplayMetrics();
	/**
	 * The application context of the last init, for the settings.
	 */
	private static Context appContext = null;

	/**
	 * The image host. The setting server_url (the app server's base URL) moves it to
	 * <server_url>img/.
	 */
	static String imageHost() {
		// appContext must already be set by init; with no server_url stored, the fixed default
		// host is used.
		String server = PreferenceManager.getDefaultSharedPreferences(appContext).getString("server_url", null);
		return server != null ? server + "img/" : "http://images.example/img/";
	}

	/**
	 * 로드잡들을 이미지 로드 전용 실행기에서 실행한다.
	 */
	public static void execute(ImageLoadTask task, ImageSource[] jobs) {
		// The shared SerialExecutor runs the task's work on its one thread, so loads queue behind
		// each other.
		task.executeOnExecutor(ImageLoader.executor, jobs);
	}

	public static boolean createCacheDirs() {
		// These names match ImageLoaderJob's type prefixes, so each job type's files land in an
		// existing subdirectory; the method stops at the first directory that can't be made.
		String[] dirs = {"m", "o", "b", "ib"};
		for (String name : dirs) {
			File dir = new File(cacheDir, name);
			if (!dir.exists() && !dir.mkdirs()) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 메모리가 부족하면 샘플 크기를 늘려(최대 16) 다시 디코딩한다.
	 */
	private static Bitmap decodeFile(File cacheFile) {
		Bitmap decoded = null;
		int reduced = 1;
		// Sample sizes tried are 1, 2, 4, 8 and 16; if 16 still runs out of memory, the result is
		// null. A file BitmapFactory cannot decode also gives null, without a retry.
		while (reduced <= 16) {
			try {
				if (reduced > 1) {
					BitmapFactory.Options decode = new BitmapFactory.Options();
					decode.inSampleSize = reduced;
					decode.inJustDecodeBounds = false;
					decoded = BitmapFactory.decodeFile(cacheFile.getPath(), decode);
				} else {
					decoded = BitmapFactory.decodeFile(cacheFile.getPath());
				}
				break;
			} catch (OutOfMemoryError e) {
				reduced *= 2;
			}
		}
		return decoded;
	}

	/**
	 * 새 이미지를 다운로드한다.
	 */
	private static Bitmap downloadImage(String url, File cacheFile) {
		Bitmap loaded = null;
		HttpURLConnection connection = null;
		InputStream body = null;
		BufferedOutputStream bos = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			if (connection == null) {
				return null;
			}
			connection.setInstanceFollowRedirects(true);
			connection.setDoInput(true);
			// Blocks until the worker thread has tried connect(), so connects happen one at a time
			// across all callers.
			boolean connected = downloader.connect(connection);
			if (!connected) {
				return null;
			}

			body = connection.getInputStream();
			byte[] buf = new byte[1024 * 8];
			BufferedInputStream is = new BufferedInputStream(body, buf.length);
			FileOutputStream fos = new FileOutputStream(cacheFile);
			bos = new BufferedOutputStream(fos, 1024 * 16);

			int read;
			while ((read = is.read(buf)) != -1) {
				bos.write(buf, 0, read);
			}
			bos.close();
			fos.close();

			// An empty body leaves a zero-length file, which is removed so it is not later read
			// back as a cache entry.
			if (cacheFile.length() > 0) {
				loaded = decodeFile(cacheFile);
			} else {
				cacheFile.delete();
			}

		} catch (Exception e) {
			// 다운로드 실패 시 null을 반환한다.
			// A download cut off midway leaves no part of the image to be read back as a cache hit.
			cacheFile.delete();
		} finally {
			try {
				if (body != null) {
					body.close();
				}
				if (connection != null) {
					connection.disconnect();
				}
				// Closing the buffer closes the file too, when the copy failed before its own close.
				if (bos != null) {
					bos.close();
				}
			} catch (IOException e) {
				// 닫기 실패는 무시한다.
			}
		}

		return loaded;
	}

	/**
	 * 이미지 로드 실행
	 */
	public static Bitmap loadImage(String url, String fileName, Context context) {
		// Needed on every call: it makes cacheDir and downloader exist and refreshes the context
		// used for the image host.
		init(context);

		File cacheFile;
		Bitmap loaded;

		if (fileName == null) {
			// No file name means no caching: a unique temporary name from nanoTime keeps
			// concurrent loads apart, and the file is removed after the download.
			cacheFile = new File(cacheDir, ".temp" + System.nanoTime());
		} else {
			cacheFile = new File(cacheDir, fileName);

			if (cacheFile.exists()) {
				// An empty or undecodable file is removed so the download below can recreate it.
				if (cacheFile.length() > 0) {
					loaded = decodeFile(cacheFile);

					if (loaded != null) {
						// Touching the file keeps it from clearOldFiles, which removes what was
						// last modified more than seven days ago.
						cacheFile.setLastModified(System.currentTimeMillis());

						return loaded;
					} else {
						cacheFile.delete();
					}
				} else {
					cacheFile.delete();
				}
			}
		}

		loaded = downloadImage(url, cacheFile);

		if (fileName == null) {
			cacheFile.delete();
		}

		return loaded;
	}

	public static void showOffer(ImageView image, Offer offer, byte format) {
		boolean animate = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH);
		ImageLoaderJob jobFull = new ImageLoaderJob(offer.id, (byte) 1, format, AnimationUtils.loadAnimation(image.getContext(),
				(1 == format) ? R.anim.offer_full : R.anim.offer_wide), animate ? (byte) 1
				: (byte) 0);
		// sequence goes into both the cache key and the s= URL parameter, so a new picture time
		// gives a new file and request.
		jobFull.sequence = offer.pictureTime;
		ImageLoaderJob jobSmall = new ImageLoaderJob(offer.id, (byte) 1, format, null, animate ? (byte) 1 : (byte) 0);
		jobSmall.sequence = offer.pictureTime;
		// Screens wider than 320 pixels get both jobs, the full one first; narrower ones get only
		// the second. Before init fills displayMetrics, the width is 0.
		ImageLoaderJob[] jobs = (displayMetrics.widthPixels > 320) ? new ImageLoaderJob[]{jobFull, jobSmall} : new ImageLoaderJob[]{jobSmall};
		((BelmelixURLImageView) image).setLoaderJobs(jobs);
	}

	/**
	 * 스토어 이미지 로드잡을 만들고, 뷰가 있으면 뷰에 적용한다.
	 */
	public static ImageLoaderJob[] showStoreJobs(ImageView image, int storeId, boolean animate, byte format) {
		// image is dereferenced when animate is true, so a null view is allowed only with animate
		// false.
		ImageLoaderJob jobLarge = new ImageLoaderJob(storeId, (byte) 2, format, animate ? AnimationUtils.loadAnimation(image.getContext(),
				R.anim.store_bounce) : null, (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) ? (byte) 1
				: (byte) 0);

		// With no known merchant, sequence stays 0, which leaves s= out of the URL.
		MerchantOffers store = MerchantStore.getInstance().getMerchant(storeId);
		if (store != null) {
			jobLarge.sequence = store.sequence;
		}

		ImageLoaderJob[] jobs = new ImageLoaderJob[]{jobLarge};

		if (image != null) {
			image.setTag(Integer.valueOf(storeId));
			((BelmelixURLImageView) image).setLoaderJobs(jobs);
		}

		return jobs;
	}

	public static ImageLoaderJob[] createJob(long storeId) {
		// The long id is narrowed to int; type 4 files go under ib in the cache.
		return new ImageLoaderJob[]{new ImageLoaderJob((int) storeId, (byte) 4, (byte) 1, null,
				Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 ? (byte) 1
						: (byte) 0)};
	}

	/**
	 * 배지 이미지 로드잡을 뷰에 적용한다.
	 */
	public static void showBadge(BelmelixURLImageView image, int badgeId, byte format) {
		image.setTag(Integer.valueOf(badgeId));
		image.setLoaderJobs(new ImageLoaderJob[]{new ImageLoaderJob(badgeId, (byte) 3, format, AnimationUtils.loadAnimation(image.getContext(),
				R.anim.badge), (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) ? (byte) 1
				: (byte) 0)});
	}

	public static void clearOldCache() {
		clearOldFiles("o");
		clearOldFiles("m");
		clearOldFiles("b");
		clearOldFiles("ib");
	}

	private static void clearOldFiles(String dir) {
		// 86400 * 7 * 1000 = 604,800,000 ms, seven days, which still fits in int arithmetic.
		final long deleteBefore = System.currentTimeMillis() - (86400 * 7 * 1000);
		// listFiles returns null when the directory is missing or unreadable, hence the check;
		// only entries directly inside are examined.
		File[] obsoletes = new File(cacheDir, dir).listFiles(new ExpiredFileFilter(deleteBefore));

		if (obsoletes != null) {
			for (File obsolete : obsoletes) {
				obsolete.delete();
			}
		}
	}

	public static void init(Context context) {
		appContext = context.getApplicationContext();
		if (!initialized) {
			initialized = true;

			HttpURLConnection.setFollowRedirects(true);
			executor = new SerialExecutor();

			downloader = new ConnectionWorker();
			downloader.thread.start();

			// getExternalFilesDir gives null when external storage is unavailable; internal
			// storage is used then.
			cacheDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
			if (cacheDir == null) {
				cacheDir = context.getFilesDir();
			}
			cacheDir = new File(cacheDir, "/cache/");

			if (!cacheDir.exists()) {
				cacheDir.mkdirs();
			}

			Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
				// From API 17, real metrics include areas taken by system decorations, so
				// widthPixels is the full screen width.
				display.getRealMetrics(displayMetrics);
			} else {
				display.getMetrics(displayMetrics);
			}

			if (executor.thread != null) {
				executor.thread.start();
			}
		}
	}

}
