/*
 * Caches application label names, keyed by package name, in the labelname_cache table. addProcess
 * inserts a label only when its package is not yet stored. findAllData reads every row through
 * findAll and findByCursor, highest id first. The three deleteLabelInfo overloads clear the whole
 * table, one row by id, or the rows of one package. The reads, inserts and deletes report failure
 * as null or false rather than throwing.
 */
package com.alterel.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.alterel.func.cache.LabelNameModel;

import java.util.List;

/**
 * labelName
 * 
 */
public class LabelNameDao extends BaseDAO<LabelNameModel> {

	public static final String TABLE_NAME = "labelname_cache";

	public static final String ID = "id";
	public static final String PACKAGE_NAME = "pkgname";
	public static final String LABEL_NAME = "labelname";
	public static final String LASTUPDATE_TIME = "updatetime";

	public LabelNameDao(Context context) {
		super(context, TABLE_NAME);
	}

	@Override
	public void onCreate(SQLiteDatabase database) {
		createTabel(database);
	}

	/**
	 * buildContentValues never sets id, so autoincrement assigns it and later inserts get larger
	 * ids. findAllData sorts by that id in descending order.
	 */
	public void createTabel(SQLiteDatabase database) {
		String sql = "CREATE TABLE IF NOT EXISTS labelname_cache (id integer primary key autoincrement, "
				+ "pkgname string, labelname string, updatetime long)";
		database.execSQL(sql);
	}

	@Override
	public void onUpdate(SQLiteDatabase database, int oldVersion, int newVersion) {
		createTabel(database);
	}

	/**
	 * Maps the current row without moving the cursor. A missing column leaves that field at its
	 * default, and a null or empty cursor gives null.
	 */
	@Override
	protected LabelNameModel findByCursor(Cursor cursor) {
		LabelNameModel model = null;
		if (cursor != null && cursor.getCount() > 0) {
			model = new LabelNameModel();

			int columnIndex = cursor.getColumnIndex(PACKAGE_NAME);
			if (columnIndex > -1) {
				String paccName = cursor.getString(columnIndex);
				model.msPkgName = paccName;
			}

			columnIndex = cursor.getColumnIndex(ID);
			if (columnIndex > -1) {
				model.mId = cursor.getInt(columnIndex);
			}

			columnIndex = cursor.getColumnIndex(LABEL_NAME);
			if (columnIndex > -1) {
				String labelName = cursor.getString(columnIndex);
				model.msLabelName = labelName;
			}

			columnIndex = cursor.getColumnIndex(LASTUPDATE_TIME);
			if (columnIndex > -1) {
				model.mLastUpdateTime = cursor.getLong(columnIndex);
			}
		}
		return model;
	}

	/**
	 * All four columns are selected, so findByCursor can fill every field; a column left out here
	 * would stay at its default in each model.
	 */
	public List<LabelNameModel> findAllData() {
		List<LabelNameModel> list = findAll(TABLE_NAME, ID + " DESC", ID,
				PACKAGE_NAME, LABEL_NAME, LASTUPDATE_TIME);
		return list;
	}

	@Override
	protected List<LabelNameModel> findAll(String tableName, String orderBy, String... rows) {
		List localList = null;
		WrapperDatabase localSQLiteDatabase = getDatabase();
		if (localSQLiteDatabase != null) {
			Cursor localCursor = null;

			try {
				localCursor = localSQLiteDatabase.query(tableName, rows, null,
						null, null, null, orderBy);
				if (localCursor != null) {
					//捞出所有的每个应用对应的label与packagename
					localList = findListByCursor(localCursor);
				}

			} catch (Exception e) {
				e.printStackTrace();

			} finally {
				if (localCursor != null)
					try {
						localCursor.close();

					} catch (Exception e2) {
						e2.printStackTrace();

					} catch (Error e2) {
						e2.printStackTrace();

					}
			}

		}
		return localList;
	}

	/**
	 * 删除全部
	 */
	public boolean deleteLabelInfo() {
		boolean rst = false;
		WrapperDatabase db = getDatabase();
		if (db != null) {
			try {
				int delNum = db.delete(TABLE_NAME, null, null);
				if (delNum > 0) {
					rst = true;
				} else {
					rst = false;
				}
			} catch (Exception ex) {
				rst = false;
				ex.printStackTrace();
			}
		}
		return rst;
	}

	/**
	 * 按键删除
	 * 
	 * @param lPrimaryKey
	 */
	public boolean deleteLabelInfo(long lPrimaryKey) {
		boolean rst = false;
		WrapperDatabase db = getDatabase();
		if (db != null) {
			try {
				int delNum = db.delete(TABLE_NAME, ID + "=?",
						new String[] { "" + lPrimaryKey });
				if (delNum > 0) {
					rst = true;
				} else {
					rst = false;
				}
			} catch (Exception ex) {
			}
		}
		return rst;
	}

	/**
	 * 根据应用包名删除
	 * 
	 * @param spkgname
	 */
	public boolean deleteLabelInfo(String spkgname) {
		boolean rst = false;
		WrapperDatabase db = getDatabase();
		if (db != null) {
			try {
				int delNum = db.delete(TABLE_NAME, PACKAGE_NAME + "=?",
						new String[] { "" + spkgname });
				if (delNum > 0) {
					rst = true;
				} else {
					rst = false;
				}
			} catch (Exception ex) {
			}
		}
		return rst;
	}

	/**
	 * Models missing a label or package name are rejected at once. If the package already has a
	 * row, the method returns false and leaves the stored label unchanged. This class has no
	 * update, so changing a label means calling deleteLabelInfo(pkg) first.
	 */
	public boolean addProcess(LabelNameModel model) {
		boolean rst = false;
		if (model == null || model.msLabelName == null || model.msPkgName == null) {
			return rst;
		}

		WrapperDatabase globaldb = null;
		globaldb = getDatabase();
		if (globaldb != null) {
			Cursor cursor = null;
			try {
				cursor = globaldb.query(TABLE_NAME,
						new String[] { ID }, PACKAGE_NAME + "=?",
						new String[] { "" + model.msPkgName }, null, null,
						null);
				if (cursor == null || cursor.getCount() == 0) {
					long lRow = globaldb.insert(TABLE_NAME, null,
							buildContentValues(model));
					if (-1 != lRow)
						rst = true;
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				if (cursor != null) {
					try {
						cursor.close();
					} catch (Exception e) {
						e.printStackTrace();
					} catch (Error e) {
						e.printStackTrace();
					}
				}
			}
		}

		return rst;
	}

	/**
	 * Writes the package, label and timestamp; id is left out so the autoincrement column fills
	 * it.
	 */
	public ContentValues buildContentValues(LabelNameModel model) {
		ContentValues contentvalues = new ContentValues();
		contentvalues.put(PACKAGE_NAME, model.msPkgName);
		contentvalues.put(LABEL_NAME, model.msLabelName);
		contentvalues.put(LASTUPDATE_TIME, model.mLastUpdateTime);
		return contentvalues;
	}
}
