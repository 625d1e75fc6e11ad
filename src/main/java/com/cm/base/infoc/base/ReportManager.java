/*
 * report turns a ReportBean into one line of text and inserts it into the rows table on a single
 * worker thread. send runs on that same worker: after each insert when reportInProcess is set, and
 * from flush, the hourly timer or the receiver. It posts up to 100 stored lines, then deletes them
 * or marks them by the response. Each row carries type, target table, the line, insert time and a
 * try count, which send uses to pick, expire and retry rows. report does nothing before context is
 * set, and send does nothing without a context, a server URL or a network.
 */
package com.cm.base.infoc.base;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;

import com.cm.base.infoc.InfocSDK;
import com.cm.base.infoc.bean.ReportBean;
import com.cm.base.infoc.bean.ReportState;
import com.cm.base.infoc.network.DataParser;
import com.cm.base.infoc.network.InfocLog;
import com.cm.base.infoc.network.NetworkUtils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stores every record in the database infoc_sdk.db, which all processes share, and in the
 * reporting process posts the stored records to InfocSDK.getServerUrl(). The body is a line
 * "port=..&userid=..&ver=.." and then one line "table:k=v&k=v" per record (the record's own
 * columns, then public data, session id and uptime). Active records go on any network, the rest
 * only where InfocSDK.getBatchReportNetState() allows. HTTP 200 deletes the posted records;
 * otherwise their try count grows, and records past the expire count or day are dropped.
 */
public class ReportManager {

	/**
	 * Used both for the timer period and for the expire-day arithmetic.
	 */
	private static final long HOUR = 60 * 60 * 1000;
	private static ReportManager sInstance;

	public boolean multiProcess;
	public Context context;
	public Handler handler;
	/**
	 * When false, report only stores rows, and sending is left to flush, the timer or the
	 * receiver.
	 */
	public boolean reportInProcess = true;
	public boolean autoAddUptime;
	public ReportState reportState = ReportState.OPEN;
	public String activeTableName = "cube_infoc_active";
	public String serviceActiveTableName = "cube_infoc_sactive";
	/** Optional table formats, lines "table:col,col"; records that don't fit are dropped. */
	public InputStream datFileInputStream;

	/** Connectivity and locale changes and the old alarm: send what is stored. */
	public final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context ctx, Intent intent) {
			PublicDataManager pd = PublicDataManager.getInstance();
			// lang is refreshed only when the host already supplies a lang column.
			if (Intent.ACTION_LOCALE_CHANGED.equals(intent.getAction()) && pd.publicData != null
					&& pd.publicData.containsKey("lang")) {
				ContentValues lang = new ContentValues();
				lang.put("lang", Locale.getDefault().getLanguage());
				pd.updatePublicData(lang);
			}
			flush();
		}
	};

	/**
	 * One worker thread runs every insert and send in order, so two sends in this process never
	 * overlap.
	 */
	private final ExecutorService mWorker = Executors.newSingleThreadExecutor();
	/**
	 * Reposts itself an hour after each run while handler is set; startTimer removes a pending run
	 * first, so only one chain exists.
	 */
	private final Runnable mTimer = new Runnable() {
		@Override
		public void run() {
			flush();
			if (handler != null) {
				handler.postDelayed(this, HOUR);
			}
		}
	};
	private SQLiteOpenHelper mDb;
	private Map<String, Set<String>> mFormats;

	public static synchronized ReportManager getInstance() {
		if (sInstance == null) {
			sInstance = new ReportManager();
		}
		return sInstance;
	}

	public void report(ReportBean bean) {
		if (context == null) {
			InfocLog.logError("report before init: " + bean.tableName);
			return;
		}
		// Type 2 goes to the active table, type 3 to the service active table, and any other type
		// to the bean's own table.
		String table = bean.type == 2 ? activeTableName : bean.type == 3 ? serviceActiveTableName : bean.tableName;
		ContentValues data = bean.data == null ? new ContentValues() : bean.data;
		// An empty table name or a record that fails the optional format is dropped before
		// anything is stored.
		if (TextUtils.isEmpty(table) || !fitsFormat(table, data)) {
			InfocLog.logError("record does not fit its table: " + table);
			return;
		}
		String row = DataParser.toString(data);
		// type 5 is sent Base64-encoded in one column
		if (bean.type == 5) {
			row = "edata=" + Base64.encodeToString(row.getBytes(), Base64.NO_WRAP);
		}
		// Public data, session id and uptime are appended after any Base64 step, so they stay in
		// clear text. For example, a type 5 record with text a=1 and session 5000 becomes
		// "edata=YT0x&sessionid=5000".
		PublicDataManager pd = PublicDataManager.getInstance();
		String more = DataParser.toString(pd.publicData);
		if (!TextUtils.isEmpty(pd.sessionId)) {
			more += (more.length() > 0 ? "&" : "") + "sessionid=" + pd.sessionId;
		}
		if (autoAddUptime || InfocSDK.isAutoAddUptime()) {
			// uptime is the wall-clock time in whole seconds when the record is reported.
			more += (more.length() > 0 ? "&" : "") + "uptime=" + System.currentTimeMillis() / 1000;
		}
		if (more.length() > 0) {
			row += (row.length() > 0 ? "&" : "") + more;
		}
		// The row is built on the caller's thread, so public data and session id are those at
		// report time, not at send time.
		final ContentValues values = new ContentValues();
		values.put("type", bean.type);
		values.put("tbl", table);
		values.put("data", row);
		values.put("time", System.currentTimeMillis());
		values.put("tries", 0);
		mWorker.execute(new Runnable() {
			@Override
			public void run() {
				try {
					db().insert("rows", null, values);
					if (reportInProcess) {
						send();
					}
				} catch (RuntimeException e) {
					InfocLog.logException(e);
				}
			}
		});
	}

	/** Sends what is stored, on the worker thread. */
	public void flush() {
		mWorker.execute(new Runnable() {
			@Override
			public void run() {
				try {
					send();
				} catch (RuntimeException e) {
					InfocLog.logException(e);
				}
			}
		});
	}

	/** First send 12 s from now, then hourly. */
	public void startTimer() {
		if (handler != null) {
			handler.removeCallbacks(mTimer);
			handler.postDelayed(mTimer, 12 * 1000);
		}
	}

	public void setReportState(ReportState state) {
		reportState = state;
	}

	/**
	 * Opened lazily under the monitor, so report and send share one helper; the schema is version
	 * 1 with no upgrade steps.
	 */
	private synchronized SQLiteDatabase db() {
		if (mDb == null) {
			mDb = new SQLiteOpenHelper(context, "infoc_sdk.db", null, 1) {
				@Override
				public void onCreate(SQLiteDatabase db) {
					db.execSQL("CREATE TABLE rows (_id INTEGER PRIMARY KEY AUTOINCREMENT, type INTEGER,"
							+ " tbl TEXT, data TEXT, time INTEGER, tries INTEGER)");
				}

				@Override
				public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
				}
			};
		}
		return mDb.getWritableDatabase();
	}

	private void send() {
		String url = InfocSDK.getServerUrl();
		if (context == null || TextUtils.isEmpty(url) || !NetworkUtils.isNetworkConnected(context)) {
			return;
		}
		SQLiteDatabase db = db();
		// Expiry runs before selecting. With an expire day of 7, rows older than now minus
		// 604,800,000 ms are deleted, as are rows whose try count has reached the expire count.
		long oldest = System.currentTimeMillis() - InfocSDK.getExpireDay() * 24 * HOUR;
		db.delete("rows", "time<? OR tries>=?",
				new String[] { String.valueOf(oldest), String.valueOf(InfocSDK.getExpireCount()) });
		PublicDataManager pd = PublicDataManager.getInstance();
		StringBuilder body = new StringBuilder("port=").append(pd.port).append("&userid=").append(pd.userId)
				.append("&ver=").append(InfocSDK.getSDKVersion()).append('\n');
		List<String> ids = new ArrayList<String>();
		// Picks at most 100 rows, lowest _id first. When batch reporting is not allowed, only
		// active rows (types 2 and 3) are picked and the rest wait.
		Cursor c = db.query("rows", new String[] { "_id", "tbl", "data" },
				NetworkUtils.isBatchReportAllowed(context) ? null : "type IN (2,3)", null, null, null, "_id", "100");
		try {
			while (c.moveToNext()) {
				ids.add(c.getString(0));
				body.append(c.getString(1)).append(':').append(c.getString(2)).append('\n');
			}
		} finally {
			c.close();
		}
		if (ids.isEmpty()) {
			return;
		}
		// One placeholder per id, so three ids give "_id IN (?,?,?)"; the same where and args
		// serve the delete or the update.
		String where = "_id IN (" + TextUtils.join(",", Collections.nCopies(ids.size(), "?")) + ")";
		String[] args = ids.toArray(new String[0]);
		// Only HTTP 200 deletes the posted rows. Any other result raises their try count, and once
		// it reaches the expire count a later send's expiry removes them.
		if (post(url, body.toString())) {
			db.delete("rows", where, args);
		} else {
			db.execSQL("UPDATE rows SET tries=tries+1 WHERE " + where, args);
		}
	}

	private boolean post(String url, String body) {
		HttpURLConnection conn = null;
		try {
			// The body is sent as UTF-8, and its byte length fixes the streamed length.
			byte[] bytes = body.getBytes("UTF-8");
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10 * 1000);
			conn.setReadTimeout(10 * 1000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "text/plain; charset=utf-8");
			conn.setFixedLengthStreamingMode(bytes.length);
			OutputStream out = conn.getOutputStream();
			out.write(bytes);
			out.close();
			return conn.getResponseCode() == HttpURLConnection.HTTP_OK;
		} catch (Exception e) {
			InfocLog.logException(e);
			return false;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private synchronized boolean fitsFormat(String table, ContentValues data) {
		// The format file is read only on the first call, which uses up the stream. Each line
		// "table:col,col" maps a table to its allowed columns.
		if (mFormats == null) {
			mFormats = new HashMap<String, Set<String>>();
			if (datFileInputStream != null) {
				try {
					BufferedReader reader = new BufferedReader(new InputStreamReader(datFileInputStream, "UTF-8"));
					String line;
					while ((line = reader.readLine()) != null) {
						int i = line.indexOf(':');
						// Lines without a colon, or starting with one, are skipped.
						if (i > 0) {
							mFormats.put(line.substring(0, i).trim(),
									new HashSet<String>(Arrays.asList(line.substring(i + 1).trim().split(","))));
						}
					}
					reader.close();
				} catch (Exception e) {
					InfocLog.logException(e);
				}
			}
		}
		Set<String> columns = mFormats.get(table);
		// With no formats loaded every record fits. Otherwise the table must be listed and every
		// column of the record allowed: with "t:a,b", {a} fits, {a,c} does not, and table u is
		// refused.
		return mFormats.isEmpty() || (columns != null && columns.containsAll(data.keySet()));
	}
}
