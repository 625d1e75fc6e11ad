/*
 * Keeps a white list of packages in its own SQLite table, using the inherited database wrapper.
 * addProcess looks the package name up and inserts a row only when none matches, using
 * buildContentValues to build that row. findByCursor turns a positioned cursor row back into a
 * ProcessModel. onCreate and onUpdate run the same CREATE TABLE IF NOT EXISTS statement, so an
 * upgrade leaves an existing table as it is.
 */
package com.alterel.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.alterel.func.process.ProcessModel;

/**
 * @Description: 垃圾apk的白名单列表 
 */
public class JunkApkWhiteListDAO extends ProcessModelBaseDAO {
	private static final String TABLE_NAME = "JunkApkWhiteList";

	public JunkApkWhiteListDAO(Context context) {
		super(context, TABLE_NAME);
	}

	@Override
	public void onCreate(SQLiteDatabase database) {
		createJunkApkWhiteListTable(database);
	}

	/**
	 * The id is assigned by autoincrement. The title and checked columns exist, but
	 * buildContentValues fills only process_name, so rows inserted here leave them null.
	 */
	public void createJunkApkWhiteListTable(SQLiteDatabase sqlitedatabase) {
		StringBuffer stringBuffer = new StringBuffer();
		stringBuffer.append("CREATE TABLE IF NOT EXISTS " + TABLE_NAME)
				.append("(").append("id INTEGER PRIMARY KEY AUTOINCREMENT,")
				.append("title TEXT,").append("process_name TEXT,")
				.append("checked INTEGER").append(")");

		sqlitedatabase.execSQL(stringBuffer.toString());
	}

	@Override
	public void onUpdate(SQLiteDatabase database, int oldVersion,
			int newVersion) {
		createJunkApkWhiteListTable(database);
	}
	
	public static interface Columns {
		public static final String ID = "id";
		public static final String TITLE = "title";
		public static final String PROCESS_NAME = "process_name";
		public static final String CHECKED = "checked";
	}

	/**
	 * Returns true both after a fresh insert and when the package is already listed. It returns
	 * false on a null model, no database, a failed insert (rowId -1) or any exception, which is
	 * handed to reportDBException.
	 */
	public boolean addProcess(ProcessModel processModel) {
		boolean bAddSucess = false;
		if (processModel != null) {
			WrapperDatabase wrapperDatabase = getDatabase();
			if (wrapperDatabase != null) {
				Cursor cursor = null;
				try {
					// Appending "" turns a null package name into the text "null", so such a model
					// is looked up under that literal.
					cursor = wrapperDatabase.query(TABLE_NAME, new String[] { 
									Columns.ID, Columns.PROCESS_NAME,
									Columns.TITLE, Columns.CHECKED}, 
							Columns.PROCESS_NAME + "=?", 
							new String[] { processModel.getPkgName() + "" }, null, null, "id DESC");
					if (cursor == null || cursor.getCount() == 0) {
						long rowId = wrapperDatabase.insert(TABLE_NAME, null, buildContentValues(processModel));
						bAddSucess = (-1L != rowId);
					} else {
						// already in the white list
						bAddSucess = true;
					}
				} catch (Exception ex) {
					reportDBException(ex);
				} finally {
					if (cursor != null)
						try {
							cursor.close();
						} catch (Exception ex) {
							ex.printStackTrace();
						} catch (Error er) {
							er.printStackTrace();
							
						}
				}
			}
		}
		return bAddSucess;
	}

	@Override
	public ContentValues buildContentValues(ProcessModel processModel) {
		ContentValues contentValues = new ContentValues();
		contentValues.put(Columns.PROCESS_NAME, processModel.getPkgName());
		return contentValues;
	}

	@Override
	protected ProcessModel findByCursor(Cursor cursor) {
		ProcessModel processModel = null;
		// Reads only the row the cursor already points at and never moves it, so the caller has to
		// position the cursor first.
		if (cursor != null && cursor.getCount() > 0) {
			processModel = new ProcessModel();
			int id = cursor.getColumnIndex(Columns.ID);
			if (id > -1)
				processModel.setId(cursor.getInt(id));
			id = cursor.getColumnIndex(Columns.PROCESS_NAME);
			if (id > -1)
				processModel.setPkgName(cursor.getString(id));
			id = cursor.getColumnIndex(Columns.TITLE);
			if (id > -1)
				processModel.setTitle(cursor.getString(id));
			id = cursor.getColumnIndex(Columns.CHECKED);
			if (id > -1)
				processModel.setChecked(cursor.getInt(id) != 0);
			// Every model built by this method gets type 1000, whatever the row holds.
			processModel.type = 1000;
		}
		return processModel;

	}
}
