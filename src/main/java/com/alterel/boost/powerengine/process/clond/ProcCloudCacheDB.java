package com.alterel.boost.powerengine.process.clond;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Cache of the cloud's answers on running apps: per package the clean strategy and where it came
 * from, with the time it was stored. The service process opens it for DatebaseProvider, which
 * serves it to the other processes at the content uri given to getInst.
 */
public class ProcCloudCacheDB extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "proc_cloud_cache.db";
	private static final int DATABASE_VERSION = 1;
	public static final String TABLE_NAME = "proc_cloud_cache";

	private static ProcCloudCacheDB sInst;

	private ProcCloudCacheDB(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	public static synchronized ProcCloudCacheDB getInst(Context context, String contentUri) {
		if (sInst == null) {
			sInst = new ProcCloudCacheDB(context.getApplicationContext());
		}
		return sInst;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME
				+ "(pkgname TEXT PRIMARY KEY, clean_strategy INTEGER, strategy_source INTEGER, update_time INTEGER)");
	}

	/**
	 * A cache only: a new layout starts empty.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		onCreate(db);
	}
}
