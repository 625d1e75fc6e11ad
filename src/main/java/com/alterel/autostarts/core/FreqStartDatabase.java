/*
 * freqstart.db has one table of (pkgname, start_time) rows, with start_time in epoch milliseconds.
 * AutostartService writes and aggregates rows through the singleton's writable database directly.
 * queryFreqStartRecords reads through the provider's content URI with WrapperDatabase and counts
 * rows per package in Java.
 */
package com.alterel.autostarts.core;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.alterel.dao.WrapperDatabase;
import com.alterel.provider.DatebaseProvider;
import com.ixvatra.security.MoSecurityApplication;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Background starts of apps, one row per start, in freqstart.db. The service process opens it for
 * DatebaseProvider; every process reads it through the provider.
 */
public class FreqStartDatabase extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "freqstart.db";
	private static final int DATABASE_VERSION = 1;
	public static final String TABLE_NAME = "freqstart_record";
	public static final String PKG_NAME = "pkgname";
	public static final String START_TIME = "start_time";
	private static final long DAY_MS = 24L * 60 * 60 * 1000;

	/**
	 * One helper per process, so all callers share one open database.
	 */
	private static FreqStartDatabase sInstance;
	private final Context mContext;

	public static class FreqStartRecord {
		public String pkgName;
		public int count;
	}

	private FreqStartDatabase(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		mContext = context;
	}

	public static synchronized FreqStartDatabase getInstance() {
		if (sInstance == null) {
			sInstance = new FreqStartDatabase(MoSecurityApplication.getInstance().getApplicationContext());
		}
		return sInstance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "(_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ PKG_NAME + " TEXT, " + START_TIME + " INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// CREATE TABLE IF NOT EXISTS means this keeps existing rows and only creates a missing
		// table.
		onCreate(db);
	}

	/**
	 * Start counts per package over the last days, in order of first start; null when the
	 * database cannot be read.
	 */
	public List<FreqStartRecord> queryFreqStartRecords(int days) {
		// The product is computed as a long because DAY_MS is long. For example, days 3 reaches
		// back 259,200,000 ms from now.
		long since = System.currentTimeMillis() - days * DAY_MS;
		WrapperDatabase db = new WrapperDatabase(mContext, Uri.parse(DatebaseProvider.FREQSTART_CONTENT_URI));
		Cursor cursor = null;
		try {
			cursor = db.query(TABLE_NAME, new String[] {PKG_NAME}, START_TIME + " >= ?",
					new String[] {String.valueOf(since)}, START_TIME + " ASC");
			// A null cursor is reported as null, the same as an exception.
			if (cursor == null) {
				return null;
			}
			// Rows arrive sorted by start_time ascending, so the LinkedHashMap keeps packages in
			// the order of their earliest start in the range.
			Map<String, FreqStartRecord> map = new LinkedHashMap<String, FreqStartRecord>();
			while (cursor.moveToNext()) {
				String pkg = cursor.getString(0);
				FreqStartRecord record = map.get(pkg);
				if (record == null) {
					record = new FreqStartRecord();
					record.pkgName = pkg;
					map.put(pkg, record);
				}
				// Each row is one start, so rows for a, b, a yield a=2 first and then b=1.
				record.count++;
			}
			return new ArrayList<FreqStartRecord>(map.values());
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
}
