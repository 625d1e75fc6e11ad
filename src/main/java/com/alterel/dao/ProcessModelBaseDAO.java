package com.alterel.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.alterel.func.process.ProcessModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Shared DAO for the whitelist tables that keep one row per package (or path) in the columns id,
 * title, process_name and checked. Subclasses create their table and may map the columns
 * differently.
 */
public abstract class ProcessModelBaseDAO extends BaseDAO<ProcessModel> {
	protected final String mTableName;

	public ProcessModelBaseDAO(Context context, String tableName) {
		super(context, tableName);
		mTableName = tableName;
	}

	/**
	 * Adds the package once. A package already listed counts as success; a null model or a failed
	 * insert gives false.
	 */
	public boolean addProcess(ProcessModel model) {
		if (model == null) {
			return false;
		}
		if (queryExists(model.getPkgName())) {
			return true;
		}
		WrapperDatabase db = getDatabase();
		try {
			return db.insert(mTableName, null, buildContentValues(model)) != -1;
		} catch (Exception e) {
			reportDBException(e);
		}
		return false;
	}

	public boolean queryExists(String pkgName) {
		return readChecked(pkgName) != null;
	}

	/**
	 * True when the package is listed with a non-zero checked column.
	 */
	public boolean isChecked(String pkgName) {
		Integer checked = readChecked(pkgName);
		return checked != null && checked != 0;
	}

	private Integer readChecked(String pkgName) {
		Cursor cursor = null;
		try {
			cursor = getDatabase().query(mTableName, new String[] {"checked"}, "process_name=?",
					new String[] {pkgName + ""}, null);
			if (cursor != null && cursor.moveToFirst()) {
				return cursor.getInt(0);
			}
		} catch (Exception e) {
			reportDBException(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}

	public boolean deleteProcess(String strPackageName) {
		try {
			return getDatabase().delete(mTableName, "process_name=?", new String[] {strPackageName + ""}) > 0;
		} catch (Exception e) {
			reportDBException(e);
		}
		return false;
	}

	/**
	 * Every listed entry, newest first.
	 */
	public List<ProcessModel> getAllProcess() {
		List<ProcessModel> list = findAll(mTableName, "rowid DESC", (String[]) null);
		return list == null ? new ArrayList<ProcessModel>() : list;
	}

	public ContentValues buildContentValues(ProcessModel model) {
		ContentValues values = new ContentValues();
		values.put("process_name", model.getPkgName());
		values.put("title", model.getTitle());
		values.put("checked", model.isChecked() ? 1 : 0);
		return values;
	}

	@Override
	protected ProcessModel findByCursor(Cursor cursor) {
		if (cursor == null || cursor.getCount() <= 0) {
			return null;
		}
		ProcessModel model = new ProcessModel();
		int col = cursor.getColumnIndex("id");
		if (col > -1) {
			model.setId(cursor.getLong(col));
		}
		col = cursor.getColumnIndex("process_name");
		if (col > -1) {
			model.setPkgName(cursor.getString(col));
		}
		col = cursor.getColumnIndex("title");
		if (col > -1) {
			model.setTitle(cursor.getString(col));
		}
		col = cursor.getColumnIndex("checked");
		if (col > -1) {
			model.setChecked(cursor.getInt(col) != 0);
		}
		return model;
	}

	@Override
	protected List<ProcessModel> findAll(String tableName, String orderBy, String... columns) {
		Cursor cursor = null;
		try {
			cursor = getDatabase().query(tableName, columns, null, null, orderBy);
			if (cursor != null) {
				return findListByCursor(cursor);
			}
		} catch (Exception e) {
			reportDBException(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}
}
