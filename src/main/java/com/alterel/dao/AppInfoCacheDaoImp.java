/*
 * Caches, per package, its version, whether it is a game, and when that was recorded, in the
 * app_info_cache table keyed by package name. The record methods upsert: they try an update on the
 * package and insert only when no row matched. recordUninstall deletes the row, and queryItem
 * reads it back as an AppInfoCacheMgr.AppInfoItem. The record methods and recordUninstall return
 * quietly on an empty package, every method does so when the database is unavailable, and database
 * errors are logged instead of thrown.
 */
package com.alterel.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.alterel.util.AppInfoCacheMgr;

public class AppInfoCacheDaoImp extends BaseDAONull {

    public static final String PKG_VERSION = "pkg_version";
    public static final String PKG_NAME = "pkg_name";
    public static final String REC_TIME = "rec_time";
    public static final String TABLE_NAME = "app_info_cache";
    public static final String TYPE_FLAG = "type_flag";
    /**
     * recordUnknown stores 0, and recordInstall stores 1 or 2 depending on isGame.
     */
    public static final short TYPE_FLAG_GAME = 1;
    public static final short TYPE_FLAG_OTHER = 2;
    public static final short TYPE_FLAG_UNKNOWN = 0;

    public AppInfoCacheDaoImp(Context context) {
        super(context,
                TABLE_NAME);
    }

    //ddl
    @Override
    public void onCreate(SQLiteDatabase db) {
        StringBuffer create_detail_sql = new StringBuffer();
        create_detail_sql.append("CREATE TABLE IF NOT EXISTS ")
                .append(TABLE_NAME)
                .append("(")
                .append(PKG_NAME + " TEXT PRIMARY KEY,")
                .append(PKG_VERSION + " INTEGER,")
                .append(TYPE_FLAG + " SMALLINT,")
                .append(REC_TIME + " INTEGER")
                .append(")");

        db.execSQL(create_detail_sql.toString());
    }

    @Override
    public void onUpdate(SQLiteDatabase db, int oldVersion, int newVersion) {

        // An upgrade only re-runs CREATE TABLE IF NOT EXISTS, so an existing table keeps its rows
        // and layout, and a missing one is created.
        onCreate(db);
    }

    public AppInfoCacheMgr.AppInfoItem queryItem(String pkg) {
        AppInfoCacheMgr.AppInfoItem item = null;
        Cursor c = null;        
        WrapperDatabase db = getDatabase();
        if(null == db)
        	return null;
        
        try {
            // Columns are read back by position, so this projection order must match the getInt,
            // getShort, getInt indexes 0 to 2 below.
            c = db.query(TABLE_NAME, new String[] {
                    PKG_VERSION, TYPE_FLAG, REC_TIME }, PKG_NAME + "=?", new String[] { pkg },
                    null);

            // pkg_name is the primary key, so at most one row matches; no row or any exception
            // leaves item null.
            if (c != null && c.moveToFirst()) {
                final int version = c.getInt(0);
                final short typeflag = c.getShort(1);
                final int recTime = c.getInt(2);
                
                item = new AppInfoCacheMgr.AppInfoItem(pkg, version, typeflag, recTime);
            }

        } catch (Exception e) {
            e.printStackTrace();

        } finally {
        	// Failures while closing the cursor, including Error, are only logged, so the item
        	// already read is still returned.
        	try {
            if(c != null) {            	
					c.close();
				}
        	} catch (Exception e2) {
        		e2.printStackTrace();
        	} catch (Error e3) {
        		e3.printStackTrace();
        	}
        }
        return item;
    }
    
    public void recordUnknown(String pkg, int version) {
        if(TextUtils.isEmpty(pkg)) {
            return;
        }
        WrapperDatabase db = getDatabase();
        if (db == null) {
            return;
        }
        try {
            ContentValues values = new ContentValues();
            values.put(PKG_NAME, pkg);
            values.put(PKG_VERSION, version);
            values.put(TYPE_FLAG, TYPE_FLAG_UNKNOWN);
            // Whole minutes since the epoch, which fit the int that queryItem reads back; e.g.
            // 125,000 ms gives 125 s and then 2 minutes.
            long time = System.currentTimeMillis() / 1000 / 60;
            values.put(REC_TIME, time);
    
            // SQLite column names are case-insensitive, so PKG_NAME matches pkg_name; an update
            // that changes no row means the package is new, and it is inserted.
            int affected = db.update(TABLE_NAME, values, "PKG_NAME = ?", new String[] { pkg });
            if (affected <= 0) {
                db.insert(TABLE_NAME, null, values);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }    

    public void recordInstall(String pkg, int version, boolean isGame) {
        if(TextUtils.isEmpty(pkg)) {
            return;
        }
        WrapperDatabase db = getDatabase();
        if (db == null) {
            return;
        }
        try {
            ContentValues values = new ContentValues();
            values.put(PKG_NAME, pkg);
            values.put(PKG_VERSION, version);
            // Overwrites any earlier row for the package, including one stored with the unknown
            // flag 0.
            values.put(TYPE_FLAG, isGame ? TYPE_FLAG_GAME : TYPE_FLAG_OTHER);
            long time = System.currentTimeMillis() / 1000 / 60;
            values.put(REC_TIME, time);
    
            int affected = db.update(TABLE_NAME, values, "PKG_NAME = ?", new String[] { pkg });
            if (affected <= 0) {
                db.insert(TABLE_NAME, null, values);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }    
    
    public void recordUninstall(String pkg) {
        if(TextUtils.isEmpty(pkg)) {
            return;
        }
        
        WrapperDatabase db = getDatabase();
        if (db == null) {
            return;
        }
        try {
            // Deleting a package that has no row removes nothing and raises no error.
            db.delete(TABLE_NAME, "PKG_NAME = ?", new String[] { pkg });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }        
}
