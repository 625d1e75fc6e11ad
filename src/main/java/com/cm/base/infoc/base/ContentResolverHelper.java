package com.cm.base.infoc.base;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.cm.base.infoc.network.InfocLog;

/**
 * Writes config values through the host's provider, "providerAuthority/long/key", column
 * "value"; InfocConfig reads them back through getType.
 */
public class ContentResolverHelper {

	public static Context context;

	public static String providerAuthority;

	public static void putLongValue(String key, long value) {
		if (context == null || providerAuthority == null) {
			InfocLog.logError("ContentResolverHelper not initialised");
			return;
		}
		ContentValues values = new ContentValues();
		values.put("value", value);
		try {
			context.getContentResolver().update(Uri.parse(providerAuthority + "/long/" + key), values, null, null);
		} catch (Exception e) {
			InfocLog.logException(e);
		}
	}
}
