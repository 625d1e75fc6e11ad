package com.alterel.bitmapcache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes images for ConvertImageEngine; null for a missing, unreadable or too large image, so
 * that a bad file never stops the engine's thread.
 */
public class ImageUtil {
	public static Bitmap getImageByUri(String fileName) {
		if (fileName == null) {
			return null;
		}
		InputStream in = null;
		try {
			in = new BufferedInputStream(new FileInputStream(fileName));
			return BitmapFactory.decodeStream(in);
		} catch (IOException | RuntimeException | OutOfMemoryError e) {
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}

	public static Bitmap getImageByData(byte[] data) {
		if (data == null || data.length == 0) {
			return null;
		}
		try {
			return BitmapFactory.decodeByteArray(data, 0, data.length);
		} catch (RuntimeException | OutOfMemoryError e) {
			return null;
		}
	}
}
