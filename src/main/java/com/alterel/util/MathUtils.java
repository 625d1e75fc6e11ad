package com.alterel.util;

import java.util.Random;

public class MathUtils {
	private static final Random sRandom = new Random();

	/** A random int from min to max, both included; min when max is not above it. */
	public static int random(int min, int max) {
		if (max <= min) {
			return min;
		}
		return min + sRandom.nextInt(max - min + 1);
	}
}
