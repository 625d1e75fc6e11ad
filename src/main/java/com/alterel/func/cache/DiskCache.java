/*
 * Keeps one process-wide handle on the SQLite file diskcache.db, which holds the appinfos table
 * and the cloudmsg_count table that CloudMsgShowCountCache creates. The instance is built when the
 * class loads, and its constructor binds mOpenHelper to the shared DatabaseHelper. Reads and
 * writes go through a lazily created WrapperDatabase bound to the disk-cache content URI, not
 * through the helper. The methods serve two uses: summarising apps flagged for recommended
 * uninstall, and loading or storing per-message show counts.
 */
package com.alterel.func.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import android.util.ArrayMap;

import com.alterel.cloudconfig.cloudmsg.CloudMsgShowCountCache;
import com.alterel.common.Commons;
import com.alterel.commonactivity.JunkRecommendLayout;
import com.alterel.configmanager.ServiceConfigManager;
import com.alterel.dao.WrapperDatabase;
import com.alterel.provider.DatebaseProvider;
import com.ixvatra.security.MoSecurityApplication;
import com.ixvatra.security.RuntimeCheck;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class DiskCache
{
	public static final int TRUE                                       = 1;
	public static final int FALSE                                      = 0;
	public static final int DATABASE_ERROR                             = -1;  // 出错啦

	public static String TBL_APPINFOS = "appinfos" ;

	private static DiskCache sInstance                                 = new DiskCache() ;
	public static String TBL_GAME_PUSH = "gpush";

	private static final String DATABASE_NAME                          = "diskcache.db";
	/**
	 * Raising this runs DatabaseHelper.onUpgrade, which discards and recreates the tables.
	 */
	private static final int    DATABASE_VERSION                       = 19;



	/**
	 * Callers share this single instance, so they share one helper and one wrapper.
	 */
	public static DiskCache getInstance() {
		return sInstance;
	}

	private WrapperDatabase mWrapperDataBase = null ;
	/**
	 * Calls RuntimeCheck.CheckServiceProcess() first, then returns the helper's writable database;
	 * mOpenHelper must have been set by onCreate(), or this dereferences null.
	 */
	public SQLiteDatabase getWriteableDatebase() {
    	RuntimeCheck.CheckServiceProcess() ;
    	return mOpenHelper.getWritableDatabase();
    }
	private SQLiteOpenHelper mOpenHelper;


	private DiskCache() {
		onCreate();
	}


    /**
     * 取 wrapper database（首次调用时创建）
     */
    public synchronized WrapperDatabase getWrapperDataBase() {
        // Because the method is synchronized, concurrent first callers still build only one
        // WrapperDatabase.
        if (mWrapperDataBase == null) {
        	mWrapperDataBase = new WrapperDatabase(MoSecurityApplication.getInstance(),Uri.parse(DatebaseProvider.DISKCACHE_CONTENT_URI));
        }
        return mWrapperDataBase;
    }

    /**
     * Creates diskcache.db and rebuilds it on version changes; one helper is shared by the whole
     * process.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper
    {
    	private static DatabaseHelper mInstance = null;

    	/**
    	 * Lazy singleton: the context is used only on the first call, and later calls return the
    	 * same helper whatever context they pass.
    	 */
    	public static synchronized DatabaseHelper getInstance(Context context) {
    		if(mInstance == null)
    		{
    			mInstance = new DatabaseHelper(context);
    		}
    		return mInstance;
    	}

        public DatabaseHelper(Context context)
        {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        /**
         * Runs when the database file is first created: it builds appinfos, then lets
         * CloudMsgShowCountCache add its own table to the same database.
         */
        @Override
		public void onCreate(SQLiteDatabase db) {
			// 应用信息表
			db.execSQL("CREATE TABLE "
					+ TBL_APPINFOS
					+ "(_id INTEGER PRIMARY KEY," +
					"pn TEXT," +
					"app_name TEXT," +
					"version_name TEXT," +
					"version_code INTEGER," +
					"remain_file_size INTEGER," +
					"remain_file_junk_path TEXT," +
					"rfss INTEGER," +
					"rfps TEXT," +
					"app_size INTEGER," +
					"external_android_data_size INTEGER,"+
					"app_data_size INTEGER,"+
					"app_data_cache INTEGER,"+
					"install_date DATE,"+
					"install_time_str TEXT,"+
					"is_checked INTEGER," +
					"is_location_auto INTEGER," +
					"is_installation_sd INTEGER," +
					"android_data_path TEXT," +
					"external_android_data_path TEXT," +
					"is_cm_moved INTEGER," +
					"has_moved INTEGER," +
					"flasgs INTEGER," +
					"uninstallable_type INTEGER," +
					"description TEXT," +
					"obb_size INTEGER,"+
					"position INTEGER,"+
					"mtime INTEGER,"+
					"expired INTEGER DEFAULT 1,"+
					"dirty INTEGER, "+
					"unused INTEGER DEFAULT 1, " +
					"is_advanced_remain INTEGER DEFAULT 1, "+
					"unused_period INTEGER," +//app未使用的周期
					"unused_last INTEGER DEFAULT 0,"+ //app最近的使用时间
					"is_auto_start INTEGER DEFAULT 0,"+//app是否属于开机自启动程序
					"recommended_uninstall_status INTEGER DEFAULT 0, " + // 是否属于推荐卸载程序
					"first_checkout_time LONG DEFAULT 0" + // 第一次勾选时间
					");");

			// The unique index allows at most one appinfos row per pn, so maps keyed by pn never
			// have colliding rows.
			StringBuilder createIndex = new StringBuilder();
			createIndex.append("CREATE UNIQUE INDEX IF NOT EXISTS idx_");
			createIndex.append(TBL_APPINFOS).append(" ON ");
			createIndex.append(TBL_APPINFOS).append("(pn);");
			db.execSQL(createIndex.toString());
			
			CloudMsgShowCountCache.createTable(db);
		}


		/**
		 * Runs on any version change. It does not migrate: it drops appinfos, its index and gpush,
		 * passes its own table to CloudMsgShowCountCache, then calls onCreate, so all cached rows
		 * are lost.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
		{
			// 直接删表后重建
			db.execSQL("DROP TABLE IF EXISTS " + TBL_APPINFOS);// 应用信息表
			db.execSQL("DROP INDEX IF EXISTS idx_"+ TBL_APPINFOS);
			db.execSQL("DROP TABLE IF EXISTS " + TBL_GAME_PUSH); 
			
			CloudMsgShowCountCache.onUpgrade(db);
			
			onCreate(db);
		}
    }


    /**
     * Returns false if getting the helper throws; the constructor ignores the result, and
     * mOpenHelper is then left null.
     */
    public boolean onCreate() {

        boolean ret = true;

       try{
            mOpenHelper = DatabaseHelper.getInstance(MoSecurityApplication.getInstance());
        }catch(Exception e){
            ret = false;
        }

        return ret;
    }
	
    /**
     * Returns null unless at least 15 days (15*24*3600*1000 = 1,296,000,000 ms) have passed since
     * the stored time and at least one app is flagged. The name is whichever pn the HashMap
     * iterates first; the count is the number of flagged apps; the size is the sum of their sizes.
     */
    public JunkRecommendLayout.UninstallModel getIsRecommendStatus() {
    	JunkRecommendLayout.UninstallModel result = null;
    	long last = ServiceConfigManager.getInstanse(MoSecurityApplication.getInstance().getApplicationContext()).getLastUnUninstallAppFromReco();
        long now =  System.currentTimeMillis();
        if (now - last >= 15 * 24 * 3600 * 1000L) {
        	HashMap<String, ContentValues> cons = getRecommendedUninstallApps();
        	if (!cons.isEmpty()) {
        		Iterator<Map.Entry<String, ContentValues>> it = cons.entrySet().iterator();
        		String name = null;
        		long totalSize = 0;
        		while (it.hasNext()) {
        			Map.Entry<String, ContentValues> cache = it.next();
        			ContentValues cont = cache.getValue();
        			if (name == null) {
        				name = cont.getAsString("pn");
        			}
        			totalSize += cont.getAsLong("size");
        		}
        		String appLable = Commons.getAppName(MoSecurityApplication.getInstance(), name);
        		result = new JunkRecommendLayout.UninstallModel(name, appLable, cons.size(), totalSize);
        	}
        }
        
        return result;
    }
    
    /**
     * Reads below look columns up by name, so the order here does not matter.
     */
    private static String[] PROJECTION_APPINFOS_7 = new String[] { "pn",
		"app_size", "app_data_size", "app_data_cache",
		"external_android_data_size", "remain_file_size", "unused_last" };
    /**
     * Maps each pn whose recommended_uninstall_status is 1 to ContentValues holding pn, size and
     * unused_last. Size is app_size + app_data_size + app_data_cache + external_android_data_size
     * + remain_file_size, e.g. 10+5+2+3+0 = 20. The result is never null: with no rows it is
     * empty, and after an exception it holds the rows read so far.
     */
    public HashMap<String, ContentValues> getRecommendedUninstallApps() {
        HashMap<String, ContentValues> cons = new HashMap<String, ContentValues>();
    	WrapperDatabase db = getWrapperDataBase();
    	Cursor cursor = null;
    	try {
    		 cursor = db.query(DiskCache.TBL_APPINFOS, PROJECTION_APPINFOS_7, "recommended_uninstall_status=?", 
    				 new String[]{String.valueOf(1)}, null, null, null);
    		 if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
    			 do {
	    				ContentValues cvs = new ContentValues();
	    				String _pn = cursor.getString(cursor.getColumnIndexOrThrow("pn"));
			    		long _size = cursor.getLong(cursor.getColumnIndexOrThrow("app_size"))
			    		+cursor.getLong(cursor.getColumnIndexOrThrow("app_data_size"))
			    		+cursor.getLong(cursor.getColumnIndexOrThrow("app_data_cache"))
			    		+cursor.getLong(cursor.getColumnIndexOrThrow("external_android_data_size"))
			    		+cursor.getLong(cursor.getColumnIndexOrThrow("remain_file_size"));
			    		long unused_last = cursor.getLong(cursor.getColumnIndexOrThrow("unused_last"));
			    		cvs.put("pn", _pn);
			    		cvs.put("size", _size);
			    		cvs.put("unused_last", unused_last);
			    		cons.put(_pn, cvs);
    			 } while (cursor.moveToNext());
    		 }	
    	} catch (Exception e) {
    		e.printStackTrace();
    	} finally {
    		if (cursor != null) {
    			cursor.close();
    		}
    	}
    	return cons;
    }
    
	/**
	 * Reads every cloudmsg_count row into a cloudmsg_index→count map. It returns null when the
	 * wrapper is null, the query returns no cursor or no rows, or anything throws; rows missing
	 * either column are skipped.
	 */
	public Map<String, Integer> getAllCloudMsgShowCount() {
		try {
			WrapperDatabase db = getWrapperDataBase();
			if (db == null) {
				return null;
			}
			ArrayMap<String, Integer> resultMap = new ArrayMap<String, Integer>();
			String cloudmsg_index = "cloudmsg_index";
			String count = "count";
			Cursor cursor = db.query("cloudmsg_count", new String[] {
					cloudmsg_index, count }, null, null, null, null, null);
			if (cursor != null) {
				try {
					if (cursor.getCount() <= 0 || !cursor.moveToFirst()) {
						return null;
					}
					do {
						int index = cursor.getColumnIndex(cloudmsg_index);
						int countIndex = cursor.getColumnIndex(count);
						if (index > -1 && countIndex > -1) {
							resultMap.put(cursor.getString(index), cursor.getInt(countIndex));
						}
					} while (cursor.moveToNext());
				} catch (Exception e) {
					System.out.println(e.getLocalizedMessage());
					return null;
				} finally {
					// Also runs on the early null returns inside the try, so the cursor is closed
					// on every path.
					if (cursor != null) {
						cursor.close();
					}
				}
				return resultMap;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Upserts each entry: it updates the row whose cloudmsg_index matches and inserts a new row
	 * only when no row changed. It returns 0 for a null or empty map and after writing, and -1
	 * when the wrapper is null.
	 */
	public int refreshCloudMsgShowCount(Map<String, Integer> countMap) {
		if (countMap == null || countMap.isEmpty()) {
			return 0;
		}
		WrapperDatabase db = getWrapperDataBase();
		if (db == null) {
			return -1;
		}
		for (Map.Entry<String, Integer> item : countMap.entrySet()) {
			String s = item.getKey();
			int n = item.getValue();
			ContentValues cv = new ContentValues();
			cv.put("cloudmsg_index", s);
			cv.put("count", n);
			int row = db.update("cloudmsg_count", cv, "cloudmsg_index = ?",
					new String[] { s });
			if (row == 0) {
				db.insert("cloudmsg_count", null, cv);
			}
		}
		return 0;
	}
}
