/*
 * Keeps the process whitelist on top of ProcessModelBaseDAO and adds the mark column to its shared
 * row layout: buildContentValues writes the model's ignore mark on insert, and findByCursor reads
 * it back after the base class has filled the other fields.
 */
package com.alterel.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.alterel.func.process.ProcessModel;

/**
 * Process whitelist: one row per package with its title, checked state and ignore mark. The same
 * layout serves other tables named in the constructor (power_white_list).
 */
public class TaskWhiteListDAO extends ProcessModelBaseDAO {

	public TaskWhiteListDAO(Context context) {
		this(TaskWhiteListMetaData.TABLE_NAME, context);
	}

	public TaskWhiteListDAO(String tableName, Context context) {
		super(context, tableName);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The table takes mTableName, so every name passed to the second constructor gets this
		// layout; a new row's mark starts at 0, with no bits set.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + mTableName + "("
				+ TaskWhiteListMetaData.ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ TaskWhiteListMetaData.TITLE + " TEXT,"
				+ TaskWhiteListMetaData.PROCESS_NAME + " TEXT,"
				+ TaskWhiteListMetaData.CHECKED + " INTEGER,"
				+ TaskWhiteListMetaData.MARK + " INTEGER DEFAULT 0)");
	}

	@Override
	public void onUpdate(SQLiteDatabase db, int oldVersion, int newVersion) {
		// An upgrade only creates a missing table; an existing table keeps its columns unchanged.
		onCreate(db);
	}

	@Override
	public ContentValues buildContentValues(ProcessModel model) {
		ContentValues values = super.buildContentValues(model);
		values.put(TaskWhiteListMetaData.MARK, model.getIgnoreMark());
		return values;
	}

	@Override
	protected ProcessModel findByCursor(Cursor cursor) {
		// The base returns null for an empty cursor, so the mark is read only when a model came
		// back.
		ProcessModel model = super.findByCursor(cursor);
		if (model != null) {
			int col = cursor.getColumnIndex(TaskWhiteListMetaData.MARK);
			if (col > -1) {
				model.setIgnoreMark(cursor.getInt(col));
			}
		}
		return model;
	}
}
