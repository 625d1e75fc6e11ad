/*
 * Encodes short, int and byte values as big-endian byte arrays.
 */
package com.cmcm.dmc.sdk.report;

/**
 * Numbers to bytes in network order (big-endian).
 */
public class ByteUtils {

	public static byte[] shortToByte2(short value) {
		return new byte[] { (byte) (value >> 8), (byte) value };
	}

	public static byte[] intToByte4(int value) {
		// 0x01020304 gives {1, 2, 3, 4}; each cast keeps the shifted value's low eight bits.
		return new byte[] { (byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value };
	}

	public static byte[] byteToByte(byte value) {
		return new byte[] { value };
	}
}
