/*
 * Stores report items in a SQLite table and uploads them in batches, all on the SDK's single
 * worker thread. report() inserts an item and then calls upload(), and upload() runs postNext()
 * unless a post is in flight. postNext() has ReportUtils write the oldest rows to a cache file and
 * posts it; on success it deletes the sent rows by guid and goes on to the next batch. mUploading
 * is read and set only on the worker thread, so two posts never overlap.
 */
package com.cmcm.dmc.sdk.report;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.cmcm.dmc.sdk.base.ContextUtils;
import com.cmcm.dmc.sdk.base.LogUtils;
import com.cmcm.dmc.sdk.base.PrefsUtils;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Collections;
import java.util.List;

/**
 * Keeps report items in dmc_report.db and uploads them in batches of at most LIMIT bytes through
 * ReportUtils to the URL in the "reporter" prefs under "url". Items leave the database only
 * when the server answers 200. A mode of 0 or less turns a type off.
 */
public class Reporter {

	private static final String DEFAULT_URL = "https://dmc.report.example/rpt";
	private static final int LIMIT = 100 * 1024;
	private static Reporter sInstance;

	public interface PostCallback {
		void onCompleted(boolean success);
	}

	/** Text to a file, counting the bytes written. */
	public static class JsonWriter implements Closeable {
		private final Writer mWriter;
		private long mBytes;

		private JsonWriter(Writer writer) {
			mWriter = writer;
		}

		public static JsonWriter create(File file) throws IOException {
			return new JsonWriter(new OutputStreamWriter(new FileOutputStream(file), "UTF-8"));
		}

		public void write(String text) throws IOException {
			mWriter.write(text);
			// Counts UTF-8 bytes, not chars, so the total matches the file; "é" adds 2.
			mBytes += text.getBytes("UTF-8").length;
		}

		public long getWriteBytes() {
			return mBytes;
		}

		@Override
		public void close() throws IOException {
			mWriter.close();
		}
	}

	private SQLiteOpenHelper mDb;
	private ReportUtils mReportUtils;
	private boolean mUploading;

	public static synchronized Reporter getInstance() {
		if (sInstance == null) {
			sInstance = new Reporter();
		}
		return sInstance;
	}

	public void report(int mode, String type, String data) {
		// The item is dropped, not stored, when its type is off or startup has not given a
		// context.
		if (mode <= 0 || ContextUtils.getContext() == null) {
			return;
		}
		final ReportItem item = new ReportItem(mode, type, data);
		LogUtils.log("report %s", item);
		ContextUtils.execute(new Runnable() {
			@Override
			public void run() {
				try {
					ContentValues values = new ContentValues();
					item.initContentValues(values);
					// A failed insert is only logged; upload still runs so stored items keep
					// moving.
					db().insert("items", null, values);
				} catch (Exception e) {
					LogUtils.log("report failed: %s", e);
				}
				upload();
			}
		});
	}

	/** Sends the next batch unless one is on its way; runs on the SDK thread. */
	public void upload() {
		ContextUtils.execute(new Runnable() {
			@Override
			public void run() {
				// A request that arrives during a post is dropped; the success path's own postNext
				// sends whatever is left.
				if (!mUploading) {
					postNext();
				}
			}
		});
	}

	private void postNext() {
		final List<String> guids;
		Context ctx = ContextUtils.getContext();
		File file = new File(ctx.getCacheDir(), "dmc_report.json");
		// ReportUtils and its callback thread are made once, on the first batch, and reused after
		// that.
		if (mReportUtils == null) {
			HandlerThread callbacks = new HandlerThread("dmc_sdk_callback");
			callbacks.start();
			mReportUtils = new ReportUtils(ctx, new Handler(callbacks.getLooper()));
		}
		// At most the 500 oldest rows by _id are handed to write2File along with LIMIT; the guids
		// it returns are the ones deleted on success.
		Cursor cursor = db().query("items", null, null, null, null, null, "_id", "500");
		try {
			guids = mReportUtils.write2File(cursor, file, LIMIT);
		} catch (Exception e) {
			// A write error ends this round; the next upload() or report() tries again.
			return;
		} finally {
			cursor.close();
		}
		if (guids == null || guids.isEmpty()) {
			return;
		}
		mUploading = true;
		String url = PrefsUtils.getConfig("reporter").sp().getString("url", DEFAULT_URL);
		mReportUtils.postData(url, file, new PostCallback() {
			@Override
			public void onCompleted(final boolean success) {
				ContextUtils.execute(new Runnable() {
					@Override
					public void run() {
						mUploading = false;
						// On failure the rows stay in the table and wait for the next upload()
						// call.
						if (success) {
							// One placeholder per guid: three guids give "guid IN (?,?,?)".
							String where = "guid IN (" + TextUtils.join(",", Collections.nCopies(guids.size(), "?")) + ")";
							db().delete("items", where, guids.toArray(new String[0]));
							postNext();
						}
					}
				});
			}
		}, mReportUtils.reportData);
	}

	/**
	 * Opens dmc_report.db lazily at schema version 1; onUpgrade leaves the table as it is.
	 */
	private synchronized SQLiteDatabase db() {
		if (mDb == null) {
			mDb = new SQLiteOpenHelper(ContextUtils.getContext(), "dmc_report.db", null, 1) {
				@Override
				public void onCreate(SQLiteDatabase db) {
					db.execSQL("CREATE TABLE items (_id INTEGER PRIMARY KEY AUTOINCREMENT, mode INTEGER, type TEXT,"
							+ " timestamp INTEGER, data TEXT, ver INTEGER, proto INTEGER, guid TEXT)");
				}

				@Override
				public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
				}
			};
		}
		return mDb.getWritableDatabase();
	}
}
