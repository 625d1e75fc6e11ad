package com.alterel.cleancloud.core.base;

import android.database.sqlite.SQLiteDatabase;

/**
 * A cloud database opened on demand from its default file, or from its backup file when that
 * fails.
 */
public interface MySQLiteDB {

	/** An open database together with the helper that holds its reference. */
	class MyDBData {
		public SQLiteDatabase mDb;
		public IMyDBRefOpenHelper mDbOpenHelper;
	}

	boolean initDb();

	void unInitDb();

	SQLiteDatabase getDatabase();

	MyDBData getDatabaseData();

	/** Must be paired with releaseReference. */
	MyDBData getDatabaseAndAcquireReference();

	void releaseReference(MyDBData toRelease);

	String getDefaultDbName();

	String getDefaultDbFilePath();

	String getBackupDbName();

	String getBackupDbFilePath();

	IMyDBRefOpenHelper getOpenHelper(String name);
}
