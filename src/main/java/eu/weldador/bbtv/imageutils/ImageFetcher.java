/*
 * Shows remote images in ImageViews. loadImage serves a memory-cache hit at once; otherwise a
 * BitmapWorkerTask tries the disk cache, downloads on a miss, writes the bytes to disk and decodes
 * them scaled to imageSize. The ImageCache set by addImageCache is state shared by all loads, so
 * that call must come before any loadImage.
 */
package eu.weldador.bbtv.imageutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Loads images into ImageViews off the main thread: from the memory cache, else from the disk
 * cache, else over HTTP, scaled to imageSize.
 */
public class ImageFetcher {

	private static final String TAG = "ImageFetcher";
	private final int imageSize;
	private ImageCache imageCache;

	public ImageFetcher(Context context, int imageSize) {
		this.imageSize = imageSize;
	}

	public void addImageCache(FragmentManager fragmentManager, ImageCache.ImageCacheParams cacheParams) {
		imageCache = ImageCache.getInstance(fragmentManager, cacheParams);
	}

	/**
	 * Sets the image of url on imageView. A view that a recycled row has since given another url
	 * is left to that url's load.
	 */
	public void loadImage(String url, ImageView imageView) {
		// The tag records the latest url asked of this view, and onPostExecute compares its own
		// url against it.
		imageView.setTag(url);
		Bitmap bitmap = imageCache.getBitmapFromMemCache(url);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		} else {
			// Clearing the drawable stops a recycled view from showing its old image while the new
			// one loads.
			imageView.setImageDrawable(null);
			// The thread pool lets several rows load at the same time rather than one after
			// another.
			new BitmapWorkerTask(url, imageView).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	private class BitmapWorkerTask extends AsyncTask<Void, Void, Bitmap> {
		private final String url;
		private final ImageView imageView;

		BitmapWorkerTask(String url, ImageView imageView) {
			this.url = url;
			this.imageView = imageView;
		}

		@Override
		protected Bitmap doInBackground(Void... params) {
			Bitmap bitmap = imageCache.getBitmapFromDisk(url, imageSize);
			if (bitmap == null) {
				try {
					imageCache.putOnDisk(url, download(url));
					// Decoding from the file just written, rather than from the downloaded bytes,
					// reuses the sampling down to imageSize.
					bitmap = imageCache.getBitmapFromDisk(url, imageSize);
				} catch (IOException e) {
					// A failed download or write leaves bitmap null, so nothing is cached and the
					// view gets no image.
					Log.e(TAG, "Cannot load " + url, e);
				}
			}
			if (bitmap != null) imageCache.addBitmapToMemCache(url, bitmap);
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			if (bitmap != null && url.equals(imageView.getTag())) {
				imageView.setImageBitmap(bitmap);
			}
		}
	}

	private static byte[] download(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			// A non-200 answer throws before anything is read, so an error page never reaches the
			// disk cache.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + conn.getResponseCode());
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int n;
			// The whole body is gathered in memory in 8 KB reads.
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			in.close();
			return out.toByteArray();
		} finally {
			conn.disconnect();
		}
	}
}
