/*
 * Converts between "k=v&k=v" text and ContentValues, taking keys and values as they are, so a
 * value holding '&' splits differently when parsed back.
 */
package com.cm.base.infoc.network;

import android.content.ContentValues;
import android.text.TextUtils;

public final class DataParser {

	/** "a=1&b=2" to {a=1, b=2}; pieces without '=' are skipped. */
	public static ContentValues toContentValues(String data) {
		ContentValues values = new ContentValues();
		if (!TextUtils.isEmpty(data)) {
			for (String kv : data.split("&")) {
				int i = kv.indexOf('=');
				// i > 0 also drops pieces that start with '='; "a==b" gives key "a" and value
				// "=b".
				if (i > 0) {
					values.put(kv.substring(0, i), kv.substring(i + 1));
				}
			}
		}
		return values;
	}

	/** The reverse of toContentValues. */
	public static String toString(ContentValues values) {
		StringBuilder sb = new StringBuilder();
		if (values != null) {
			for (String key : values.keySet()) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(key).append('=').append(values.getAsString(key));
			}
		}
		return sb.toString();
	}
}
