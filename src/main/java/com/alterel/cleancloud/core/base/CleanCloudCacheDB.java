/*
 * Opens a writable cache database, first by the default name and path and, if that fails, by the
 * backup pair. The helper of whichever one opened is kept in mDbOpenHelper. The inherited backup
 * getters return null, so without an override the second attempt stops at its empty check.
 */
package com.alterel.cleancloud.core.base;

import android.os.FileUtils;
import android.text.TextUtils;

import java.io.File;

public abstract class CleanCloudCacheDB extends CleanCloudDBBase{

	public CleanCloudCacheDB() {
		super(true);
	}

	/**
	 * mIsWritable is always true here because of the constructor.
	 */
	MyDBData initWritableDb (String strDbName) {
		return initWritableOrReadableDb(strDbName, mIsWritable);

	}
	
	@Override
	protected void initDbProcess() {
		
		MyDBData db = null;
		
		String strDefaultDBName = getDefaultDbName();
		String strDBPath = getDefaultDbFilePath();
		
		MyDBData mydbData = realInitDb(strDefaultDBName, strDBPath);
		if (null == mydbData || null == mydbData.mDb) {
			//读取默认数据库失败，尝试读取备份库
			strDefaultDBName = getBackupDbName();
			strDBPath = getBackupDbFilePath();
			mydbData =  realInitDb(strDefaultDBName, strDBPath);
		}
		
		//如果最终库有效
		if (null != mydbData && null != mydbData.mDb) {
			db = mydbData;
			mDbOpenHelper = db.mDbOpenHelper;
		}
	}
	
	private MyDBData  realInitDb(String strDefaultDBName,String strDBPath) {
		
        MyDBData db = null;
        do {
        	if (TextUtils.isEmpty(strDefaultDBName) ||
        			TextUtils.isEmpty(strDBPath)) {
        		break;
        	}
        	
        	//数据库文件不存在时，先创建所在目录并设置权限
        	File FileDummyDb = new File(strDBPath);
        	// The path is used only to create the parent directory and to delete a bad file;
        	// opening goes by name.
        	if (!FileDummyDb.exists()) {		    	
		        File fileDir = FileDummyDb.getParentFile();
		        if ( null != fileDir ) {
		     	    try
		     	    {
		     	    	if ( !fileDir.exists() ) {
		     	    		if ( fileDir.mkdirs() ) {
		     	    			// Mode 0771 gives owner and group full access and others search
		     	    			// only; -1 for uid and gid keeps the owner.
		     	    			FileUtils.setPermissions(fileDir.getPath(), 0771, -1, -1);
		     	    		}
		     	    	}
		     	    } catch ( Exception e) {
		     	    	e.printStackTrace();
		     	    }
		        }
        	}

        	
        	db = initWritableDb(strDefaultDBName);
        	if (db.mDb != null) {
        		break;
        	}
        	
        	//异常，删除有异常的数据库文件
        	if(FileDummyDb.exists())
        	{
        		// A file that exists but will not open is deleted and opened once more; if that
        		// also fails, or no file existed, a result with a null mDb is returned.
        		FileDummyDb.delete();
        		db = initWritableDb(strDefaultDBName);
        	}
        	          	
        } while (false);
		return db;
	}	
}
