/*
 * Routes content-provider style query, insert, update, delete and bulk insert calls to a
 * subclass-supplied SQLiteDatabase, picking the table from the Uri through getTable. Every
 * operation first checks that getDatabase() returned a handle and that the table name is
 * non-empty; otherwise it does nothing and returns null or 0. Inserts go through one helper that
 * uses either replace or plain insert, depending on a mode flag set beforehand.
 */
package com.alterel.cleancloud.core.base;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

public abstract class ProviderDBWrapper {

	private Context mContext;
	private boolean mInsertUseReplaceMode = false;
	
	public ProviderDBWrapper(Context context) {
		mContext = context;
	}
	
	/**
	 * When true, later inserts use replace, so a row with a conflicting key is swapped out instead
	 * of making the insert fail.
	 */
	public void setInsertUseReplaceMode(boolean replaceMode) {
		mInsertUseReplaceMode = replaceMode;
	}
	
	public abstract SQLiteDatabase getDatabase();

	public String getType(Uri uri) {
		return null;
	}
	
	public String getTable(Uri uri) {
		return KDBUriUtils.getTable(uri);
	}

	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		Cursor cursor = null;
		SQLiteDatabase db = getDatabase();
		if (db != null) {
			String tableName = getTable(uri);
			if (!TextUtils.isEmpty(tableName)) {
				cursor = db.query(tableName, projection, selection,
						selectionArgs, null, null, sortOrder);
			}
		}
		return cursor;
	}

	public Uri insert(Uri uri, ContentValues values) {
		Uri result = null;
		SQLiteDatabase db = getDatabase();
		if (db != null) {
			String tableName = getTable(uri);
			if (!TextUtils.isEmpty(tableName)) {
				long rowid = _insert(db, tableName, values);
				// SQLiteDatabase reports a failed insert as -1, so only a real row id is appended
				// to the Uri, e.g. row 7 gives uri/7.
				if (rowid > -1) {
					result = ContentUris.withAppendedId(uri, rowid);
				}
			}
		}
		return result;
	}
	
	private long _insert(SQLiteDatabase db, String tableName, ContentValues values) {
		long rowid = -1;

		if (mInsertUseReplaceMode)
			rowid = db.replace(tableName, null, values);
		else
			rowid = db.insert(tableName, null, values);
		
		return rowid;
	}

	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int count = 0;
		SQLiteDatabase db = getDatabase();
		if (db != null) {
			String tableName = getTable(uri);
			if (!TextUtils.isEmpty(tableName)) {
				count = db.delete(tableName, selection, selectionArgs);
			}
		}
		return count;
	}

	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		int count = 0;
		SQLiteDatabase db = getDatabase();
		if (db != null) {
			String tableName = getTable(uri);
			if (!TextUtils.isEmpty(tableName)) {
				count = db.update(tableName, values, selection, selectionArgs);
			}
		}
		return count;
	}

	public int bulkInsert(Uri uri, ContentValues[] valuesArray) {
		int count = 0;

		SQLiteDatabase db = getDatabase();
		if (db != null) {
			String tableName = getTable(uri);
			if (!TextUtils.isEmpty(tableName)) {
				// Read before the transaction, so a null array throws here, outside the try.
				int numValues = valuesArray.length;
				try {
					db.beginTransaction();
					for (ContentValues values : valuesArray) {
						_insert(db, tableName, values);
					}
					// Reached only when no insert threw, so count is the array length, or stays 0
					// after an exception; per-row -1 results are not checked.
					count = numValues;
					// If this is skipped because of a throw, endTransaction rolls back every
					// insert in the batch.
					db.setTransactionSuccessful();
				} catch (Exception e) {
					e.printStackTrace();
				} catch (Error e) {
					e.printStackTrace();
				} finally {
					try {
						db.endTransaction();
					} catch (Exception e) {
						e.printStackTrace();
					} catch (Error e) {
						e.printStackTrace();
					}
				}
			}
		}
		return count;
	}
}
