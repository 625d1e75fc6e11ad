package com.alterel.provider;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import android.util.ArrayMap;

import com.alterel.autostarts.core.FreqStartDatabase;
import com.alterel.boost.powerengine.process.clond.ProcCloudCacheDB;
import com.alterel.cleancloud.IContentProviderBridge;
import com.alterel.cleancloud.KCleanCloudManager;
import com.alterel.dao.BaseDAONull;
import com.alterel.func.cache.CpuOptionHistoryCache;
import com.alterel.func.cache.DiskCache;
import com.garvelin.check.ConflictCommons;
import com.ixvatra.security.MoSecurityApplication;

import java.util.List;
import java.util.Map;

public class DatebaseProvider extends ContentProvider  {	
	public static final String COMMON_DB_PATH_URI = "common";
	public static final String DISKCACHE_DB_PATH_URI = "diskcache";
	public static final String GAME_DB_PATH_URI = "gamecache";
	public static final String CPU_OPT_HISTORY_PATH_URI = "cpuoptcache";
	public static final String MULTI_UNUSED_DB_PATH_URI = "multiunused";
	private static final String FREQSTART_DB_PATH_URI = "freqstart";
	private static final String POWER_CLOUD_CACHE_DB_PATH_URI = "powercloud";
	/**
	 * Authority shared by all the content Uris below; the path names after it select the database
	 * in GetDataBase.
	 */
	private static final String BASE_AUTH = "com.alterel.provider.database" + ConflictCommons.getSuffix();	
	public static final String COMMON_CONTENT_URI = "content://" + BASE_AUTH + "/" + COMMON_DB_PATH_URI;	
	public static final String DISKCACHE_CONTENT_URI = "content://" + BASE_AUTH + "/" + DISKCACHE_DB_PATH_URI;
	public static final String GAME_CONTENT_URI = "content://" + BASE_AUTH + "/" + GAME_DB_PATH_URI;
	public static final String CPU_OPT_CONTENT_URI = "content://" + BASE_AUTH + "/" + CPU_OPT_HISTORY_PATH_URI;
	public static final String MULTI_UNUSED_CONTENT_URI = "content://" + BASE_AUTH + "/" + MULTI_UNUSED_DB_PATH_URI;
	public static final String FREQSTART_CONTENT_URI = "content://" + BASE_AUTH + "/" + FREQSTART_DB_PATH_URI;
	public static final String POWER_CLOUD_CACHE_CONTENT_URL = "content://" + BASE_AUTH + "/" + POWER_CLOUD_CACHE_DB_PATH_URI;

	/**
	 * Pairs an open database with whether writes to it notify observers.
	 */
	private class SQLiteDatabaseEx{
		public SQLiteDatabaseEx(SQLiteDatabase db, boolean bNotifyIfDataChanged){
			mSQLiteDatabase = db;
			mbNotifyIfDataChanged = bNotifyIfDataChanged;
		}
		
		public SQLiteDatabase mSQLiteDatabase;
		public boolean mbNotifyIfDataChanged;
	}
	/**
	 * Cache keyed by the full Uri, so each table gets its own entry while the tables of one
	 * database share the same SQLiteDatabase field.
	 */
	private Map<Uri, SQLiteDatabaseEx> mMapUriDb = new ArrayMap<Uri, SQLiteDatabaseEx>(); 
	private SQLiteDatabase mCommonDatabase = null;
	private SQLiteDatabase mDiskCacheDataBase = null;
	private SQLiteDatabase mGameCacheDatabase = null;
	private IContentProviderBridge mCleanCloudProviderBridge = null;
	private SQLiteDatabase mCPUOptDatabase = null;
	private SQLiteDatabase mMultiUnusedAppDatabase = null;
	private SQLiteDatabase mFreqStartDatabase = null;
	private SQLiteDatabase mPowerCloudDatabase = null;
	
	private String splitTableName(Uri uri)
	{
		// For a two-segment path such as common/t1, this returns t1.
		return uri.getLastPathSegment();
	}
	/**
	 * Holds both the instance lock and the map lock, so with concurrent callers each database
	 * field is still opened at most once.
	 */
	private synchronized SQLiteDatabaseEx GetDataBase(Uri uri){
		
		synchronized (mMapUriDb) {
			
			if(mMapUriDb.containsKey(uri)){
				return mMapUriDb.get(uri);
			}else{
				SQLiteDatabaseEx db;
				List<String> array = uri.getPathSegments();
				// Exactly a database segment and a table segment are required: common/t1 passes,
				// while common/t1/5 or common alone throws.
				if(array.size() != 2)
				{
					throw new RuntimeException("uri error");
				}
				
				// Only the common, diskcache, cpuoptcache, freqstart and powercloud segments open
				// a database; any other segment, including the game and multi-unused paths
				// declared above, ends in the throw below.
				if(array.get(0).equals(COMMON_DB_PATH_URI)){
					if(mCommonDatabase == null){
						mCommonDatabase = BaseDAONull.getWriteableDatabase(this.getContext());
					}
					
					db = new SQLiteDatabaseEx(mCommonDatabase, false);
					mMapUriDb.put(uri, db);
				}else if(array.get(0).equals(DISKCACHE_DB_PATH_URI)){
					if (mDiskCacheDataBase == null) {
						DiskCache cache = DiskCache.getInstance();
						mDiskCacheDataBase = cache.getWriteableDatebase();
					}
					db = new SQLiteDatabaseEx(mDiskCacheDataBase, false);
					mMapUriDb.put(uri, db);
				}else if(array.get(0).equals(CPU_OPT_HISTORY_PATH_URI)){
					if (mCPUOptDatabase == null) {
						mCPUOptDatabase = CpuOptionHistoryCache.getInstance().getWriteableDatebase();
					}
					// The only database whose writes send change notifications.
					db = new SQLiteDatabaseEx(mCPUOptDatabase, true);
					mMapUriDb.put(uri, db);
				}else if(array.get(0).equals(FREQSTART_DB_PATH_URI)){
					if(mFreqStartDatabase == null){
						mFreqStartDatabase = FreqStartDatabase.getInstance().getWritableDatabase();
					}
					db = new SQLiteDatabaseEx(mFreqStartDatabase, false);
					mMapUriDb.put(uri, db);
				}else if(array.get(0).equals(POWER_CLOUD_CACHE_DB_PATH_URI)){
					if(mPowerCloudDatabase == null){
						mPowerCloudDatabase = ProcCloudCacheDB.getInst(MoSecurityApplication.getInstance().getApplicationContext(), POWER_CLOUD_CACHE_CONTENT_URL).getWritableDatabase();
					}
					db = new SQLiteDatabaseEx(mPowerCloudDatabase, false);
					mMapUriDb.put(uri, db);
				}else{
					throw new RuntimeException("uri error");
				}
				return db;
			}
		}
	}
	
	@Override
	public boolean onCreate() {
		// A null bridge sends every call straight to the local databases.
		mCleanCloudProviderBridge = KCleanCloudManager.getContentProviderBridge(this.getContext());
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) 
	{
		if(mCleanCloudProviderBridge != null){
			IContentProviderBridge.QueryResult qr = mCleanCloudProviderBridge.query(uri, projection, selection, selectionArgs, sortOrder);
			// A handled result is returned as is, even when it is null, without touching the
			// databases.
			if(qr != null && qr.handled){
				return qr.result;
			}
		}
		
		SQLiteDatabaseEx db = GetDataBase(uri);
		checkDatebaseValid(db);
		String tableName = splitTableName(uri);
		Cursor cursor = db.mSQLiteDatabase.query(tableName, projection, selection, selectionArgs, null, null, sortOrder);
		return cursor;
	}

	@Override
	public String getType(Uri uri) 
	{
		if(mCleanCloudProviderBridge != null){
			IContentProviderBridge.GetTypeResult gr = mCleanCloudProviderBridge.getType(uri);
			if(gr != null && gr.handled){
				return gr.result;
			}
		}
		
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) 
	{
		if(mCleanCloudProviderBridge != null){
			IContentProviderBridge.InsertResult ir = mCleanCloudProviderBridge.insert(uri,values);
			if(ir != null && ir.handled){
				return ir.result;
			}
		}
		
		SQLiteDatabaseEx db = GetDataBase(uri);
		checkDatebaseValid(db);
		String tableName = splitTableName(uri);
		// SQLiteDatabase.insert returns -1 on failure, so only a positive row id counts as
		// success; a failure returns null.
		long nRowId = db.mSQLiteDatabase.insert(tableName, null, values);
		if( nRowId > 0){
			if(db.mbNotifyIfDataChanged){
				notifyChange(uri);
			}
			// Only the lowPowerMode table gets its row id appended: row 7 of
			// .../common/lowPowerMode gives .../common/lowPowerMode/7, while other tables return
			// the request Uri unchanged.
			if(tableName.equals("lowPowerMode"))
			{
				String strUri = uri.toString();
				uri = Uri.parse(strUri + "/" + nRowId);
			}
			return uri;
		}else{
			return null;
		}
	}
	private void notifyChange(Uri uri){	
		Context context = getContext();
		// Skips the notification when the context or resolver is missing, instead of throwing.
		if(context != null){
			ContentResolver cr = context.getContentResolver();
			if(cr != null)
				cr.notifyChange(uri, null);
		}
	}
	private void checkDatebaseValid(SQLiteDatabaseEx db){
		// Turns a missing database into a RuntimeException before any statement runs.
		if(db == null || db.mSQLiteDatabase == null){
			throw new RuntimeException("database open failed");
		}
	}
	
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) 
	{
		if(mCleanCloudProviderBridge != null){
			IContentProviderBridge.DeleteResult dr = mCleanCloudProviderBridge.delete(uri, selection, selectionArgs);
			if(dr != null && dr.handled){
				return dr.result;
			}
		}
		
		int nCount;
		SQLiteDatabaseEx db = GetDataBase(uri);
		checkDatebaseValid(db);
		String tableName = splitTableName(uri);
		nCount = db.mSQLiteDatabase.delete(tableName, selection, selectionArgs);
		// Notifies only when rows were removed and the database is flagged.
		if( nCount > 0 && db.mbNotifyIfDataChanged){
			notifyChange(uri);
		}
		return nCount;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) 
	{
		if(mCleanCloudProviderBridge != null){
			IContentProviderBridge.UpdateResult ur = mCleanCloudProviderBridge.update(uri, values, selection, selectionArgs);
			if(ur != null && ur.handled){
				return ur.result;
			}
		}
		
		int nCount;
		SQLiteDatabaseEx db = GetDataBase(uri);
		checkDatebaseValid(db);
		String tableName = splitTableName(uri);
		nCount = db.mSQLiteDatabase.update(tableName, values, selection, selectionArgs);
		if( nCount > 0 && db.mbNotifyIfDataChanged){
			notifyChange(uri);
		}
		return nCount;
	}
	
	@Override
	public int bulkInsert(Uri uri, ContentValues[] values) {
		if(mCleanCloudProviderBridge != null){
			IContentProviderBridge.BulkInsertResult bir = mCleanCloudProviderBridge.bulkInsert(uri, values);
			if(bir != null && bir.handled){
				return bir.result;
			}
		}
		
		// Unhandled bulk inserts fall back to the base implementation, which calls insert for each
		// value in turn.
		return super.bulkInsert(uri, values);
	}
}
