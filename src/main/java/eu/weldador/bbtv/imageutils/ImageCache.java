package eu.weldador.bbtv.imageutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.util.LruCache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Two-level bitmap cache: a memory cache sized as a share of the app's memory, and a disk cache of
 * the original downloads in the app's cache folder under the params' unique name.
 */
public class ImageCache {

	private static final String TAG = "ImageCache";
	private final LruCache<String, Bitmap> memCache;
	private final File diskDir;

	private ImageCache(ImageCacheParams params) {
		memCache = new LruCache<String, Bitmap>(params.memCacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				return bitmap.getByteCount();
			}
		};
		diskDir = params.diskCacheDir;
		diskDir.mkdirs();
	}

	/**
	 * Returns the cache kept by a retained fragment of the given manager, so that the memory cache
	 * outlives a configuration change of the activity, or makes and keeps a new one.
	 */
	static ImageCache getInstance(FragmentManager fm, ImageCacheParams params) {
		String tag = TAG + params.diskCacheDir.getName();
		RetainFragment f = (RetainFragment) fm.findFragmentByTag(tag);
		if (f == null) {
			f = new RetainFragment();
			fm.beginTransaction().add(f, tag).commitAllowingStateLoss();
		}
		if (f.cache == null) {
			f.cache = new ImageCache(params);
		}
		return f.cache;
	}

	Bitmap getBitmapFromMemCache(String url) {
		return memCache.get(url);
	}

	void addBitmapToMemCache(String url, Bitmap bitmap) {
		memCache.put(url, bitmap);
	}

	/**
	 * The disk cache file of a url: its hash names it.
	 */
	File diskFile(String url) {
		return new File(diskDir, Integer.toHexString(url.hashCode()) + "_" + url.length());
	}

	/**
	 * Writes the downloaded bytes to the disk cache, through a temporary file so that a reader
	 * never sees half a file.
	 */
	void putOnDisk(String url, byte[] data) throws IOException {
		File file = diskFile(url);
		File tmp = new File(diskDir, file.getName() + ".tmp");
		OutputStream out = new FileOutputStream(tmp);
		try {
			out.write(data);
		} finally {
			out.close();
		}
		if (!tmp.renameTo(file)) throw new IOException("cannot write " + file);
	}

	/**
	 * Decodes the disk cache's copy of url to at most size by size pixels, or null when it has none.
	 */
	Bitmap getBitmapFromDisk(String url, int size) {
		File file = diskFile(url);
		if (!file.exists()) return null;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getPath(), options);
		options.inSampleSize = 1;
		while (options.outWidth / (options.inSampleSize * 2) >= size
				&& options.outHeight / (options.inSampleSize * 2) >= size) {
			options.inSampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(file.getPath(), options);
	}

	public static class ImageCacheParams {
		File diskCacheDir;
		int memCacheSize = 1024 * 1024 * 5;

		public ImageCacheParams(Context context, String uniqueName) {
			diskCacheDir = new File(context.getCacheDir(), uniqueName);
		}

		/**
		 * Sets the memory cache to this share of the app's memory.
		 */
		public void setMemCacheSizePercent(float percent) {
			memCacheSize = Math.round(percent * Runtime.getRuntime().maxMemory());
		}
	}

	/**
	 * Holds the cache across configuration changes.
	 */
	public static class RetainFragment extends Fragment {
		ImageCache cache;

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setRetainInstance(true);
		}
	}
}
