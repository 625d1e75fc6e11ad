package com.alterel.net.db;

import com.ixvatra.security.MoSecurityApplication;

import java.io.File;

/**
 * Folders for downloaded files, under the app's external files folder (its internal one when
 * there is no external storage). Each is made on first use; null when it cannot be made.
 */
public class DbPath {
	private static final String PICTURE_DIR = "picture";

	/** The folder of cached pictures, ending in a separator. */
	public static String getPictureParentDir() {
		return openFile(PICTURE_DIR, null);
	}

	/**
	 * The folder dir (relative to the root) that files of kind ext are kept in, ending in a
	 * separator. All kinds share the folder; ext only names what the caller stores there.
	 */
	public static String openFile(String dir, String ext) {
		MoSecurityApplication app = MoSecurityApplication.getInstance();
		if (app == null || dir == null) {
			return null;
		}
		File folder = new File(app.getExternalFilesRootDir(), dir);
		if (!folder.isDirectory() && !folder.mkdirs()) {
			return null;
		}
		String path = folder.getAbsolutePath();
		return path.endsWith(File.separator) ? path : path + File.separator;
	}
}
