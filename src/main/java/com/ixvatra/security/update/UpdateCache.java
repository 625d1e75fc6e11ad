/*
 * Keeps a download cache directory through a lazily created singleton. initialize stores and
 * creates the directory and prunes it, and must run before the other methods because every path is
 * built from the prefix it stores. Callers turn a path into a digest-based file id with
 * getCacheId, build that file's full path with getCachePath, and ask hasCache whether the file
 * still matches an expected size and MD5.
 */
package com.ixvatra.security.update;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;

public class UpdateCache {

	private static final String SUFFIX_TMP = ".tmp";
	/**
	 * 48 hours in milliseconds (1000*60*60*48 = 172,800,000), which still fits in int arithmetic
	 * before widening to long.
	 */
	private static final long TIME_INTERVAL = 1000 * 60 * 60 * 48;
	private static UpdateCache updateCache;
	/**
	 * Synchronized so that concurrent first calls create only one instance.
	 */
	public static synchronized UpdateCache getInstance() {
		if (updateCache == null) {
			updateCache = new UpdateCache();
		}
		return updateCache;
	}
	
	private String mCachePath;
	
	public void initialize(final String cachePath) {
		mCachePath = FileUtils.addSlash(cachePath);
		(new File(mCachePath)).mkdirs();
		try {
			long deadTime = System.currentTimeMillis() - TIME_INTERVAL;	// two days
			File[] allFiles = (new File(mCachePath)).listFiles();
			if (allFiles != null) {
				for (File file : allFiles) {
					// A .tmp file is deleted whatever its age; any other file is deleted only when
					// it was last modified before the cutoff.
					if (file.getName().endsWith(SUFFIX_TMP)) {
						file.delete();
					} else if (file.lastModified() < deadTime) {
						file.delete();
					}
				}
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * MD5 of the path's UTF-8 bytes, encoded with encodeHex, so the same path always maps to the
	 * same cache file name; returns null if digesting throws.
	 */
	public String getCacheId(final String path) {
		String s = null;
		try {
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			md5.update(path.getBytes("UTF-8"));
			s = Miscellaneous.encodeHex(md5.digest());
		} catch (Exception e) {
		}
		return s;
	}
	
	/**
	 * True only when the file exists, its length equals size, md5 is non-empty and the file digest
	 * equals it ignoring case; otherwise an existing file is deleted, so a size mismatch removes
	 * it without hashing it.
	 */
	public boolean hasCache(final String id, int size, final String md5) {
		boolean retVal = false;
		File file = new File(mCachePath + id);
		if (file.exists() && file.length() == size && (!Miscellaneous.isEmpty(md5))) {
			String fileMd5 = calcMd5(file);
			if (!Miscellaneous.isEmpty(fileMd5)) {
				retVal = fileMd5.equalsIgnoreCase(md5);
			}
		}
		if ((!retVal) && file.exists()) {
			file.delete();
		}
		return retVal;
	}
	
	public String getCachePath(final String id) {
		return mCachePath + id;
	}
	
	/**
	 * Digests the file in 4096-byte chunks and returns the encoded digest, or null on any failure;
	 * the stream is closed in every case.
	 */
	private String calcMd5(File file) {
		String result = null;
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(file);
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			final int BUF_SIZE = 4096;
			byte[] buffer = new byte[BUF_SIZE];
			int bytes;
			while ((bytes = fis.read(buffer, 0, BUF_SIZE)) > 0) {
				md5.update(buffer, 0, bytes);
			}
			result = Miscellaneous.encodeHex(md5.digest());
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}
}
