package com.alterel.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.ixvatra.security.MoSecurityApplication;

import java.io.IOException;
import java.io.InputStream;

public class BitmapUtil {

	/**
	 * Decodes the stream, scaled from options.inDensity (when set) to this screen's density, and
	 * closes it. Returns null when the stream is null or holds no image.
	 */
	public static Drawable createBitmapFromPath(InputStream stm, BitmapFactory.Options options) {
		if (stm == null) {
			return null;
		}
		Resources res = MoSecurityApplication.getInstance().getResources();
		try {
			if (options != null && options.inDensity != 0 && options.inTargetDensity == 0) {
				options.inTargetDensity = res.getDisplayMetrics().densityDpi;
				options.inScaled = true;
			}
			Bitmap bmp = BitmapFactory.decodeStream(stm, null, options);
			return bmp == null ? null : new BitmapDrawable(res, bmp);
		} finally {
			try {
				stm.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * Decodes the image file at path to exactly width x height. It is first read at the largest
	 * power-of-two reduction that still covers that size, so big pictures are not loaded whole.
	 * Returns null for a missing or unreadable file; with no size given the image is returned as
	 * read.
	 */
	public static Bitmap decodeBitmap(String path, int width, int height) {
		if (path == null) {
			return null;
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		if (opts.outWidth <= 0 || opts.outHeight <= 0) {
			return null;
		}
		int sample = 1;
		if (width > 0 && height > 0) {
			while (opts.outWidth / (sample * 2) >= width && opts.outHeight / (sample * 2) >= height) {
				sample *= 2;
			}
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		Bitmap bmp;
		try {
			bmp = BitmapFactory.decodeFile(path, opts);
		} catch (OutOfMemoryError e) {
			return null;
		}
		if (bmp == null || width <= 0 || height <= 0
				|| (bmp.getWidth() == width && bmp.getHeight() == height)) {
			return bmp;
		}
		Bitmap scaled = Bitmap.createScaledBitmap(bmp, width, height, true);
		if (scaled != bmp) {
			bmp.recycle();
		}
		return scaled;
	}
}
