package com.drarivik.cloudconfig.util;

import android.util.Log;

/**
 * Debug log of the cube SDK, written only while isDebug is set.
 */
public class CloudLog {
	public static boolean isDebug = false;
	private static final String TAG = "CubeSDK";

	public static void d(String msg) {
		if (isDebug) {
			Log.d(TAG, String.valueOf(msg));
		}
	}
}
