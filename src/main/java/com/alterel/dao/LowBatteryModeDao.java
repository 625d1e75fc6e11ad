/*
 * Persists low-battery-mode records in one SQLite table and maps rows to and from
 * LowBatteryModeData. Reads go through getData, which selects either every row or the rows older
 * than a time bound, newest first in both cases, and findByCursor turns each cursor row into an
 * object. Writes either insert rows, reassigning operation times so a batch is strictly
 * increasing, or update rows by id and insert the item when no row matched. Every method that
 * calls getDatabase returns its failure value (null, false or -1) when that call yields null.
 */
package com.alterel.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;

/**
 * Passes TABLE_NAME to BaseDAO and overrides its cursor mapping and schema hooks for the
 * lowPowerMode table.
 */
public class LowBatteryModeDao extends BaseDAO<LowBatteryModeData> {

    private static final String TAG = "LowBatteryModeDao";

    public final static String TABLE_NAME = "lowPowerMode";

    public final static String COLUMN_ID = "_id";

    public final static String COLUMN_DATATYPE = "column_datatype";

    public final static String COLUMN_OPTIME = "column_optime";

    public final static String COLUMN_PKGS = "column_pkgs";

    public final static String COLUMN_COUNT = "column_count";

    public LowBatteryModeDao(Context context) {
        super(context, TABLE_NAME);
    }

    @Override
    protected LowBatteryModeData findByCursor(Cursor cursor) {
        LowBatteryModeData data = null;
        if(cursor != null && cursor.getCount()>0){
            data = new LowBatteryModeData();
            int columnId = cursor.getColumnIndex(COLUMN_ID);
            if(columnId > -1){
                data.setId(cursor.getInt(columnId));
            }
            int columnDataType = cursor.getColumnIndex(COLUMN_DATATYPE);
            if(columnDataType > -1){
                data.setDataType(cursor.getInt(columnDataType));
            }
            int columnOpTime = cursor.getColumnIndex(COLUMN_OPTIME);
            if(columnOpTime > -1){
                data.setOpTime(cursor.getLong(columnOpTime));
            }
            int columnPkgs = cursor.getColumnIndex(COLUMN_PKGS);
            if(columnPkgs > -1){
                data.setPkgs(cursor.getString(columnPkgs));
            }
            int columnCount = cursor.getColumnIndex(COLUMN_COUNT);
            if(columnCount > -1){
                data.setCount(cursor.getInt(columnCount));
            }
            data.setFrom(1);
        }
        return data;
    }

    @Override
    protected List<LowBatteryModeData> findAll(String tableName, String orderByColumnName,
            String... selectColumns) {
        List<LowBatteryModeData> list = null;
        Cursor cursor = null;
        WrapperDatabase db = getDatabase();
        if(db != null){
            try{
                cursor = db.query(tableName, selectColumns, null, null, null, null, orderByColumnName);
                if(cursor != null){
                    list = findListByCursor(cursor);    
                }
            } catch(Exception e) {
                reportDBException(e);
            }finally{
                if(cursor != null && !cursor.isClosed()){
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
        return list;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        StringBuffer sql = new StringBuffer();
        sql.append("CREATE TABLE IF NOT EXISTS ").append(TABLE_NAME).append("(")
        .append(COLUMN_ID + " integer primary key autoincrement, ")
        .append(COLUMN_DATATYPE + " INTEGER,")
        .append(COLUMN_OPTIME + " LONG,")
        .append(COLUMN_PKGS + " TEXT,")
        .append(COLUMN_COUNT + " INTEGER")
        .append(")");
        // IF NOT EXISTS lets onUpdate call this right after dropping the table and keeps a
        // repeated call from failing.
        db.execSQL(sql.toString());
    }

    @Override
    public void onUpdate(SQLiteDatabase db, int oldVersion, int newVersion) {
        switch (newVersion) {
            case 100:
                String sql = "DROP TABLE IF EXISTS " + TABLE_NAME;
                db.execSQL(sql);
                onCreate(db);
                break;
        }
    }
    
    /**
     * 获取数据库数据
     */
    public List<LowBatteryModeData> getData(boolean getAll, long dstTime, int max_count){
        List<LowBatteryModeData> list = null;
        if(getAll){
            // The projection lists all five columns so findByCursor fills every field, and
            // descending operation time puts the newest record first.
            list = findAll(TABLE_NAME, COLUMN_OPTIME + " DESC", COLUMN_ID, COLUMN_DATATYPE,
                    COLUMN_OPTIME, COLUMN_PKGS, COLUMN_COUNT);
        }else{
            list = findByParam(dstTime, max_count, COLUMN_OPTIME + " DESC", COLUMN_ID, COLUMN_DATATYPE,
                    COLUMN_OPTIME, COLUMN_PKGS, COLUMN_COUNT);
        }
        return list;
    }

    /**
     * 查询操作时间早于dstTime的数据，max_count大于0时限制返回条数
     */
    private List<LowBatteryModeData> findByParam(long dstTime, int max_count, String sortOrder,
            String... selectColumns) {
        List<LowBatteryModeData> list = null;
        Cursor selectCursor = null;
        WrapperDatabase db = getDatabase();
        if(db != null){
            try{
                String sqlClause = COLUMN_OPTIME + " < ?";
                // dstTime is bound as a string argument rather than concatenated into the clause.
                String[] sqlValue = new String[]{dstTime + ""};
                if(max_count > 0){
                    // The limit travels inside the order clause; for example, "column_optime DESC"
                    // with max_count 20 becomes "column_optime DESC limit 20". A zero or negative
                    // max_count returns every matching row.
                    sortOrder = sortOrder + " limit "+ max_count;
                }
                selectCursor = db.query(TABLE_NAME, selectColumns, sqlClause, sqlValue, null, null, sortOrder);
                if(selectCursor != null){
                    list = findListByCursor(selectCursor);
                }
            } catch(Exception e) {
                reportDBException(e);
            }finally{
                if(selectCursor != null && !selectCursor.isClosed()){
                    try { 
                        selectCursor.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    } catch (Error e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return list;
    }


    /**
     * 批量插入数据，后续项的操作时间不大于基准时间时递增基准时间后赋值
     */
    public boolean insertDataNonSingle(List<LowBatteryModeData> data) {
        boolean isSuccess = false;
        if(data != null && data.size() > 0){
            try {
                WrapperDatabase db = getDatabase();
                if(db == null){
                    return isSuccess;
                }
                // temp holds the last time assigned. The first item keeps its own time and seeds
                // it, and each later item that is not newer gets temp plus one, so times 100, 100,
                // 90, 150 are stored as 100, 101, 102, 150. The items in the caller's list are
                // changed in place.
                long temp = 0;
                long new_optime = 0;
                int index = 0;
                for(LowBatteryModeData item : data){
                    if(index < 1){
                        temp = item.getOpTime();
                    }else{
                        new_optime = item.getOpTime();
                        if(new_optime <= temp){
                            item.setOpTime(1 + temp);
                            temp += 1;
                        }else{
                            item.setOpTime(new_optime);
                            temp = new_optime;
                        }
                    }
                    insertDataSingle(item);
                    index++;
                }
                
                // Success means only that the loop finished; the ids returned by insertDataSingle,
                // which catches its own exceptions, are not checked.
                isSuccess = true;
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        return isSuccess;
    }
    
    /**
     * 插入单个数据实体，成功返回数据库对应ID
     */
    public int insertDataSingle(LowBatteryModeData NewestData){
        int id = -1;
        if(NewestData == null){
            return id;
        }

        try {
            WrapperDatabase db = getDatabase();
            if(db == null){
                return id;
            }

            // The id column is left out so SQLite's autoincrement assigns it. On success the new
            // id is written back into the passed object so that a later updateData call can match
            // it by id.
            ContentValues values = new ContentValues();
            values.put(COLUMN_DATATYPE, NewestData.getDataType());
            values.put(COLUMN_OPTIME, NewestData.getOpTime());
            values.put(COLUMN_PKGS, NewestData.getPkgs());
            values.put(COLUMN_COUNT, NewestData.getCount());
            id = db.insert(TABLE_NAME, values);
            if (id != -1) {
                NewestData.setId(id);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return id;
    }
    
    public boolean updateData(List<LowBatteryModeData> data) {
        boolean isSuccess = false;
        if(data != null && data.size() > 0){
            try {
                WrapperDatabase db = getDatabase();
                if(db == null){
                    return isSuccess;
                }

                for(LowBatteryModeData item : data){
                    ContentValues values = new ContentValues();
                    values.put(COLUMN_DATATYPE, item.getDataType());
                    values.put(COLUMN_OPTIME, item.getOpTime());
                    values.put(COLUMN_PKGS, item.getPkgs());
                    values.put(COLUMN_COUNT, item.getCount());
                    // Rows are matched by the object's id. When no row matches, for example for an
                    // object never inserted whose id is still 0, the item is inserted as a new row
                    // instead.
                    int updateCount = db.update(TABLE_NAME, values, COLUMN_ID + " =?", new String[]{item.getId() + ""});
                    int id = -1;
                    if(updateCount <= 0){
                        id = insertDataSingle(item);
                    }
                    // isSuccess is reassigned for each item, so the returned value reflects only
                    // the last item's update or insert.
                    isSuccess = updateCount > 0? true : id > -1;
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        return isSuccess;
    }

    /**
     * 删除数据库数据，非全部删除时保留类型为14的数据
     */
    public boolean deleteData(boolean isAll) {
        boolean isSuccess = false;
        try {
            String sqlClause = null;
            String[] sqlValue = null;
            // With isAll false, the clause keeps rows whose data type is 14; with isAll true, the
            // null clause and arguments delete every row.
            if(!isAll){
                sqlClause = COLUMN_DATATYPE + " <> ?";
                sqlValue = new String[]{"14"};
            }
            
            WrapperDatabase db = getDatabase();
            if(db != null){
                // Returns true only when at least one row was removed, so an already empty table
                // gives false.
                isSuccess = db.delete(TABLE_NAME, sqlClause, sqlValue) > 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isSuccess;
    
    }

}
