/*
 * loadImage tags the view with its address and shows a memory hit at once. Otherwise it runs an
 * AsyncTask on the thread pool, which waits while work is paused, reads the disk cache, downloads
 * on a miss and hands the bitmap back on the UI thread. setPauseWork and setExitTasksEarly steer
 * the running tasks through pauseWorkLock and the volatile flag. Until addImageCache is called,
 * nothing is cached and every load downloads.
 */
package com.bririlor.android.handset.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.support.v4.app.FragmentManager;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Loads images from their address into ImageViews off the UI thread, scaled down to the size
 * given, through the memory and disk cache. Work can be paused (while a list scrolls, say) or
 * dropped when the screen goes away.
 */
public class ImageFetcher {

	private final int imageWidth;
	private final int imageHeight;
	private ImageCache imageCache;
	/**
	 * Volatile because worker threads and onPostExecute read it outside the lock.
	 */
	private volatile boolean exitTasksEarly = false;
	/**
	 * Guarded by pauseWorkLock; a task waits on that lock for as long as this is true.
	 */
	private boolean pauseWork = false;
	private final Object pauseWorkLock = new Object();

	public ImageFetcher(Context context, int imageWidth, int imageHeight) {
		this.imageWidth = imageWidth;
		this.imageHeight = imageHeight;
	}

	public void addImageCache(FragmentManager fragmentManager, ImageCache.ImageCacheParams cacheParams) {
		// Fetchers given params for the same folder share one ImageCache and its memory.
		imageCache = ImageCache.getInstance(cacheParams);
	}

	/**
	 * Shows the image at url in imageView: at once from memory, else once it is read from disk or
	 * downloaded. The view shows the image last asked for it.
	 */
	public void loadImage(final String url, final ImageView imageView) {
		// The tag holds the latest address asked for this view, so a slower task for an older
		// address finds a different tag and leaves the view alone, as happens when list rows are
		// reused.
		imageView.setTag(url);
		Bitmap bitmap = imageCache == null ? null : imageCache.getBitmapFromMemCache(url);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		new AsyncTask<Void, Void, Bitmap>() {
			@Override
			protected Bitmap doInBackground(Void... params) {
				synchronized (pauseWorkLock) {
					// Waits in a loop because notifyAll wakes every task and pausing may have been
					// switched on again; exitTasksEarly ends the wait whatever the pause state.
					while (pauseWork && !exitTasksEarly) {
						try {
							pauseWorkLock.wait();
						} catch (InterruptedException e) {
							// An interrupted wait gives up on the image; onPostExecute then gets
							// null and changes nothing.
							return null;
						}
					}
				}
				if (exitTasksEarly)
					return null;
				Bitmap bitmap = imageCache == null ? null : imageCache.getBitmapFromDiskCache(url);
				if (bitmap == null) {
					bitmap = download(url);
					if (bitmap != null && imageCache != null)
						imageCache.addBitmapToCache(url, bitmap);
				}
				return bitmap;
			}

			@Override
			protected void onPostExecute(Bitmap bitmap) {
				// Runs on the UI thread and is skipped if the screen is closing or the view has
				// since been given another address.
				if (bitmap != null && !exitTasksEarly && url.equals(imageView.getTag()))
					imageView.setImageBitmap(bitmap);
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	private Bitmap download(String url) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			try {
				InputStream in = connection.getInputStream();
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				byte[] buffer = new byte[8192];
				// The whole body is buffered because it is decoded twice, first for its bounds and
				// then for its pixels, and a network stream can be read only once.
				for (int n; (n = in.read(buffer)) > 0; )
					bytes.write(buffer, 0, n);
				byte[] data = bytes.toByteArray();
				BitmapFactory.Options options = new BitmapFactory.Options();
				// The first pass reads only the width and height and allocates no pixels, so the
				// sample size can be chosen before the real bitmap exists.
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeByteArray(data, 0, data.length, options);
				options.inSampleSize = calculateInSampleSize(options, imageWidth, imageHeight);
				options.inJustDecodeBounds = false;
				// Null when the bytes are not an image; such a result is neither cached nor shown.
				return BitmapFactory.decodeByteArray(data, 0, data.length, options);
			} finally {
				connection.disconnect();
			}
		} catch (IOException e) {
			// Any network failure gives null, so the view keeps what it already showed.
			return null;
		}
	}

	/**
	 * The largest power of two that keeps the decoded image at least reqWidth by reqHeight.
	 */
	static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		int inSampleSize = 1;
		// Doubles while the next halving still meets both sizes. For example, 2000x1500 asked as
		// 300x300: 1000x750 fits (2), 500x375 fits (4), 250x187 doesn't, so the result is 4, a
		// 500x375 bitmap.
		while (options.outWidth / (inSampleSize * 2) >= reqWidth && options.outHeight / (inSampleSize * 2) >= reqHeight)
			inSampleSize *= 2;
		return inSampleSize;
	}

	public void setExitTasksEarly(boolean exitTasksEarly) {
		this.exitTasksEarly = exitTasksEarly;
		// Also wakes paused tasks, so they see the exit flag and end instead of waiting.
		setPauseWork(false);
	}

	public void setPauseWork(boolean pauseWork) {
		synchronized (pauseWorkLock) {
			this.pauseWork = pauseWork;
			// Only unpausing wakes anyone. Pausing just stops tasks that haven't reached the wait
			// yet; a task already past it finishes its image.
			if (!pauseWork)
				pauseWorkLock.notifyAll();
		}
	}

	/**
	 * Images are written to disk as they arrive, so nothing is left to write here.
	 */
	public void flushCache() {
	}

	public void clearCache() {
		if (imageCache != null)
			imageCache.clearCache();
	}
}
