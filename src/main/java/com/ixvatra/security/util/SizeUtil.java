package com.ixvatra.security.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

/** Byte counts as text with the largest fitting unit: "512B", "1.5KB", "3.25GB". */
public class SizeUtil {
	private static final String[] UNITS = { "B", "KB", "MB", "GB", "TB" };

	/** Up to two decimals. */
	public static String formatSize(long size) {
		return formatSize(size, 2);
	}

	/** Up to `decimals` decimals, trailing zeros dropped; a negative size counts as 0. */
	public static String formatSize(long size, int decimals) {
		double value = Math.max(size, 0);
		int unit = 0;
		while (value >= 1024 && unit < UNITS.length - 1) {
			value /= 1024;
			unit++;
		}
		int scale = Math.max(decimals, 0);
		BigDecimal d = BigDecimal.valueOf(value).setScale(scale, RoundingMode.HALF_UP);
		if (d.compareTo(BigDecimal.valueOf(1024)) >= 0 && unit < UNITS.length - 1) {
			d = BigDecimal.valueOf(value / 1024).setScale(scale, RoundingMode.HALF_UP);
			unit++;
		}
		return d.stripTrailingZeros().toPlainString() + UNITS[unit];
	}
}
