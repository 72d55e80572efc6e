/*
 * ImageFetcher gets a cache through getInstance and looks first in memory on the UI thread, then
 * on disk from a worker thread; each download is added to both. The disk methods are synchronized
 * on the instance, so a read never sees a file that another thread is still writing for the same
 * cache.
 */
package com.bririlor.android.handset.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.util.LruCache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Memory and disk cache of downloaded images. There is one cache per folder name for the process;
 * the disk part lives in that folder under the app's cache folder, one file per image address.
 */
public class ImageCache {

	/** Where a cache keeps its files. */
	public static class ImageCacheParams {
		final File diskCacheDir;

		public ImageCacheParams(Context context, String uniqueName) {
			diskCacheDir = new File(context.getCacheDir(), uniqueName);
		}
	}

	/**
	 * Keyed by folder, so two params naming the same folder share one instance and one memory
	 * budget.
	 */
	private static final Map<File, ImageCache> caches = new HashMap<File, ImageCache>();

	private final LruCache<String, Bitmap> memoryCache;
	private final File diskCacheDir;

	private ImageCache(File diskCacheDir) {
		this.diskCacheDir = diskCacheDir;
		// A quarter of the memory the app may use, counted in kilobytes.
		memoryCache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 1024 / 4)) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				// Measured in kilobytes to match the limit, and the +1 stops a tiny bitmap
				// counting as 0. For example, a 100x100 ARGB_8888 bitmap is 40000 bytes, which
				// gives 39 + 1 = 40.
				return bitmap.getByteCount() / 1024 + 1;
			}
		};
	}

	static synchronized ImageCache getInstance(ImageCacheParams params) {
		ImageCache cache = caches.get(params.diskCacheDir);
		if (cache == null) {
			cache = new ImageCache(params.diskCacheDir);
			caches.put(params.diskCacheDir, cache);
		}
		return cache;
	}

	private File fileFor(String url) {
		// The name joins the hash of the address with its length, so two addresses share a file
		// only if both values match; an address of 10 characters, for example, gives a name ending
		// in _10.
		return new File(diskCacheDir, Integer.toHexString(url.hashCode()) + "_" + url.length());
	}

	Bitmap getBitmapFromMemCache(String url) {
		return memoryCache.get(url);
	}

	synchronized Bitmap getBitmapFromDiskCache(String url) {
		File file = fileFor(url);
		// Null when the file is missing or can't be decoded.
		return file.exists() ? BitmapFactory.decodeFile(file.getPath()) : null;
	}

	synchronized void addBitmapToCache(String url, Bitmap bitmap) {
		memoryCache.put(url, bitmap);
		File file = fileFor(url);
		// An existing file is left as it is, and when the folder can't be created the image is
		// kept in memory only.
		if (file.exists() || (!diskCacheDir.isDirectory() && !diskCacheDir.mkdirs()))
			return;
		try {
			OutputStream out = new FileOutputStream(file);
			try {
				// PNG is lossless, so the quality argument is ignored and the disk copy decodes to
				// the same pixels.
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			// Removes a file that was only partly written, so a later read won't decode a broken
			// image.
			file.delete();
		}
	}

	synchronized void clearCache() {
		memoryCache.evictAll();
		File[] files = diskCacheDir.listFiles();
		// listFiles gives null when the folder doesn't exist yet, for instance before any image
		// has been stored.
		if (files != null)
			for (File file : files)
				file.delete();
	}
}
