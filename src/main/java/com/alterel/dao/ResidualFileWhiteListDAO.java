/*
 * Keeps a whitelist of ProcessModel entries in its own table of title, name and checked flag.
 * Names passed to queryExists, isChecked, deleteProcess and buildContentValues go through
 * getNameString first, so the inherited ProcessModelBaseDAO methods see the normalized form.
 * Entries containing a slash are handled in lower case, while plain names keep their case. Both
 * creation and upgrade only ensure the table exists, so stored rows survive upgrades.
 */
package com.alterel.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.alterel.func.process.ProcessModel;

public class ResidualFileWhiteListDAO extends ProcessModelBaseDAO{
    private final static String TABLE_NAME = "ResidualFileWhiteList";

    public ResidualFileWhiteListDAO(Context context) {
        super(context, TABLE_NAME);
    }
    
    @Override
    public void onCreate(SQLiteDatabase db) {
        createResidualFileWhiteListTable(db);
    }

    public void createResidualFileWhiteListTable(SQLiteDatabase db) {
        StringBuffer sql = new StringBuffer();
        sql.append("CREATE TABLE IF NOT EXISTS ").append(TABLE_NAME).append("(")
        .append("id INTEGER PRIMARY KEY AUTOINCREMENT,")
        .append("title TEXT,")
        .append("process_name TEXT,")
        .append("checked INTEGER")
        .append(")");
        db.execSQL(sql.toString());
    }

    @Override
    public void onUpdate(SQLiteDatabase db, int oldVersion, int newVersion) {
        // CREATE TABLE IF NOT EXISTS makes this a no-op for an existing table, so this upgrade
        // path never drops whitelist rows.
        createResidualFileWhiteListTable(db);
    }
    
    @Override
    public boolean queryExists(String pkgName) {
        return super.queryExists(getNameString(pkgName));
    }
    
    @Override
    public ContentValues buildContentValues(ProcessModel item) {
        ContentValues values = new ContentValues();
        // Stored names are normalized the same way as lookups, so a path saved in mixed case still
        // matches a later query written in any case.
        values.put("process_name", getNameString(item.getPkgName()));
        values.put("title", item.getTitle());
        values.put("checked", item.isChecked() ? 1 : 0);
        return values;
    }

    @Override
    public boolean isChecked(String pkgName) {
        return super.isChecked(getNameString(pkgName));
    }

    @Override
    public boolean deleteProcess(String strPackageName) {
        return super.deleteProcess(getNameString(strPackageName));
    }
    
    @Override
    protected ProcessModel findByCursor(Cursor cursor){
        ProcessModel processModel = null;
        if(cursor != null && cursor.getCount()>0){
            processModel = new ProcessModel();
            int columnId = cursor.getColumnIndex("id");
            if(columnId > -1){
                processModel.setId(cursor.getInt(columnId));
            }
            int idPkgName = cursor.getColumnIndex("process_name");
            if(idPkgName > -1){
                processModel.setPkgName(cursor.getString(idPkgName));
            }
            int idTitle = cursor.getColumnIndex("title");
            if(idTitle > -1){
                processModel.setTitle(cursor.getString(idTitle));
            }
            int idChecked = cursor.getColumnIndex("checked");
            if(idChecked > -1){
                // Any nonzero stored value counts as checked, which matches the 1 or 0 written by
                // buildContentValues.
                processModel.setChecked(cursor.getInt(idChecked) != 0);
            }
            processModel.type = 1000;
        }
        
        return processModel;
    }
  
    // 含路径分隔符时统一转为小写
    protected String getNameString(String path) {
        // For example, "/Storage/App" becomes "/storage/app", "com.Example" is returned unchanged,
        // and null or empty input is returned as given.
        if (!TextUtils.isEmpty(path)) {
            if (path.contains("/")) {
                return path.toLowerCase();
            } else {
                return path;
            }
        } else {
            return path;
        }
    }
    
}
