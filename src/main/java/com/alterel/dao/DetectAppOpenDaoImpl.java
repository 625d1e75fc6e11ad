/*
 * Stores per-package app-open statistics (last open time, total open time and total open count) in
 * the app_detect table, using the database handle from its ProcessModelBaseDAO base. Writes go
 * through an update-then-insert keyed on package name. The readers return one record, a last open
 * time, a time-filtered newest-first list, or every row keyed by package. On upgrade the table is
 * dropped only if it lacks the last_open_time column, then created again. Query errors are
 * reported to ProbeCrash and become null, 0 or -1 instead of exceptions.
 */
package com.alterel.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import android.util.ArrayMap;

import com.alterel.configmanager.ServiceConfigManager;
import com.alterel.model.AppInfo;
import com.ixvatra.security.MoSecurityApplication;
import com.ixvatra.security.ProbeCrash;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DetectAppOpenDaoImpl extends ProcessModelBaseDAO{
    /**
     * These column names are used both in the CREATE statement and in every query below, so
     * renaming one changes the schema and all readers together.
     */
    public static final String DETECT_TABLE_NAME = "app_detect";
    public static final String PACKAGE_NAME = "package_name";
    public static final String TOTAL_OPEN_TIME = "total_open_time";
    public static final String TOTAL_OPEN_COUNT = "total_open_count";
    public static final String LAST_OPEN_TIME = "last_open_time";
    
	/**
	 * Passes the given table name to the base class, though onCreate and every query below still
	 * use DETECT_TABLE_NAME.
	 */
	public DetectAppOpenDaoImpl(Context context, String tableName) {
		super(context, tableName);
	}
	
	public DetectAppOpenDaoImpl(Context context) {
        super(context, DETECT_TABLE_NAME);
    }
	
    /**
     * Uses IF NOT EXISTS, so running it against an existing table leaves that table and its rows
     * in place. The package_name column has no unique constraint; the update-before-insert in
     * insertOrUpdateAppOpenState is what avoids a second row for a package already stored.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        StringBuffer sql = new StringBuffer();
        sql.append("CREATE TABLE ").append("IF NOT EXISTS ").append(DETECT_TABLE_NAME).append(" (");
        sql.append("id integer primary key autoincrement, ");
        
        sql.append(PACKAGE_NAME).append(" string, ");
        sql.append(TOTAL_OPEN_TIME).append(" long, ");
        sql.append(TOTAL_OPEN_COUNT).append(" int, ");
        sql.append(LAST_OPEN_TIME).append(" long)");
        db.execSQL(sql.toString());
    }
    
    /**
     * Records the current time as the monitoring start time on every upgrade, whether or not rows
     * are dropped. The drop happens only for the old schema, and onCreate then builds the table if
     * it is missing.
     */
    @Override
    public void onUpdate(SQLiteDatabase db, int oldVersion, int newVersion) {
        ServiceConfigManager.getInstanse(MoSecurityApplication.getInstance().getApplicationContext()).
        setMonitorAppUsedStatusStartTime( System.currentTimeMillis() );
        if (needDrop(db)) {
            //drop table 
            String sql = "DROP TABLE IF EXISTS " + DETECT_TABLE_NAME;
            db.execSQL(sql);
        }
        //create table
        onCreate(db);
    }
    
    /**
     * Reads at most one row just to learn the column names; a cursor knows its columns even when
     * the table is empty, so a missing last_open_time column marks the old schema. If the table
     * does not exist, the query throws SQLException and the result stays false, leaving onCreate
     * to create it.
     */
    private boolean needDrop(SQLiteDatabase db) {
        if (db == null) {
            return false;
        }
        boolean needDrop = false;
        //查询表的最新的字段是否存在
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("SELECT * FROM " + DetectAppOpenDaoImpl.DETECT_TABLE_NAME + " " + "LIMIT 0, 1", null);
            if (cursor != null) {
                needDrop = (cursor.getColumnIndex(LAST_OPEN_TIME) == -1);
            }
        } catch (SQLException e) {
            //ignore
        } finally {
            // Errors while closing are only logged, so they cannot replace the result already
            // computed.
            try {
                if (null != cursor)
                    cursor.close();
            } catch (Exception e) {
                e.printStackTrace();
            } catch (Error e) {
                e.printStackTrace();
            }
        }
        return needDrop;
    }
    
    /*插入或更新app状态
     * @param appInfo
     * @return
     */
    public long insertOrUpdateAppOpenState(AppInfo appInfo) { 
        WrapperDatabase db = getDatabase();
        long insertId = -1;
        try{
            ContentValues initialValues = new ContentValues();
            initialValues.put(PACKAGE_NAME,appInfo.getPackageName());
            initialValues.put(LAST_OPEN_TIME,appInfo.getLastOpenTime());
            initialValues.put(TOTAL_OPEN_COUNT,appInfo.getTotalOpenCount());
            initialValues.put(TOTAL_OPEN_TIME, appInfo.getTotalOpenTime());
            String strWhere = PACKAGE_NAME + " = ?";
            String values[]= new String[] {
                appInfo.getPackageName()
            };
            // Update runs first. A return of 0 means no row exists for this package, so the insert
            // runs. The returned value is therefore the count of updated rows when the package
            // existed, the insert result when it did not, and -1 after any exception.
            insertId = db.update(DETECT_TABLE_NAME, initialValues, strWhere, values);
            if(insertId == 0)
            {
                insertId = db.insert(DETECT_TABLE_NAME, null, initialValues);
            }   
        }catch (Exception e) {
            ProbeCrash.ProbeCheckSqliteCrash( 0 );
            insertId = -1;
        }
        return insertId;      
    }
    
    /*获得应用打开信息
     * @param packageName
     * @return
     */
    public AppInfo getAppOpenInfo(String packageName) { 
        // Only total open time and total open count are filled in; package name and last open time
        // stay at AppInfo defaults. With several matching rows the loop builds a new AppInfo each
        // time, so the last row wins. No row gives null, and so does any exception.
        WrapperDatabase db = getDatabase();
        Cursor c = null;
        AppInfo appInfo = null; 
        long totalOpenTime = 0;
        int totalOpenCount = 0;
        try{
            c = db.query(DETECT_TABLE_NAME, new String[]{ TOTAL_OPEN_TIME, TOTAL_OPEN_COUNT
            }, PACKAGE_NAME + " = ?", new String[]{
                packageName
            }, null,
                    null, null);
            if (c == null) {
                return null;
            }
            if(c.moveToFirst()){
                do{
                    totalOpenTime = c.getLong(0);
                    totalOpenCount = c.getInt(1);
                    appInfo = new AppInfo();
                    appInfo.setTotalOpenCount(totalOpenCount);
                    appInfo.setTotalOpenTime(totalOpenTime);
                }while (c.moveToNext());
            }
        }catch (Exception e) {
            ProbeCrash.ProbeCheckSqliteCrash( 0 );
            return null;
        } finally {
            if ( c != null && !c.isClosed()) c.close();
        }
        return appInfo;  
    }
    
    
    /*获得应用上次打开的时间
     * @param packageName 包名
     * @return 上次打开时间
     */
    public long getAppLastOpenTime(String packageName) { 
        long lastOpenTime = 0;
        WrapperDatabase db = getDatabase();
        Cursor c = null;
        try{
            c = db.query(DETECT_TABLE_NAME, new String[]{ LAST_OPEN_TIME 
            }, PACKAGE_NAME + " = ?", new String[]{
                packageName
            }, null,
                    null, null);
            // A null cursor or no match leaves 0, the same value returned after an exception. Only
            // the first matching row is read.
            if (c == null) return lastOpenTime;
            if(c.getCount() > 0) {
                if(c.moveToFirst()){
                    lastOpenTime = c.getLong(0);
                }
            }
        }catch (Exception e) {
            ProbeCrash.ProbeCheckSqliteCrash( 0 );
        } finally {
            if ( c != null && !c.isClosed()) c.close();
        }
        return lastOpenTime;  
    }
    
    /*获得指定时间之后打开过的应用，按上次打开时间倒序
     * @param iTimeAfter 起始时间
     * @param iNum 最多返回个数，不大于0时不限
     * @return 应用列表，出错时为null
     */
    public List<AppInfo> getLaunchedTopList(long iTimeAfter, int iNum) { 
        WrapperDatabase db = getDatabase();
        Cursor c = null;
        List<AppInfo> appInfoList = new ArrayList<AppInfo>();
        try{
            StringBuffer whereCondition = new StringBuffer();
            // Keeps rows opened strictly after iTimeAfter and leaves out this app's own package.
            // The rows are sorted newest first by last open time.
            whereCondition.append(LAST_OPEN_TIME).append(" > ?")
            .append(" and ");
            whereCondition.append(PACKAGE_NAME).append(" != ?");
            c = db.query(DETECT_TABLE_NAME, new String[]{ PACKAGE_NAME, TOTAL_OPEN_TIME, TOTAL_OPEN_COUNT, LAST_OPEN_TIME
            }, whereCondition.toString(), new String[]{
                iTimeAfter+"",
                MoSecurityApplication.getInstance().getPackageName()
            }, null,
                    null, LAST_OPEN_TIME + " desc");
             
            // A null cursor yields an empty list, while an exception yields null, so callers get
            // different results for the two failures.
            if (c == null) return appInfoList;
            int index = 0;
            if(c.moveToFirst()){
                do{
                    // Stops after iNum rows when iNum is positive. For example, iNum 3 with five
                    // matching rows returns the three most recent; a value of 0 or less reads
                    // every row.
                    if(iNum >0 && index >=iNum){
                        break;
                    }
                    // Column indexes are looked up by name on each row rather than taken from the
                    // order of the projection.
                    String proName = c.getString(c.getColumnIndex(PACKAGE_NAME));
                    long totalOpenTime = c.getLong(c.getColumnIndex(TOTAL_OPEN_TIME));
                    int totalOpenCount = c.getInt(c.getColumnIndex(TOTAL_OPEN_COUNT));
                    long lastOpenTime = c.getLong(c.getColumnIndex(LAST_OPEN_TIME));
                    AppInfo appInfo = new AppInfo();
                    appInfo.setPackageName( proName );
                    appInfo.setTotalOpenTime(totalOpenTime);
                    appInfo.setTotalOpenCount(totalOpenCount);
                    appInfo.setLastOpenTime(lastOpenTime);
                    appInfoList.add(appInfo);
                    index ++;
                }while (c.moveToNext());
            }
        }catch (Exception e) {
            ProbeCrash.ProbeCheckSqliteCrash( 0 );
            return null;
        } finally {
            if ( c != null && !c.isClosed()) c.close();
        }
        return appInfoList;  
    }

	//获取所有应用的打开信息，以包名为键
	public Map<String,AppInfo> getAllOpenedAppInfo() {
	    WrapperDatabase db = getDatabase();
        Cursor c = null;
        // Keyed by package name; if the table holds two rows for one package, the row read later
        // replaces the earlier one.
        ArrayMap<String,AppInfo> list = new ArrayMap<String,AppInfo>();
        try{
            c = db.query(DETECT_TABLE_NAME, new String[]{ PACKAGE_NAME, TOTAL_OPEN_TIME, TOTAL_OPEN_COUNT, LAST_OPEN_TIME
            }, null, null, null,
                    null, null);
             
            // Returns an empty map for a null cursor or an empty table, and null after an
            // exception.
            if (c == null) return list;
            if(c.moveToFirst()){
                do{
                    String proName = c.getString(c.getColumnIndex(PACKAGE_NAME));
                    long totalOpenTime = c.getLong(c.getColumnIndex(TOTAL_OPEN_TIME));
                    int totalOpenCount = c.getInt(c.getColumnIndex(TOTAL_OPEN_COUNT));
                    long lastOpenTime = c.getLong(c.getColumnIndex(LAST_OPEN_TIME));
                    AppInfo appInfo = new AppInfo();
                    appInfo.setPackageName( proName );
                    appInfo.setTotalOpenTime(totalOpenTime);
                    appInfo.setTotalOpenCount(totalOpenCount);
                    appInfo.setLastOpenTime(lastOpenTime);
                    list.put(proName, appInfo);
                }while (c.moveToNext());
            }
        }catch (Exception e) {
            ProbeCrash.ProbeCheckSqliteCrash( 0 );
            return null;
        } finally {
            if ( c != null && !c.isClosed()) c.close();
        }
        return list;  
    }
	
}
