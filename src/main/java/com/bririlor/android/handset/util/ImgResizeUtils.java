/*
 * Image files are sampled down by ImageFetcher's power-of-two rule with a two-pass decode. Videos
 * go to the platform's thumbnail maker.
 */
package com.bririlor.android.handset.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

/**
 * Thumbnails of picked evidence files. Each method returns null when the file can't be read.
 */
public class ImgResizeUtils {

	/** Longest side of an image thumbnail, in pixels. */
	private static final int THUMB_SIZE = 256;

	public static Bitmap imgPathToBitmap(String path) {
		if (path == null)
			return null;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		// The bounds pass leaves a width or height that isn't positive when the file is missing or
		// isn't an image, so there is no second decode.
		if (options.outWidth <= 0 || options.outHeight <= 0)
			return null;
		// Sampled so that both sides stay at least THUMB_SIZE: 4000x3000, for example, gives 8, a
		// 500x375 bitmap.
		options.inSampleSize = ImageFetcher.calculateInSampleSize(options, THUMB_SIZE, THUMB_SIZE);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	public static Bitmap movPathToBitmap(String path) {
		// MINI_KIND asks for the larger of the platform's thumbnail kinds; the result is null if
		// the video can't be read.
		return path == null ? null : ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
	}
}
