/*
 * Shares one SQLiteDatabase handle among callers under a reference count. Writable handles come
 * from the helper, and readable ones are opened directly read-only from the database file. Each
 * successful get raises the count and should be paired with myClose or releaseReference; at zero
 * the read-only handle and the helper are closed. Every public method locks on this object.
 */
package com.alterel.cleancloud.core.base;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

public class SQLiteDBRefHolder {
	private SQLiteDatabase mMyDb;
	private int mRefCount;
	/**
	 * Set only when openReadOnlyDatabase succeeds, so closeReadOnlyDb knows it must close mMyDb
	 * itself instead of leaving it to the helper.
	 */
	private boolean bReadOnly;

	private final String mName;
	private final Context mMyContext;
	
	public SQLiteDBRefHolder(Context context, String name) {
		mMyDb = null;
		bReadOnly = false;
		mRefCount = 0;	
		mMyContext = context;		
		mName = name;
	}
	
	public SQLiteDatabase getDatabase() {
		return mMyDb;
	}
	
	//should be used to hold a reference to SQLiteDatabase
	public SQLiteDatabase myGetWritableDatabase(SQLiteOpenHelper helper) {
		SQLiteDatabase db = null;
		 
		synchronized(this) {
			if (mMyDb != null) {
				db = mMyDb;
				// A handle that a reader opened read-only can't serve a writer.
				if (!db.isOpen() || db.isReadOnly()) {
					db=helper.getWritableDatabase();
					mMyDb = db;
				}
			}
			else {
				db=helper.getWritableDatabase();
				if (db != null) {
					mMyDb = db;
					//mRefCount makes sense only when mMyDb not null
				}
			}
						
			// The count rises only when a handle was obtained, so a failed open needs no matching
			// close.
			if (db != null) {
				++mRefCount;
			}
			return db;		 
		}
	}
	
	public SQLiteDatabase myGetReadableDatabase(SQLiteOpenHelper helper) {
		SQLiteDatabase db = null;
		 
		synchronized(this) {
			if (mMyDb != null) {
				db = mMyDb;				
				// Any open handle is reused as-is, including a writable one, since it can serve
				// reads too.
				if (!db.isOpen()) {
					db = openReadOnlyDatabase();
					if (db != null) {
						mMyDb = db;
					}
				}
	
			}
			else {
				db=openReadOnlyDatabase();
				if (db != null) {
					mMyDb = db;
				}
			}
			if (db != null) {				
				++mRefCount;
			}
			
			return db;		 
		}
		
	}
	public void closeReadOnlyDb() {
		synchronized(this) {
			if (bReadOnly) {
				if (mMyDb != null) {
					mMyDb.close();
					mMyDb = null;
				}								
				bReadOnly = false; 
			}	
		}	
	}

	public void myClose(SQLiteOpenHelper helper) {
		synchronized(this) {	
			if (mMyDb != null) {			 
				--mRefCount;
				// Two gets followed by two closes reach zero only on the second close, and only
				// that close shuts the database.
				if (mRefCount == 0) {
					//should close
					closeReadOnlyDb();
					
					helper.close();
					mMyDb = null;				
				}
			}
		}		
	}
	
	/**
	 * With no open handle nothing is counted, so a later release makes no change either.
	 */
	public void acquireReference(SQLiteOpenHelper helper) {		
		synchronized(this) {			
			if (mMyDb != null) {
				++mRefCount;
			}
		}	
	}
	
	
	public void releaseReference(SQLiteOpenHelper helper) {		
		myClose(helper);		
	}
	
	private SQLiteDatabase openReadOnlyDatabase() {
		SQLiteDatabase db = null; 
		
		// The file path comes from the context's database directory for mName.
		String path = mMyContext.getDatabasePath(mName).getPath();
		
		try {
			db = SQLiteDatabase.openDatabase(path, null, 
					SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
			
			if (db != null) {
				bReadOnly = true;
			}
		} catch (SQLiteException e) {
			e.printStackTrace();
		} 
		
		return db;
	}
	
}
