package com.alterel.cleancloud.core.base;

import android.database.sqlite.SQLiteDatabase;

/**
 * Open helper whose database handle is shared with a reference count: each my-get takes a
 * reference, releaseReference gives one back, myClose drops the holder's own.
 */
public interface IMyDBRefOpenHelper {
	SQLiteDatabase myGetWritableDatabase();

	SQLiteDatabase myGetReadableDatabase();

	/** The handle already open, or null; takes no reference. */
	SQLiteDatabase getDatabase();

	void myClose();

	void acquireReference();

	void releaseReference();
}
