/*
 * Keeps file-lock records (id, type, file path, status) in table t_junk_locked and exposes
 * protected helpers for subclasses. getModel and delete choose their row by file path when one is
 * given and otherwise by id. add writes a model through getContentValues, and findByCursor and
 * findAll map cursor rows back to JunkLockedModel objects. The table has no primary key or unique
 * constraint, so id holds whatever the model carries.
 */
package com.alterel.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.alterel.model.JunkLockedModel;

import java.util.List;

/**
 * @Description: 垃圾文件的lock功能
*/
public class JunkLockedBaseDao extends BaseDAO<JunkLockedModel> {
	public static final String TABLE_NAME = "t_junk_locked";
	public static final String ID = "id";
	public static final String TYPE = "type";
	public static final String FILE_PATH = "filepath";
	public static final String STATUS = "status";

	private Context context;

	public JunkLockedBaseDao(Context context) {
		super(context, TABLE_NAME);
		this.context = context;
	}

	/**
	 * onUpdate calls this again; IF NOT EXISTS makes that do nothing when the table exists, so an
	 * existing table keeps its old columns.
	 */
	@Override
	public void onCreate(SQLiteDatabase sqliteDatabase) {
		StringBuffer sb = new StringBuffer();
		sb.append("CREATE TABLE IF NOT EXISTS " + TABLE_NAME).append("(")
				.append(ID + " INTEGER,").append(TYPE + " INTEGER,")
				.append(FILE_PATH + " TEXT,").append(STATUS + " INTEGER")
				.append(")");

		sqliteDatabase.execSQL(sb.toString());
	}

	@Override
	public void onUpdate(SQLiteDatabase sqliteDatabase, int oldVersion,
			int newVersion) {
		onCreate(sqliteDatabase);
	}

	/**
	 * A non-empty path wins over the id. getModel(5, null) queries "id=?" with "5", while
	 * getModel(5, "/a") ignores 5 and matches filepath "/a". Returns null when there is no
	 * database, no match or a query exception.
	 */
	protected final JunkLockedModel getModel(int id, String filePath) {
		WrapperDatabase globaldb = null;
		String selection = "";
		String selectionArg = "";
		if (!TextUtils.isEmpty(filePath)) {
			selection = FILE_PATH + "=?";
			selectionArg = filePath;
		} else {
			selection = ID + "=?";
			selectionArg = id + "";
		}
		JunkLockedModel model = null;
		globaldb = getDatabase();
		if (globaldb != null) {
			Cursor cursor = null;
			try {
				cursor = globaldb.query(
						TABLE_NAME,
						new String[] { ID, TYPE, FILE_PATH, STATUS },
						selection,
						new String[] { selectionArg}, null, null, null);

				// findByCursor moves to the first row itself, so only one model comes back even
				// when several rows share the path or id.
				model = findByCursor(cursor);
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
		return model;

	}

	/**
	 * Uses the same path-over-id choice as getModel and returns true when at least one row was
	 * removed. Exceptions from the delete are not caught here.
	 */
	protected boolean delete(int id, String filePath) {
		WrapperDatabase globaldb = null;
		String selection = "";
		String selectionArg = "";
		if (!TextUtils.isEmpty(filePath)) {
			selection = FILE_PATH + "=?";
			selectionArg = filePath;
		} else {
			selection = ID + "=?";
			selectionArg = id + "";
		}
		globaldb = getDatabase();
		if (globaldb != null) {
			int deleted = globaldb.delete(TABLE_NAME, selection,
					new String[] { selectionArg });
			return deleted > 0;
		}
		return false;
	}

	/**
	 * No existence check is made, so adding the same path twice stores two rows.
	 */
	protected boolean add(JunkLockedModel model) {
		boolean bFlag = false;
		if (model != null) {
			WrapperDatabase globaldb = null;
			globaldb = getDatabase();
			if (globaldb != null) {
				long rowId = globaldb.insert(TABLE_NAME, null,
						getContentValues(model));
				if (-1L != rowId)
					bFlag = true;
			}
		}
		return bFlag;
	}

	/**
	 * A null model gives null; add never passes one because it checks the model first.
	 */
	protected ContentValues getContentValues(JunkLockedModel model) {
		ContentValues contentValues = null;
		if (model == null)
			return contentValues;
		contentValues = new ContentValues();
		contentValues.put(ID, model.getId());
		contentValues.put(TYPE, model.getType());
		contentValues.put(FILE_PATH, model.getFilePath());
		contentValues.put(STATUS, model.getStatus());

		return contentValues;
	}

	@Override
	protected JunkLockedModel findByCursor(Cursor cursor) {
		JunkLockedModel model = null;
		// moveToNext puts a fresh cursor on its first row; a cursor with no rows yields null.
		if (cursor != null && cursor.getCount() > 0 && cursor.moveToNext()) {
			model = new JunkLockedModel(0);
			int id = cursor.getColumnIndex(ID);
			if (id > -1) {
				model.setId(cursor.getInt(id));
			}
			id = cursor.getColumnIndex(TYPE);
			if (id > -1) {
				model.setType(cursor.getInt(id));
			}
			id = cursor.getColumnIndex(STATUS);
			if (id > -1) {
				model.setStatus(cursor.getInt(id));
			}
			id = cursor.getColumnIndex(FILE_PATH);
			if (id > -1) {
				model.setFilePath(cursor.getString(id));
			}
		}
		return model;
	}

	/**
	 * Only RuntimeException is caught. On such a failure, or with no database, the result is null
	 * rather than an empty list.
	 */
	@Override
	protected List<JunkLockedModel> findAll(String tableName, String orderBy, String... rows) {
		List lockedModels = null;
		WrapperDatabase database = getDatabase();
		if (database != null) {
			Cursor cursor = null;
			try {
				cursor = database.query(tableName, rows, null, null, null, null,
						orderBy);
				if (cursor != null) {
					lockedModels = findListByCursor(cursor);
				}
			} catch (RuntimeException e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					try {
						cursor.close();
					} catch (Exception e) {
						e.printStackTrace();
					} catch (Error exception) {
						exception.printStackTrace();
					}
				}
			}
		}

		return lockedModels;
	}
}
