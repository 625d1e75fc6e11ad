package com.alterel.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;

/**
 * File walks done in Java: listing, size counting and copying.
 */
public class PathOperFunc {

	/** A listing of names; release() drops it once the caller is done. */
	public interface IKStringList extends Iterable<String> {
		int size();

		void release();
	}

	/**
	 * Asked when a copy would write over an existing file. onExistFile returns 0 to keep the
	 * existing file, 1 to stop the whole copy, 2 to overwrite it.
	 */
	public interface ICopyCallback {
		int onExistFile(File file);

		abstract class Stub implements ICopyCallback {
		}
	}

	/** The entries of a folder, or null when path is not a readable folder. */
	public static File[] listFiles(String path) {
		if (path == null) {
			return null;
		}
		File dir = new File(path);
		return dir.isDirectory() ? dir.listFiles() : null;
	}

	/**
	 * Adds to result the size in bytes [0], the number of folders below path [1] and the number of
	 * files [2]. A plain file counts as one file. Symbolic links are not followed, so a link to a
	 * folder counts as a file of its own size. Stops early when ctrl says so.
	 */
	public static void computeFileSize(String path, long[] result, IProgressCtrl ctrl) {
		if (path == null || result == null || result.length < 3) {
			return;
		}
		File f = new File(path);
		if (!f.exists()) {
			return;
		}
		if (!f.isDirectory() || Files.isSymbolicLink(f.toPath())) {
			result[0] += f.length();
			result[2]++;
			return;
		}
		File[] children = f.listFiles();
		if (children == null) {
			return;
		}
		for (File child : children) {
			if (ctrl != null && ctrl.isStop()) {
				return;
			}
			if (child.isDirectory() && !Files.isSymbolicLink(child.toPath())) {
				result[1]++;
			}
			computeFileSize(child.getPath(), result, ctrl);
		}
	}

	/**
	 * Copies a file, or a folder with everything in it, to dst. Missing folders on the way are
	 * made. Returns false when src is missing, a write fails, ctrl stops it or cb asks to stop.
	 */
	public static boolean copyFile(String src, String dst, IProgressCtrl ctrl, ICopyCallback cb) {
		if (src == null || dst == null) {
			return false;
		}
		File from = new File(src);
		if (!from.exists()) {
			return false;
		}
		return copy(from, new File(dst), ctrl, cb);
	}

	private static boolean copy(File from, File to, IProgressCtrl ctrl, ICopyCallback cb) {
		if (ctrl != null && ctrl.isStop()) {
			return false;
		}
		if (from.isDirectory()) {
			if (!to.isDirectory() && !to.mkdirs()) {
				return false;
			}
			File[] children = from.listFiles();
			if (children == null) {
				return true;
			}
			for (File child : children) {
				if (!copy(child, new File(to, child.getName()), ctrl, cb)) {
					return false;
				}
			}
			return true;
		}
		if (to.exists()) {
			int act = cb == null ? 2 : cb.onExistFile(to);
			if (act == 0) {
				return true;
			}
			if (act == 1) {
				return false;
			}
		}
		File parent = to.getParentFile();
		if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
			return false;
		}
		InputStream in = null;
		OutputStream out = null;
		try {
			in = new FileInputStream(from);
			out = new FileOutputStream(to);
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			return true;
		} catch (IOException e) {
			to.delete();
			return false;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
			}
		}
	}
}
