package com.alterel.cleancloud.core.util;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * SQL helpers of the clean cloud databases.
 */
public class KDBUtils {

	/**
	 * Batch i of the values in increasing order, step values a batch, as an SQL list "(a,b,...)";
	 * null once i is past the last batch. Sorts the array.
	 */
	public static String arrayLongToSQLInStringIncreasing(long[] values, int step, int i) {
		if (values == null || step <= 0 || i < 0 || (long) i * step >= values.length) {
			return null;
		}
		Arrays.sort(values);
		StringBuilder sb = new StringBuilder("(");
		int end = Math.min(values.length, (i + 1) * step);
		for (int k = i * step; k < end; k++) {
			if (k > i * step) {
				sb.append(',');
			}
			sb.append(values[k]);
		}
		return sb.append(')').toString();
	}

	/** As arrayLongToSQLInStringIncreasing, for text values, each quoted as an SQL literal. */
	public static String collectionToSQLInStringIncreasing(Collection<String> values, int step, int i) {
		if (values == null || step <= 0 || i < 0 || (long) i * step >= values.size()) {
			return null;
		}
		List<String> sorted = new ArrayList<String>(values);
		Collections.sort(sorted);
		StringBuilder sb = new StringBuilder("(");
		int end = Math.min(sorted.size(), (i + 1) * step);
		for (int k = i * step; k < end; k++) {
			if (k > i * step) {
				sb.append(',');
			}
			sb.append('\'').append(sorted.get(k).replace("'", "''")).append('\'');
		}
		return sb.append(')').toString();
	}

	/** Drops every table, index, view and trigger the database holds, except SQLite's and Android's own. */
	public static void clearDatabase(SQLiteDatabase db) {
		List<String[]> items = new ArrayList<String[]>();
		Cursor c = db.rawQuery("SELECT type, name FROM sqlite_master WHERE type IN ('table','view','trigger')"
				+ " AND name NOT LIKE 'sqlite_%' AND name != 'android_metadata'", null);
		try {
			while (c.moveToNext()) {
				items.add(new String[] {c.getString(0), c.getString(1)});
			}
		} finally {
			c.close();
		}
		for (String[] item : items) {
			db.execSQL("DROP " + item[0].toUpperCase() + " IF EXISTS \"" + item[1].replace("\"", "\"\"") + "\"");
		}
	}
}
