package com.cm.base.infoc.network;

import android.util.Log;

/**
 * The SDK's log; debug lines only when isDebug is set.
 */
public class InfocLog {

	private static final String TAG = "InfocSDK";

	public static boolean isDebug = false;

	public static void logDebug(String msg) {
		if (isDebug) {
			Log.d(TAG, msg);
		}
	}

	public static void logWarning(String msg) {
		Log.w(TAG, msg);
	}

	public static void logError(String msg) {
		Log.e(TAG, msg);
	}

	public static void logException(Throwable e) {
		Log.e(TAG, "exception", e);
	}
}
