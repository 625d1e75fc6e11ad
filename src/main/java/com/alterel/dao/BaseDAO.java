/*
 * Turns query cursors into typed lists for DAOs. Subclasses supply findByCursor to map one row and
 * findAll to run a query, and findListByCursor calls findByCursor on each row.
 */
package com.alterel.dao;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseDAO<T> extends BaseDAONull {
	public BaseDAO(Context context, String strTableName) {
		super(context, strTableName);
	}
	protected List<T> findListByCursor(Cursor cursor) {
		return findListByCursor(cursor, cursor.getCount());
	}
	protected List<T> findListByCursor(Cursor cursor, int size) {
		List<T> ret = new ArrayList<T> ();
		cursor.moveToFirst();
		int n = 0;
		// The n++ test caps the row count at size. On an empty cursor moveToFirst leaves it after
		// the last row, so the result is an empty list.
		while(!cursor.isAfterLast() && n++ < size) {
			T t = findByCursor(cursor);
			if (t != null) {
				ret.add(t);
			}
			cursor.moveToNext();
		}
		
		return ret;
	}
	protected abstract List<T> findAll(String selection, String orderBy, String...selectionArgs);
	protected abstract T findByCursor(Cursor cursor);
}
