package com.ixvatra.security.update;

/**
 * Small helpers shared by the update code.
 */
public class Miscellaneous {
	private static final char[] HEX = "0123456789abcdef".toCharArray();

	/** Lower-case hex, two digits a byte; null for null. */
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

	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}
}
