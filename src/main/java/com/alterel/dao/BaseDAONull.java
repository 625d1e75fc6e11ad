/*
 * Works out where the shared process-list database file lives and hands out database access in two
 * ways. getWriteableDatabase opens the file directly through SQLiteManager with the app
 * configuration. getDatabase lazily creates one WrapperDatabase per DAO bound to the provider's
 * common content URI. The table name passed to the constructor is not kept here.
 */
package com.alterel.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import com.alterel.common.Commons;
import com.alterel.provider.DatebaseProvider;
import com.ixvatra.security.RuntimeCheck;
import com.ixvatra.security.update.FileUtils;

import java.io.File;

public abstract class BaseDAONull implements SQLiteManager.SQLiteTable  {
	private String mstrDBName = null;
	private WrapperDatabase WrapperCR = null;
	private Context mContext;
	
	public BaseDAONull(Context context, String strTableName) {
		mContext = context.getApplicationContext();
		mstrDBName = ConvertDBPath(context, "alterel_process_list.db");
	}
	
	/**
	 * Returns the name unchanged when there is no context, the name is empty or already absolute,
	 * the SDK level is below 17, or there is no files directory. Otherwise "files" in the
	 * files-directory path is replaced with "databases", so /data/data/x/files becomes
	 * /data/data/x/databases, and the name is appended after FileUtils.addSlash.
	 */
	private static String ConvertDBPath(Context context, String path) {
		if (null == context || TextUtils.isEmpty(path) || Commons.GetSDKLevel() < 17 || 
				path.startsWith(File.separator) || context.getFilesDir() == null) {
			return path;
		}

		return FileUtils.addSlash(context.getFilesDir().getAbsolutePath().replace("files", "databases")) + path;
	}
	
	public void reportDBException(Exception e)
	{
		throw new RuntimeException(e);
	}
	
	public static SQLiteDatabase getWriteableDatabase(Context context)
    {
		// The process check runs before any path or manager work.
		RuntimeCheck.CheckServiceProcess();
        final String path = ConvertDBPath(context, "alterel_process_list.db");
        final SQLiteManager sqLiteManager = SQLiteManager.getInstance(context, AppDatabaseConfig.getInstance(),  path);
        final SQLiteDatabase 	db = sqLiteManager.getWritableDatabase();
        return db;
    }
	
	/**
	 * Synchronized so that concurrent callers on one DAO share a single wrapper instead of each
	 * building one.
	 */
	public synchronized WrapperDatabase getDatabase() {
		if (null == WrapperCR) {
			WrapperCR = new WrapperDatabase(mContext, Uri.parse(DatebaseProvider.COMMON_CONTENT_URI));
		}
		
		return WrapperCR;
	}
}
