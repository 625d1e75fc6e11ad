package com.alterel.dao;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

/**
 * SQLiteDatabase-like calls on the tables of one provider database, sent through the
 * ContentResolver to <base uri>/<table>, so any process reaches the database that the service
 * process holds open.
 */
public class WrapperDatabase {
	private final Context mContext;
	private final Uri mBaseUri;

	public WrapperDatabase(Context context, Uri baseUri) {
		mContext = context;
		mBaseUri = baseUri;
	}

	private Uri tableUri(String table) {
		return Uri.withAppendedPath(mBaseUri, table);
	}

	private ContentResolver getCr() {
		return mContext.getContentResolver();
	}

	/**
	 * The provider takes no grouping, so only a null groupBy and having can be passed.
	 */
	public Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
			String groupBy, String having, String orderBy) {
		if (groupBy != null || having != null) {
			throw new UnsupportedOperationException("groupBy/having not supported");
		}
		return query(table, columns, selection, selectionArgs, orderBy);
	}

	public Cursor query(String table, String[] columns, String selection, String[] selectionArgs, String orderBy) {
		return getCr().query(tableUri(table), columns, selection, selectionArgs, orderBy);
	}

	/**
	 * Returns -1 when nothing was inserted. The provider names the new row only for some tables;
	 * otherwise a stored row gives 1.
	 */
	public long insert(String table, String nullColumnHack, ContentValues values) {
		Uri uri = getCr().insert(tableUri(table), values);
		if (uri == null) {
			return -1;
		}
		long id = parseId(uri);
		return id > 0 ? id : 1;
	}

	/**
	 * Returns the row id that the provider appends to the returned uri, or -1.
	 */
	public int insert(String table, ContentValues values) {
		Uri uri = getCr().insert(tableUri(table), values);
		return uri == null ? -1 : (int) parseId(uri);
	}

	public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
		return getCr().update(tableUri(table), values, whereClause, whereArgs);
	}

	public int delete(String table, String whereClause, String[] whereArgs) {
		return getCr().delete(tableUri(table), whereClause, whereArgs);
	}

	private static long parseId(Uri uri) {
		try {
			return Long.parseLong(uri.getLastPathSegment());
		} catch (NumberFormatException e) {
			return -1;
		}
	}
}
