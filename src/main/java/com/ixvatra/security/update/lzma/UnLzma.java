package com.ixvatra.security.update.lzma;

import org.tukaani.xz.LZMAInputStream;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Java decoder for ".lzma" (LZMA-alone) files. unzip returns 0 on success, 1 when the source is
 * missing, 2 when it does not decode and 3 when the target can't be written; a failed target is
 * deleted.
 */
public class UnLzma {

	public int unzip(String src, String dst) {
		if (src == null || dst == null || !new File(src).isFile()) {
			return 1;
		}
		int ret = 0;
		InputStream in = null;
		OutputStream out = null;
		try {
			in = new LZMAInputStream(new BufferedInputStream(new FileInputStream(src)));
			try {
				out = new FileOutputStream(dst);
			} catch (IOException e) {
				return ret = 3;
			}
			byte[] buf = new byte[8192];
			int n;
			while ((n = read(in, buf)) > 0) {
				try {
					out.write(buf, 0, n);
				} catch (IOException e) {
					return ret = 3;
				}
			}
		} catch (IOException e) {
			ret = 2;
		} finally {
			close(in);
			close(out);
			if (ret != 0) {
				new File(dst).delete();
			}
		}
		return ret;
	}

	private static int read(InputStream in, byte[] buf) throws LzmaException {
		try {
			return in.read(buf);
		} catch (IOException e) {
			throw new LzmaException(e.getMessage());
		}
	}

	private static void close(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
			}
		}
	}
}
