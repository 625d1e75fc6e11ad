package com.ixvatra.security;

import java.util.zip.CRC32;

/**
 * The dump key names a crash by where it happened, not by its message: a CRC32 (decimal,
 * 0..4294967295) over each exception class in the cause chain and its top frames as class.method.
 * Line numbers stay out, so the same crash keeps its key across builds.
 */
public class CalcDumpKey {
	private static final int MAX_FRAMES = 10;
	private static final int MAX_CAUSES = 10;

	public static String getDumpKey2(Throwable ex) {
		StringBuilder sb = new StringBuilder();
		int causes = 0;
		for (Throwable c = ex; c != null && causes < MAX_CAUSES; c = c.getCause(), causes++) {
			sb.append(c.getClass().getName()).append('\n');
			StackTraceElement[] frames = c.getStackTrace();
			for (int i = 0; i < frames.length && i < MAX_FRAMES; i++) {
				sb.append(frames[i].getClassName()).append('.').append(frames[i].getMethodName()).append('\n');
			}
		}
		CRC32 crc = new CRC32();
		crc.update(sb.toString().getBytes());
		return Long.toString(crc.getValue());
	}
}
