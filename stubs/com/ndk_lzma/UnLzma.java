package com.ndk_lzma;

import org.tukaani.xz.LZMAInputStream;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stand-in for the native LZMA decoder, which can't be had here: it hands the work on to the Java
 * decoder of org.tukaani:xz. Returns 0 on success, 1 on failure.
 */
public class UnLzma {
	public int extract7z(String src, String dst) {
		InputStream in = null;
		OutputStream out = null;
		try {
			in = new LZMAInputStream(new BufferedInputStream(new FileInputStream(src)));
			out = new FileOutputStream(dst);
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
			return 0;
		} catch (Exception e) {
			return 1;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (Exception e) {
			}
		}
	}
}
