/*
 * Stores the history of CPU optimizations per app in three SQLite tables: one row per optimization
 * event, one summary row per package with a running total and an uninstalled flag, and a
 * per-package ignore list. The nested helper creates the schema, but every read and write goes
 * through one lazily built WrapperDatabase bound to a content URI. Recording an event inserts a
 * history row and then raises that package's summary total by one. Marking a package uninstalled
 * flags its summary, trims its history to the newest three events and removes its ignore entry.
 */
package com.alterel.func.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;

import android.util.ArrayMap;

import com.alterel.dao.WrapperDatabase;
import com.alterel.func.process.AbnormalHistoryModel;
import com.alterel.func.process.CpuOptHistoryModel;
import com.alterel.func.process.CpuOptHistorySummaryModel;
import com.alterel.provider.DatebaseProvider;
import com.alterel.watcher.AbnormalCpuApp;
import com.ixvatra.security.MoSecurityApplication;
import com.ixvatra.security.RuntimeCheck;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Shared through getInstance. Every public method returns false, 0, null or an empty list on
 * failure, and logs exceptions instead of throwing them.
 */
public class CpuOptionHistoryCache {
    /**
     * Integer values stored in the flag columns is_total_screen_off and is_uninstalled, since
     * these columns hold 0 or 1 rather than booleans.
     */
    public static final int FALSE = 0;
    public static final int TRUE = 1;
    
    /**
     * Number of newest history rows per package that survive the trimming done when a package is
     * marked uninstalled.
     */
    private final int MIN_REMAIN_COUNT = 3;
    
    private static final String DATABASE_NAME = "cpu_cache.db";
    private static final int DATABASE_VERSION = 3;
    
    public static final int KILL_DIRECT = 0;
    public static final int INGORE_USER = 1;
    
    private static final String PACKAGE_NAME = "pn";
    private static final String VERSION_NAME = "version_name";
    private static final String APP_NAME = "app_name";
    
    /**
     * Event table: one row per optimization, keyed only by the autoincrement id, so a package can
     * have many rows.
     */
    private static String TBL_CPU_OPT_HISTORY = "cpu_opt_history";
    private static final String PID = "pid";
    private static final String OOM = "oom";
    private static final String CPU_USAGE = "cpu_usage";
    private static final String IS_TOTAL_SCREEN_OFF = "is_total_screen_off";
    private static final String FIRST_ABNORMAL_TIME = "first_abnormal_time";
    private static final String LAST_ABNORMAL_TIME = "last_abnormal_time";
    private static final String ABNORMAL_COUNT = "abnormal_count";
    private static final String LAST_OPEN_TIME = "last_open_time";
    private static final String LAST_OPT_TYPE = "last_opt_type";
    private static final String LAST_OPT_TIME = "last_opt_time";
    
    /**
     * Summary table: the code expects at most one row per package and finds that row by package
     * name.
     */
    private static String TBL_CPU_OPT_HISTORY_SUMMARY = "cpu_opt_history_summary";
    private static String TOTAL_OPT_COUNT = "total_opt_count";
    private static String IS_UNINSTALLED = "is_uninstalled";
    
    /**
     * Ignore table: one row per package, written by insertOrUpdateIngoreInfo with the time and
     * type of the last change.
     */
    private static String TBL_CPU_INGORE = "cpu_ingore";
    private static final String INGORE_TYPE = "type";
    
    
    /**
     * Opened by the constructor. It stays null if that fails, in which case getWriteableDatebase
     * tries again.
     */
    private SQLiteOpenHelper mOpenHelper;
    /**
     * Built on first use by getWrapperDataBase and then reused by all queries and writes.
     */
    private WrapperDatabase mWrapperDataBase = null;
    
    private static CpuOptionHistoryCache mCpuOptCache;
    /**
     * Lazily creates the shared instance, whose constructor opens the database helper.
     */
    public static CpuOptionHistoryCache getInstance() {
        if (mCpuOptCache == null) {
            mCpuOptCache = new CpuOptionHistoryCache();
        }
        return mCpuOptCache;
    }
    
    /**
     * Defines the three tables and is shared per process through its synchronized getInstance.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {
        private static DatabaseHelper mInstance = null;

        public static synchronized DatabaseHelper getInstance(Context context) {
            if (mInstance == null) {
                mInstance = new DatabaseHelper(context);
            }
            return mInstance;
        }
        
        public  DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // The LONG columns hold millisecond timestamps. last_opt_type defaults to 0 when an
            // insert leaves it out.
            String createTable = "CREATE TABLE IF NOT EXISTS " + TBL_CPU_OPT_HISTORY
                    + "(_id integer primary key autoincrement," 
                    + PACKAGE_NAME + " TEXT,"
                    + VERSION_NAME + " TEXT,"  
                    + CPU_USAGE + " INTEGER," 
                    + OOM + " INTEGER," 
                    + PID + " INTEGER," 
                    + FIRST_ABNORMAL_TIME + " LONG,"
                    + LAST_ABNORMAL_TIME + " LONG," 
                    + ABNORMAL_COUNT + " INTEGER,"
                    + LAST_OPEN_TIME + " LONG,"
                    + IS_TOTAL_SCREEN_OFF + " INTEGER," 
                    + LAST_OPT_TYPE + " INTEGER DEFAULT 0,"
                    + LAST_OPT_TIME + " LONG "
                    + ");";
            db.execSQL(createTable);
            
            String createTable2 = "CREATE TABLE IF NOT EXISTS " + TBL_CPU_OPT_HISTORY_SUMMARY
                    + "(_id integer primary key autoincrement,pn TEXT,"
                    + APP_NAME + " TEXT," 
                    + TOTAL_OPT_COUNT + " INTEGER," 
                    + LAST_OPT_TIME + " LONG,"
                    + IS_UNINSTALLED + " INTEGER DEFAULT 0 "
                    + ");";
            db.execSQL(createTable2);
            
            // Column names here are written literally, and they match PACKAGE_NAME, LAST_OPT_TIME
            // and INGORE_TYPE.
            String createTable3 = "CREATE TABLE IF NOT EXISTS " + TBL_CPU_INGORE
                    + "(_id integer primary key autoincrement,pn TEXT,last_opt_time LONG,type INTEGER);";
            db.execSQL(createTable3);
            
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int currentVersion) {
            // Upgrading reruns the create statements. Because each uses IF NOT EXISTS, tables that
            // already exist keep their columns and only missing tables are added.
            onCreate(db);
            
        }
    }
    
    public CpuOptionHistoryCache() {
        // The boolean result is ignored here. A failure leaves mOpenHelper null until
        // getWriteableDatebase retries.
        onCreate();
    }

    /**
     * Returns false if the helper could not be built, for example when the application instance is
     * not available.
     */
    public boolean onCreate() {
        boolean result = true;
        try {
            mOpenHelper = DatabaseHelper.getInstance(MoSecurityApplication.getInstance());
        } catch (Exception e) {
            result = false;
        }
        return result;
    }
    
    /**
     * Deletes this package's events whose time is strictly older than lastOptTime, so rows at
     * exactly that time are kept. A null name is bound as the text "null". Returns true only if at
     * least one row was removed.
     */
    private boolean deleteOptByPkgName(String pkgName, long lastOptTime) {
        boolean result = false;
        WrapperDatabase wrapper = getWrapperDataBase();
        if (null != wrapper) {
            try {
                long count = wrapper.delete(TBL_CPU_OPT_HISTORY, 
                        PACKAGE_NAME + " = ? and " + LAST_OPT_TIME + " < ?", 
                        new String[] {
                            "" + pkgName,
                            "" + lastOptTime
                        });
                
                if (count > 0) {
                    result = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Requires a model with an app that has a non-empty package name, and otherwise returns false
     * without touching the database.
     */
    public boolean insertCpuOpt(CpuOptHistoryModel model) {
        boolean result = false;
        if (null != model && null != model.getAbnormalCpuApp() 
                && !TextUtils.isEmpty(model.getAbnormalCpuApp().pkgName)) {
            WrapperDatabase wrapper = getWrapperDataBase();
            if (null != wrapper) {
                AbnormalCpuApp cpuApp = model.getAbnormalCpuApp();
                try {
                    ContentValues value = new ContentValues();
                    value.put(PACKAGE_NAME, cpuApp.pkgName);
                    value.put(CPU_USAGE, cpuApp.cpuUsage);
                    // An empty version is left out, so the column stays NULL and reading it back
                    // leaves pkgVersion untouched.
                    if (!TextUtils.isEmpty(cpuApp.pkgVersion)) {
                        value.put(VERSION_NAME, cpuApp.pkgVersion);
                    }
                    value.put(OOM, cpuApp.oom);
                    value.put(PID, cpuApp.pid);
                    value.put(FIRST_ABNORMAL_TIME, cpuApp.firstAbnormalTime);
                    value.put(LAST_ABNORMAL_TIME, cpuApp.lastAbnormalTime);
                    value.put(ABNORMAL_COUNT, cpuApp.abnormalCount);
                    value.put(LAST_OPEN_TIME, cpuApp.lastOpenTime);
                    value.put(IS_TOTAL_SCREEN_OFF, cpuApp.isTotalScreenOff ? TRUE : FALSE);

                    value.put(LAST_OPT_TYPE, model.getLastOptType());
                    // The event time is the time of insertion, not a time taken from the model.
                    value.put(LAST_OPT_TIME, System.currentTimeMillis());
 
                    long _id = wrapper.insert(TBL_CPU_OPT_HISTORY, null, value);
                    // The summary is updated only after the event row is stored, so a failed
                    // insert never raises the total.
                    if (_id > 0) {
                        // The new total is the stored summary total plus one. For example, 4
                        // becomes 5, and a package with no summary row gets 0 + 1 = 1 and a newly
                        // inserted row. The summary update's own result is not checked, so true is
                        // returned once the event row exists.
                        updateCpuHistorySummeryInfo(cpuApp.pkgName, getCpuOptCountByPkgName(cpuApp.pkgName) + 1, System.currentTimeMillis());
                        result = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        
        }
        return result;
    }
    
    /**
     * Reads total_opt_count from the first summary row for the package. Returns 0 for an empty
     * name, a missing wrapper, no row, or any error.
     */
    public int getCpuOptCountByPkgName(String pkgName) {
        int result = 0;
        if (TextUtils.isEmpty(pkgName)) {
            return result;
        }
        try {
            WrapperDatabase wrapper = getWrapperDataBase();
            if (null == wrapper) {
                return result;
            }
            Cursor cursor = wrapper.query(TBL_CPU_OPT_HISTORY_SUMMARY, 
                    new String[] {
                        TOTAL_OPT_COUNT,
                    }, 
                    PACKAGE_NAME + " = ?", 
                    new String[] {
                            pkgName,
                    }, 
                    null, 
                    null, 
                    null);
            if (null != cursor) {
                try {
                    if ((cursor.getCount() > 0)) {
                        if (cursor.moveToFirst()) {
                            result = cursor.getInt(0); 
                        }
                    }
                } catch (Exception e) {
                    System.out.println(e.getLocalizedMessage());
                } finally {
                    cursor.close();
                    cursor = null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
    
    /**
     * An empty pkgName returns every event row with no ordering. Otherwise it returns that
     * package's rows, newest first. A positive count caps the list, so count 2 with 5 stored rows
     * yields the 2 newest. A count of 0 or less returns all rows. Returns null only when no
     * wrapper is available.
     */
    public List<AbnormalHistoryModel> getAbnormalHistoryModelListByPkgName(String pkgName, int count) {
        List<AbnormalHistoryModel> list = new ArrayList<AbnormalHistoryModel>();
        try {
            WrapperDatabase wrapper = getWrapperDataBase();
            if (null == wrapper) {
                return null;
            }
            Cursor cursor = null;
            if (TextUtils.isEmpty(pkgName)) {
                cursor = wrapper.query(TBL_CPU_OPT_HISTORY, null, null, null, null, null, null);
            } else {
                cursor = wrapper.query(TBL_CPU_OPT_HISTORY, 
                        null, 
                        PACKAGE_NAME + " = ?", 
                        new String[] {
                                pkgName,
                        }, 
                        null, 
                        null, 
                        LAST_OPT_TIME + " desc");
            }
            if (null != cursor) {
                try {
                    if (((cursor.getCount() > 0))) {
                        if (cursor.moveToFirst()) {
                            do {
                               // The cap is checked before a row is read, so the loop stops as
                               // soon as the list holds count entries.
                               if ((count > 0) && list.size() == count) {
                                   break;
                               }
                               AbnormalHistoryModel model = new AbnormalHistoryModel();
                               AbnormalCpuApp cpuApp = new AbnormalCpuApp();
                               
                               String pn_rec = cursor.getString(cursor.getColumnIndex(PACKAGE_NAME));
                               int cpu_usage_rec = cursor.getInt(cursor.getColumnIndex(CPU_USAGE));
                               String version_rec = cursor.getString(cursor.getColumnIndex(VERSION_NAME));
                               int oom_rec = cursor.getInt(cursor.getColumnIndex(OOM));
                               int pid_rec = cursor.getInt(cursor.getColumnIndex(PID));
                               int abCount_rec = cursor.getInt(cursor.getColumnIndex(ABNORMAL_COUNT));
                               long faTime = cursor.getLong(cursor.getColumnIndex(FIRST_ABNORMAL_TIME));
                               long laTime = cursor.getLong(cursor.getColumnIndex(LAST_ABNORMAL_TIME));
                               long loTime = cursor.getLong(cursor.getColumnIndex(LAST_OPEN_TIME));
                               long lotime = cursor.getLong(cursor.getColumnIndex(LAST_OPT_TIME));
                               int lotype = cursor.getInt(cursor.getColumnIndex(LAST_OPT_TYPE));
                               
                               cpuApp.pkgName = pn_rec;
                               cpuApp.cpuUsage = cpu_usage_rec;
                               if (!TextUtils.isEmpty(version_rec)) cpuApp.pkgVersion = version_rec;
                               cpuApp.oom = oom_rec;
                               cpuApp.pid = pid_rec;
                               cpuApp.abnormalCount = abCount_rec;
                               cpuApp.firstAbnormalTime = faTime;
                               cpuApp.lastAbnormalTime = laTime;
                               cpuApp.lastOpenTime = loTime;

                               
                               model.setLastOptTime(lotime);
                               model.setLastOptType(lotype);
                               // Every entry built here gets type 1, and its payload is the
                               // rebuilt AbnormalCpuApp. The screen-off flag is not read back, so
                               // the new object's default value stays.
                               model.setType(1);
                               model.setObj(cpuApp);
                               list.add(model);
                               
                               
                            } while (cursor.moveToNext());
                          } 
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Closing in finally releases the cursor even if reading a column throws
                    // partway through the rows.
                    cursor.close();
                    cursor = null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        return list;
    }
    
    /**
     * Upserts the package's summary row, which also clears its uninstalled flag. A stored app name
     * is replaced only by a label that is non-empty and differs from the package name.
     */
    private boolean updateCpuHistorySummeryInfo(String pkgName, int optCount, long lastOptTime) {
        boolean result = false;
        if (TextUtils.isEmpty(pkgName)) {
            return result;
        }
        WrapperDatabase wrapper = getWrapperDataBase();
        if (null == wrapper) {
            return result;
        }
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put(TOTAL_OPT_COUNT, optCount);
            contentValues.put(LAST_OPT_TIME, lastOptTime);
            contentValues.put(IS_UNINSTALLED, FALSE);
            // The label lookup takes null as its second argument, and it may return the package
            // name itself when no label is found.
            String appName = LabelNameUtil.getInstance().getLabelNameOut(pkgName, null);
            if (!TextUtils.isEmpty(appName) && !appName.equals(pkgName)) {
                contentValues.put(APP_NAME, appName);
            }
            long id = wrapper.update(TBL_CPU_OPT_HISTORY_SUMMARY, 
                    contentValues, 
                    PACKAGE_NAME + " = ?", 
                    new String[] {
                        pkgName
                    });
            // The update returns the number of rows changed, so 0 means no summary row exists yet.
            // The insert then adds the package name and the label as looked up, even if the label
            // is empty. The insert returns a row id, which is -1 on failure, so one check of "> 0"
            // covers both paths.
            if (id <= 0) {
                contentValues.put(PACKAGE_NAME, pkgName);
                contentValues.put(APP_NAME, appName);
                id = wrapper.insert(TBL_CPU_OPT_HISTORY_SUMMARY, null, contentValues);
            }
            if (id > 0) {
                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
    
    /**
     * Clears the uninstalled flag without creating a row. Returns true only if the package already
     * has a summary row.
     */
    public boolean updateCpuHistroyInstalled(String pkgName) {
        boolean result = false;
        if (TextUtils.isEmpty(pkgName)) {
            return result;
        }
        WrapperDatabase wrapper = getWrapperDataBase();
        if (null == wrapper) {
            return result;
        }
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put(IS_UNINSTALLED, FALSE);
            long count = wrapper.update(TBL_CPU_OPT_HISTORY_SUMMARY, contentValues, PACKAGE_NAME + " = ?", new String[] {pkgName});
            if (count > 0) {
                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
    
    /**
     * Only when a summary row was actually flagged does it trim the package's history and drop its
     * ignore entry. A package with no summary row is left alone and returns false.
     */
    public boolean updateCpuHistoryUnistalled(String pkgName) {
        boolean result = false;
        if (TextUtils.isEmpty(pkgName)) {
            return result;
        }
        WrapperDatabase wrapper = getWrapperDataBase();
        if (null == wrapper) {
            return result;
        }
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put(IS_UNINSTALLED, TRUE);
            long count = wrapper.update(TBL_CPU_OPT_HISTORY_SUMMARY, contentValues, PACKAGE_NAME + " = ?", new String[] {pkgName});
            if (count > 0) {
                // getMaxLastOptTime returns -1 for three or fewer events, so short histories are
                // never trimmed. The delete's result is not used to decide the return value.
                long lastOptTime = getMaxLastOptTime(pkgName);
                if (lastOptTime > 0) {
                    deleteOptByPkgName(pkgName, lastOptTime);
                }
                deleteIngoreRecordByPkgName(pkgName);
                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
    
    /**
     * Counts the package's events whose time lies strictly between minTime and maxTime, with both
     * ends excluded. Returns -1 when no wrapper is available and 0 on error, so callers can tell
     * these cases apart only by that sign.
     */
    public int getOptCountByTimeExtend(String pkgName, long minTime, long maxTime) {
        int result = 0;
        try {
            WrapperDatabase wrapper = getWrapperDataBase();
            if (null == wrapper) {
                return -1;
            }
            Cursor cursor = wrapper.query(TBL_CPU_OPT_HISTORY, 
                    new String[] {
                        PACKAGE_NAME,
                    }, 
                    PACKAGE_NAME + " = ? and " + LAST_OPT_TIME + " > ? and " + LAST_OPT_TIME + " < ?", 
                    new String[] {
                            pkgName,
                            minTime + "",
                            maxTime + "",
                    }, 
                    null, 
                    null, 
                    null);
            if (null != cursor) {
                try {
                    result = cursor.getCount();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    cursor.close();
                    cursor = null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
    
    // Returns the opt time of the oldest record to keep, or -1 if there are no more than MIN_REMAIN_COUNT records
    private long getMaxLastOptTime(String pkgName) {
        long result = -1;
        try {
            WrapperDatabase wrapper = getWrapperDataBase();
            if (null == wrapper) {
                return result;
            }
            
            Cursor cursor = wrapper.query(TBL_CPU_OPT_HISTORY, 
                    new String[] {
                        LAST_OPT_TIME,
                    }, 
                    PACKAGE_NAME + " = ?", 
                    new String[] {
                            pkgName + "",
                    }, 
                    null, 
                    null, 
                    LAST_OPT_TIME + " desc");
            if (null != cursor) {
                try {
                    // Rows are ordered newest first, so position MIN_REMAIN_COUNT - 1 holds the
                    // third-newest time. For times 50, 40, 30, 20 and 10 this gives 30, and
                    // deleting rows older than 30 removes 20 and 10 and keeps three rows. Ties at
                    // 30 are kept as well.
                    if ((cursor.getCount() > MIN_REMAIN_COUNT) && cursor.moveToPosition(MIN_REMAIN_COUNT - 1)) {
                        result = cursor.getLong(0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    cursor.close();
                    cursor = null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
    
    /**
     * Installed packages (flag 0) are listed most recent first, and uninstalled packages (flag 1)
     * are listed by total count, highest first. Returns null if no wrapper is available, and an
     * empty list if there are no rows or an error occurs.
     */
    private List<CpuOptHistorySummaryModel> getCpuOptSummaryHistory(boolean isInstalled) {
        List<CpuOptHistorySummaryModel> list = new ArrayList<CpuOptHistorySummaryModel>();
        
        try {
            WrapperDatabase wrapper = getWrapperDataBase();
            if (null == wrapper) {
                return null;
            }
            Cursor cursor = null;

            if (isInstalled) {
                cursor = wrapper.query(TBL_CPU_OPT_HISTORY_SUMMARY, 
                                            null, 
                                            IS_UNINSTALLED + " = ?", 
                                            new String[] {
                                                "" + FALSE,
                                            }, 
                                            null, 
                                            null, 
                                            LAST_OPT_TIME + " desc");
            }else {
                cursor = wrapper.query(TBL_CPU_OPT_HISTORY_SUMMARY, 
                        null, 
                        IS_UNINSTALLED + " = ?", 
                        new String[] {
                            "" + TRUE,
                        }, 
                        null, 
                        null, 
                        TOTAL_OPT_COUNT +" desc");
            }
            if (null != cursor) {
                try {
                    if (((cursor.getCount() > 0))) {
                        if (cursor.moveToFirst()) {
                            do {      
                               CpuOptHistorySummaryModel model = new CpuOptHistorySummaryModel();
                               
                               String pn_rec = cursor.getString(cursor.getColumnIndex(PACKAGE_NAME));
                               String app_name_rec = cursor.getString(cursor.getColumnIndex(APP_NAME));
                               int total_opt_count_rec = cursor.getInt(cursor.getColumnIndex(TOTAL_OPT_COUNT));
                               int is_uninstalled_rec = cursor.getInt(cursor.getColumnIndex(IS_UNINSTALLED));
                               long last_opt_time_rec = cursor.getLong(cursor.getColumnIndex(LAST_OPT_TIME));
                               
                               model.setPkgName(pn_rec);
                               model.setTitle(app_name_rec);
                               model.setTotalTimes(total_opt_count_rec);
                               // Only the stored value 1 counts as uninstalled. Any other value
                               // maps to installed.
                               model.setUninstalled(is_uninstalled_rec == TRUE);
                               model.setRecentTime(last_opt_time_rec);
                               
                               list.add(model);
                               
                            } while (cursor.moveToNext());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    cursor.close();
                    cursor = null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        

        return list;
    }
    
    /**
     * Upserts the ignore row for pkg, stamping it with the current time and the given type. The
     * insert's row id is not checked, so true is returned once the insert call finishes without an
     * exception.
     */
    public boolean insertOrUpdateIngoreInfo(String pkg, int type) {
        boolean result = false;
        if (!TextUtils.isEmpty(pkg)) {
            WrapperDatabase wrapper = getWrapperDataBase();
            if (null == wrapper) {
                return result;
            }
            try {
                ContentValues contentValues = new ContentValues();
                contentValues.put(PACKAGE_NAME, pkg);
                contentValues.put(LAST_OPT_TIME, System.currentTimeMillis());
                contentValues.put(INGORE_TYPE, type);
                // The update matches on package name first, so a package that already has a row is
                // rewritten in place and gains no second row.
                long count = wrapper.update(TBL_CPU_INGORE, contentValues, PACKAGE_NAME + " = ?", new String[] {pkg});
                if (count > 0) {
                    result = true;
                } else {
                    wrapper.insert(TBL_CPU_INGORE, null, contentValues);
                    result = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
 
        return result;
    }
    
    /**
     * Maps each ignored package to the time of its last change. Returns null if no wrapper is
     * available, and an empty map if there are no rows or an error occurs.
     */
    public Map<String, Long> getAllIngoreList() {
        Map<String, Long> map = new ArrayMap<String, Long>();
        
        try {
            WrapperDatabase wrapper = getWrapperDataBase();
            if (null == wrapper) {
                return null;
            }
            Cursor cursor = null;
            
            cursor = wrapper.query(TBL_CPU_INGORE, null, null, null, null, null, null);
            
            if (null != cursor) {
                try {
                    if (((cursor.getCount() > 0))) {
                        if (cursor.moveToFirst()) {
                            synchronized (map) {
                                do {
                                    String pkg = cursor.getString(cursor.getColumnIndex(PACKAGE_NAME));
                                    long lastOptTime = cursor.getLong(cursor.getColumnIndex(LAST_OPT_TIME));
                                    // Inside a do-while loop, continue jumps to the moveToNext
                                    // condition, so a row with an empty name is skipped without
                                    // ending the loop. If a package appears in more than one row,
                                    // the later row's time overwrites the earlier one in the map.
                                    if (TextUtils.isEmpty(pkg)) {
                                        continue;
                                    } else {
                                        map.put(pkg, lastOptTime);
                                    }
                                } while (cursor.moveToNext());
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    cursor.close();
                    cursor = null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return map;
    }
    
    /**
     * Deletes every ignore row for pkg and returns true if any row was removed. A null pkg is
     * bound as the text "null".
     */
    public boolean deleteIngoreRecordByPkgName(String pkg) {
        boolean result = false;
        WrapperDatabase wrapper = getWrapperDataBase();
        if (null == wrapper) {
            return result;
        }
        try {
            long count = wrapper.delete(TBL_CPU_INGORE, PACKAGE_NAME + " = ?", new String[] {pkg + ""});
            if (count > 0) {
                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
    
    /**
     * Gives direct writable access through the helper, separate from the WrapperDatabase path the
     * other methods use. It rebuilds the helper if the constructor failed, and returns null if
     * that rebuild also fails. Errors from opening the database are not caught here.
     */
    public SQLiteDatabase getWriteableDatebase() {
        RuntimeCheck.CheckServiceProcess();
        SQLiteDatabase ret = null;
        if(mOpenHelper == null){
            try {
                mOpenHelper = DatabaseHelper.getInstance(MoSecurityApplication.getInstance());
            } catch (Exception e) {
                return ret;
            }
        }
        ret = mOpenHelper.getWritableDatabase();
        return ret;
    }
    
    /**
     * Synchronized so that concurrent first calls build only one wrapper, which is then shared by
     * all methods of this instance.
     */
    public synchronized WrapperDatabase getWrapperDataBase(){
        if(mWrapperDataBase == null){
            mWrapperDataBase = new WrapperDatabase(MoSecurityApplication.getInstance(), Uri.parse(DatebaseProvider.CPU_OPT_CONTENT_URI));
        } 
        return mWrapperDataBase;
    }

}
