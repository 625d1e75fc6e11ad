package com.cmcm.dmc.sdk.base;

import android.text.TextUtils;
import android.util.Log;

public class LogUtils {

	/**
	 * Logs when EnvConfig.LOG is set. A first argument without '%' is a tag, and the arguments
	 * follow it.
	 */
	public static void log(String format, Object... args) {
		if (!EnvConfig.LOG) {
			return;
		}
		String msg;
		if (args.length == 0) {
			msg = format;
		} else if (format != null && format.indexOf('%') >= 0) {
			msg = String.format(format, args);
		} else {
			msg = format + " " + TextUtils.join(" ", args);
		}
		Log.d("dmc_sdk", String.valueOf(msg));
	}
}
