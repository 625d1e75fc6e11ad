/*
 * Packs a folder tree into a new zip file. zipFolder checks the paths and opens the output, then
 * add recurses through the tree. It writes an entry for each folder and each file under its path
 * relative to the root.
 */
package com.alterel.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipHelper {
	/**
	 * Writes everything under folder into a new zip at zipPath, with entry names relative to
	 * folder. A failed zip is removed.
	 */
	public static void zipFolder(String folder, String zipPath) throws IOException {
		if (folder == null || zipPath == null) {
			throw new IOException("no path");
		}
		File root = new File(folder);
		if (!root.isDirectory()) {
			throw new IOException("not a folder: " + folder);
		}
		File zip = new File(zipPath);
		// ok becomes true only when add returns normally, so on any exception the stream is still
		// closed first and the half-written zip is then deleted.
		boolean ok = false;
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
		try {
			add(out, root, "");
			ok = true;
		} finally {
			out.close();
			if (!ok) {
				zip.delete();
			}
		}
	}

	private static void add(ZipOutputStream out, File dir, String prefix) throws IOException {
		File[] children = dir.listFiles();
		// A folder that cannot be listed adds nothing and is not treated as an error.
		if (children == null) {
			return;
		}
		byte[] buf = new byte[8192];
		for (File f : children) {
			String name = prefix + f.getName();
			if (f.isDirectory()) {
				// Each folder gets its own empty entry ending in a slash, so empty folders are
				// kept; its children take name + "/" as their prefix, giving entries like a/ and
				// a/b.txt.
				out.putNextEntry(new ZipEntry(name + "/"));
				out.closeEntry();
				add(out, f, name + "/");
				continue;
			}
			out.putNextEntry(new ZipEntry(name));
			InputStream in = new FileInputStream(f);
			try {
				int n;
				while ((n = in.read(buf)) > 0) {
					out.write(buf, 0, n);
				}
			} finally {
				in.close();
			}
			out.closeEntry();
		}
	}
}
