package com.alterel.util;

import android.content.ContentResolver;
import android.provider.MediaStore;

import java.io.File;
import java.io.IOException;

/**
 * Deletes a file that the app may not remove directly (removable storage) through the media
 * provider, which owns the media files.
 */
public class MediaFile {
	private final ContentResolver mResolver;
	private final File mFile;

	public MediaFile(ContentResolver resolver, File file) {
		mResolver = resolver;
		mFile = file;
	}

	/**
	 * Deletes the file and its media row. Returns whether the file is gone; throws IOException
	 * when the media provider refuses the request.
	 */
	public boolean delete() throws IOException {
		if (!mFile.exists()) {
			return true;
		}
		boolean direct = mFile.delete();
		try {
			mResolver.delete(MediaStore.Files.getContentUri("external"),
					MediaStore.MediaColumns.DATA + "=?", new String[] { mFile.getAbsolutePath() });
		} catch (RuntimeException e) {
			if (!direct) {
				throw new IOException("media delete failed: " + mFile, e);
			}
		}
		return !mFile.exists();
	}
}
