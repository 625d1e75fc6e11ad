package com.alterel.cleancloud.core.util;

/**
 * Byte packing of the query packets: numbers little-endian, hex text as raw bytes, and the XOR
 * with the query key.
 */
public class EnDeCodeUtils {

	public static void copyShortToBytes(short value, byte[] buf, int off) {
		buf[off] = (byte) value;
		buf[off + 1] = (byte) (value >> 8);
	}

	public static void copyIntToBytes(int value, byte[] buf, int off) {
		for (int i = 0; i < 4; i++) {
			buf[off + i] = (byte) (value >> (8 * i));
		}
	}

	/** Writes up to len bytes from the hex text; bytes the text lacks are left as they are. */
	public static void copyHexStringtoBytes(String hex, byte[] buf, int off, int len) {
		if (hex == null) {
			return;
		}
		for (int i = 0; i < len && 2 * i + 1 < hex.length(); i++) {
			buf[off + i] = (byte) ((Character.digit(hex.charAt(2 * i), 16) << 4)
					| Character.digit(hex.charAt(2 * i + 1), 16));
		}
	}

	/** XORs len bytes from off with the key, repeated; applying it twice restores the bytes. */
	public static void xorEncodeBytes(byte[] buf, int off, int len, byte[] key) {
		if (buf == null || key == null || key.length == 0) {
			return;
		}
		for (int i = 0; i < len; i++) {
			buf[off + i] ^= key[i % key.length];
		}
	}
}
