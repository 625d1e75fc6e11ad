package com.alterel.util;

import org.apache.http.util.EncodingUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {
	private static final char[] HEX = "0123456789abcdef".toCharArray();

	/** Lower-case hex, two digits a byte. */
	public static String encodeHex(byte[] bytes) {
		if (bytes == null) {
			return null;
		}
		char[] out = new char[bytes.length * 2];
		for (int i = 0; i < bytes.length; i++) {
			out[2 * i] = HEX[(bytes[i] >> 4) & 0x0f];
			out[2 * i + 1] = HEX[bytes[i] & 0x0f];
		}
		return new String(out);
	}

	/** The hex MD5 of the UTF-8 package name, or null for a null name. */
	public static String getPackageNameMd5(String pkgName) {
		if (pkgName == null) {
			return null;
		}
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			return encodeHex(md.digest(EncodingUtils.getBytes(pkgName, "UTF-8")));
		} catch (NoSuchAlgorithmException e) {
			return null;
		}
	}
}
