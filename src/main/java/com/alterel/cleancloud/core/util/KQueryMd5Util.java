package com.alterel.cleancloud.core.util;

import org.apache.http.util.EncodingUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The package keys of the clean cloud: the MD5 of the lower-case package name, and its high 64
 * bits (big-endian) as the short key of the local databases.
 */
public class KQueryMd5Util {

	/** A new MD5 digest, or null where the platform has none. */
	public static MessageDigest getMd5Digest() {
		try {
			return MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			return null;
		}
	}

	public static byte[] getPkgQueryMd5Bytes(MessageDigest digest, String pkgName) {
		if (digest == null || pkgName == null) {
			return null;
		}
		digest.reset();
		return digest.digest(EncodingUtils.getBytes(pkgName, "UTF-8"));
	}

	public static long getMD5High64BitFromMD5(byte[] md5) {
		long value = 0;
		for (int i = 0; md5 != null && i < 8 && i < md5.length; i++) {
			value = (value << 8) | (md5[i] & 0xff);
		}
		return value;
	}
}
