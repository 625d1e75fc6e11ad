package com.alterel.cleancloud.core.appcpu;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.alterel.cleancloud.KCleanCloudGlue;
import com.alterel.cleancloud.core.base.CleanCloudCacheDB;
import com.alterel.cleancloud.core.base.CleanCloudDbOpenHelper;
import com.alterel.cleancloud.core.base.IMyDBRefOpenHelper;
import com.alterel.cleancloud.core.base.SQLiteOpenHelperHolder;

/**
 * The cache of network answers, databases/appcpu_cache.db, table cpu: the cache key, the CPU
 * figures (max, avg, flags), the texts, the replacing package, the language of the texts (none
 * for a package the cloud knows nothing about), when it was stored and whether the cloud lacked
 * the language asked for.
 */
public class KAppCPUCacheDB extends CleanCloudCacheDB {
	public static final String TABLE_CPU = "cpu";
	private final Context mContext;

	public KAppCPUCacheDB(Context context, KCleanCloudGlue glue) {
		mContext = context.getApplicationContext();
		CacheDbOpenHelper.sHolder.initialize(mContext);
	}

	@Override
	public IMyDBRefOpenHelper getOpenHelper(String name) {
		return CacheDbOpenHelper.sHolder.getSQLiteOpenHelper(name);
	}

	@Override
	public String getDefaultDbName() {
		return KAppCPUQueryTaskDef.getCacheDbname();
	}

	@Override
	public String getDefaultDbFilePath() {
		return mContext.getDatabasePath(getDefaultDbName()).getAbsolutePath();
	}

	public static class CacheDbOpenHelper extends CleanCloudDbOpenHelper {
		private static final int DATABASE_VERSION = 1;
		static final SQLiteOpenHelperHolder<CacheDbOpenHelper> sHolder =
				new SQLiteOpenHelperHolder<CacheDbOpenHelper>(CacheDbOpenHelper.class);

		public CacheDbOpenHelper(Context ctx, String dbName) {
			super(ctx, dbName, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_CPU + " (_id TEXT PRIMARY KEY, cpuInfo BLOB,"
					+ " replace TEXT, cause TEXT, upgrade TEXT, replaceTo TEXT, lang TEXT, time INTEGER,"
					+ " langmm INTEGER)");
		}
	}
}
