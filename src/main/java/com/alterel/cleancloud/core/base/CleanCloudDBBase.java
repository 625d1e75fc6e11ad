/*
 * Lazily opens a SQLite database through the subclass's initDbProcess, with every open done under
 * the object's lock. _initDb calls initDbProcess only while no helper is set, and after an attempt
 * waits more than two minutes unless the clock went backward. Callers that keep the database must
 * pair getDatabaseAndAcquireReference with releaseReference. With AutoFreeSwitch(true), each
 * acquire records the time and schedules an IdelMaintainTask on KSimpleGlobalTask. Its work step
 * closes the database through unInitDb once no reference is outstanding.
 */
package com.alterel.cleancloud.core.base;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;

import com.alterel.cleancloud.KSimpleGlobalTask;

import java.util.concurrent.atomic.AtomicInteger;

public abstract class CleanCloudDBBase implements MySQLiteDB {
	private long mDbLastInitTime = 0;
	public static final long DB_RETRY_INTERVAL = 2 * 60 * 1000;//120s	
	/**
	 * A non-null helper means the database is open; initDbProcess sets it and unInitDb clears it.
	 */
	protected volatile IMyDBRefOpenHelper mDbOpenHelper = null;
	protected final boolean mIsWritable;

	public CleanCloudDBBase (boolean isWritable) {

		mIsWritable = isWritable;

	}
	
	/**
	 * Turning the switch off cancels any pending idle task and drops the maintainer, so later
	 * acquires and releases stop counting.
	 */
	public void AutoFreeSwitch( boolean isAutoFreeDB ) {
		synchronized (CleanCloudDBBase.this) {
			if (isAutoFreeDB) {
				if (null == mAutoFreeDbMaintainer) {
					mAutoFreeDbMaintainer = new AutoFreeDbMaintainer ();
				}
			}else {
				if (null != mAutoFreeDbMaintainer) {
					AutoFreeDbMaintainer tmp = mAutoFreeDbMaintainer;
					mAutoFreeDbMaintainer = null;
					tmp.cancel();
				}
			}
		}
	}
	
	@Override
	public boolean initDb() {
		
		boolean ret = false;
		
		synchronized (CleanCloudDBBase.this) {
			ret = _initDb();
		}
		
		return ret;
	}

	@Override
	public void unInitDb()  {
		synchronized (CleanCloudDBBase.this) {
			if (null != mDbOpenHelper) {
				IMyDBRefOpenHelper tmpOpenHelper = this.mDbOpenHelper;
				mDbOpenHelper = null;
				tmpOpenHelper.myClose();
			}
			
			// Resetting to 0 lets the next access reopen at once instead of waiting out the retry
			// gap; the maintainer is cancelled but kept.
			mDbLastInitTime =  0;
			
			if (null != mAutoFreeDbMaintainer) {
				mAutoFreeDbMaintainer.cancel();
			}
			
		}
	}
	
	@Override
	public SQLiteDatabase getDatabase() {
		SQLiteDatabase db = null;
		
		synchronized (CleanCloudDBBase.this) {
			if (_initDb()) {
				db = mDbOpenHelper.getDatabase();
			}
		}
		
		return db;
	}

	@Override
	public MyDBData getDatabaseData() {
		
		MyDBData result = null;
		
		synchronized (CleanCloudDBBase.this) {
			SQLiteDatabase db = getDatabase();
			if (null != db) {
				result = new MyDBData();
				result.mDb = db;
				result.mDbOpenHelper = mDbOpenHelper;
			}
		}
		
		return result;
	}
	
	@Override
	public MyDBData getDatabaseAndAcquireReference () {
		MyDBData result = null;
		synchronized (CleanCloudDBBase.this) {
			do {
				if (!_initDb()) {
					break;
				}
				SQLiteDatabase db = myGetDataBaseAndAcquireReference ();
				if (null == db) {
					break;
				}
				result = new MyDBData();
				result.mDb = db;
				result.mDbOpenHelper = mDbOpenHelper;
			
				if (null != mAutoFreeDbMaintainer) {
					mAutoFreeDbMaintainer.addAccessCount();
				}
			} while (false);
		}
		
		return result;
	}
	
	@Override
	public void releaseReference(MyDBData toRelease) {
		do {
			if (null == toRelease) {
				break;
			}
			
			if (null != toRelease.mDbOpenHelper) {
				// Clearing the fields makes a second release of the same object do nothing. This
				// runs without the lock, so the maintainer is read once into a local that
				// AutoFreeSwitch cannot null midway.
				toRelease.mDbOpenHelper.releaseReference();
				toRelease.mDbOpenHelper = null;
				toRelease.mDb = null;
			
				AutoFreeDbMaintainer maintainer = mAutoFreeDbMaintainer;
				if (null != maintainer) {
					maintainer.releaseAccessCount();
				}
			}
		} while (false);
	}

	private SQLiteDatabase myGetDataBaseAndAcquireReference () {
		SQLiteDatabase db = null;
		
		if (null != mDbOpenHelper) {
			if (mIsWritable) {
				db = mDbOpenHelper.myGetWritableDatabase ();
			}else {
				db = mDbOpenHelper.myGetReadableDatabase ();
			}
		}
		return db;
	}
	
	@Override
	public String getBackupDbName() {
		return null;
	}
	
	@Override
	public String getBackupDbFilePath() {
		return null;
	}
	
	/**
	 * Caller holds the lock. Example: after an attempt at t = 1000 ms, calls do nothing until t
	 * exceeds 121000. If the clock reads earlier than the stamp, it retries at once.
	 */
	private boolean _initDb()  {
		

			
		if ( mDbOpenHelper == null ) {
				
			long currentTime = System.currentTimeMillis();

			if ( 0 == mDbLastInitTime ) {
				//never initalize, do it.
				initDbProcess();
				mDbLastInitTime = currentTime;
			} else if ( currentTime >= mDbLastInitTime )  {
				//try to not frequently initialize db when db is not exist
				//because initialize db failed is time-consuming operation
				long interval = currentTime - mDbLastInitTime;

				if ( interval > DB_RETRY_INTERVAL ) {
					initDbProcess();
					mDbLastInitTime = currentTime;
				}
			} else {
				//time is changed back:
				//ignore interval limit and always do it
				initDbProcess();
				mDbLastInitTime = currentTime;
			}

		}

		return (mDbOpenHelper != null);

	}
	
	protected abstract void initDbProcess() ;
	
	/**
	 * Always returns an object; mDb is null for an empty name, a null helper or an
	 * SQLiteException, while mDbOpenHelper may still be set.
	 */
	protected MyDBData initWritableOrReadableDb (String strDbName, boolean isWritable) {
		
        MyDBData result = new MyDBData();
        do {
        	if (TextUtils.isEmpty(strDbName)) {
        		break;
        	}

       		result.mDbOpenHelper = getOpenHelper(strDbName);
        	if (null == result.mDbOpenHelper) {
        		break;
        	}
    		try {
    			if (isWritable) {
    				result.mDb = result.mDbOpenHelper.myGetWritableDatabase();
    			}else {
    				result.mDb = result.mDbOpenHelper.myGetReadableDatabase();
    			}
    		} catch (SQLiteException e) {
    			e.printStackTrace();
    		}
        } while (false);
		return result;
	}
	

	private volatile AutoFreeDbMaintainer mAutoFreeDbMaintainer = null;
	/**
	 * mAccessCount counts references not yet released and mLastAccessTime is the latest acquire
	 * time; FreeDbProcessor feeds both to IdelMaintainTask.
	 */
	class AutoFreeDbMaintainer {
        private static final int MAX_FAILED_COUNT = 10;
// time of prediction the time to work so that the possible time of accesing dataBase has done  
        private static final long PREDICTION_WORKING_TIME = 2 * 60 * 1000;
// can free DataBase if idle more than this time 
        private static final long CAN_FREE_RESOURCE_TIME = 10 * 60 * 1000;
        
		private volatile int mFailedCount = 0;
		private volatile long mLastAccessTime = 0;
		private volatile boolean mIsMaintainTaskStarted = false;
		private FreeDbProcessor mFreeDbProcessor = new FreeDbProcessor();
		private AtomicInteger mAccessCount = new AtomicInteger ();
		/**
		 * The idle limit is ten minutes and the prediction window two minutes.
		 */
		private long mMaxIdelTime = CAN_FREE_RESOURCE_TIME;
		private long mPredictionWorkingTime = PREDICTION_WORKING_TIME;
		private IdelMaintainTask mFreeDbTask = new IdelMaintainTask(mFreeDbProcessor);
		
		public AutoFreeDbMaintainer () {
	
		}
		
		public void addAccessCount () {
			mAccessCount.incrementAndGet();
			markWorking ();
		}
		
		public void releaseAccessCount () {
			mAccessCount.decrementAndGet();
		}
		
		/**
		 * Clearing the flag lets the next acquire schedule the task again.
		 */
		public void cancel () {
			if (mIsMaintainTaskStarted) {
				KSimpleGlobalTask.getInstance().removeCallbacks(mFreeDbTask);
				mIsMaintainTaskStarted = false;
			}
		}
		
		private void markWorking () {
			long currentTime = System.currentTimeMillis();
			mLastAccessTime = currentTime;
			startMaintainTask();
		}	
		

		
		//return true if task is done, else is not done 
		private  boolean doFreeDbWork() {
			
			boolean ret = true;
			
			int accessCount = mAccessCount.get();
			
			if (accessCount  > 0) {
				mFailedCount ++;
				if (mFailedCount > MAX_FAILED_COUNT) {
					mIsMaintainTaskStarted = false;
					mFailedCount = 0;
				}else {
					ret = false; // maintain task is not done and will be run again in next time
				}
			}else {
				unInitDb();
				mIsMaintainTaskStarted = false;
				mFailedCount = 0;
			}
			return ret;
		}
		
		private  boolean scheduleMaintainTask(
				Runnable task, long timeBet) {
			
			// Removes an earlier posting first so only one copy stays queued.
			if (mIsMaintainTaskStarted) {
				KSimpleGlobalTask.getInstance().removeCallbacks(task);
			}

			return KSimpleGlobalTask.getInstance().postDelayed(task, timeBet);

		}
		
		private  void startMaintainTask() {
			
			// Double-checked on the volatile flag so concurrent acquires schedule the task once.
			if (!mIsMaintainTaskStarted) {
				synchronized (this) {
					if (!mIsMaintainTaskStarted) {
						mFreeDbTask.scheduleTask();
						mIsMaintainTaskStarted = true;
					}
				}
			}
		}		
		
		private class FreeDbProcessor implements IdelMaintainTask.Processor {


			@Override
			public boolean doWork() {
				return doFreeDbWork ();
			}

			@Override
			public boolean scheduleTask(Runnable task, long timeToRun) {
				return scheduleMaintainTask(task, timeToRun);
			}

			@Override
			public long getMaxIdelTime() {
				return mMaxIdelTime;
			}

			@Override
			public long getLastBusyTime() {
				return mLastAccessTime;
			}

			@Override
			public long getPredictionWorkingTime() {
				return mPredictionWorkingTime;
			}
		}
		
	}
}
