package com.alterel.functionactivity.report;

import android.util.Log;

import com.alterel.kinfoc.KInfocClient;
import com.alterel.kinfoc.KInfocClientAssist;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One row of a report table: columns kept in the order they were first set, sent by report() as
 * "k=v&k=v" to the KInfoc client. reset() runs from the constructor and after every report, so a
 * subclass gives its columns their defaults there.
 */
public class BaseTracer {

	/** Set by PermanentService for debuggable builds; report() then checks each row. */
	public static boolean DEBUG = false;

	private final String mTableName;
	private final Map<String, String> mValues = new LinkedHashMap<String, String>();

	public BaseTracer(String tableName) {
		mTableName = tableName;
		reset();
	}

	/** Bytes to whole megabytes. */
	public static long M(long bytes) {
		return bytes / (1024 * 1024);
	}

	public void set(String key, int value) {
		mValues.put(key, String.valueOf(value));
	}

	public void set(String key, long value) {
		mValues.put(key, String.valueOf(value));
	}

	public void set(String key, byte value) {
		mValues.put(key, String.valueOf(value));
	}

	/** Booleans are sent as 1 and 0. */
	public void set(String key, boolean value) {
		mValues.put(key, value ? "1" : "0");
	}

	/** A null string is sent empty. */
	public void set(String key, String value) {
		mValues.put(key, value == null ? "" : value);
	}

	public String getAsString(String key, String def) {
		String value = mValues.get(key);
		return value == null ? def : value;
	}

	/** Clears every column; subclasses set their defaults after calling it or instead of it. */
	public void reset() {
		mValues.clear();
	}

	protected void onPreReport() {
	}

	protected void onPostReport() {
	}

	public void report() {
		onPreReport();
		String data = toString();
		if (DEBUG && !KInfocClient.getInstance().isValidateData(mTableName, data)) {
			Log.w("BaseTracer", "bad row " + mTableName + ": " + data);
		}
		KInfocClientAssist.getInstance().reportData(mTableName, data);
		onPostReport();
		mValues.clear();
		reset();
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : mValues.entrySet()) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(e.getKey()).append('=').append(e.getValue());
		}
		return sb.toString();
	}
}
