/*
 * Hands out one shared instance per DAO type, created lazily on first request with the Context
 * passed to that request. Each getter uses double-checked locking. It first does a lock-free read
 * of a volatile field, then re-checks inside a lock kept for that DAO type, so concurrent first
 * callers build only one instance. The instances live in static fields for the life of the
 * process. Later calls return the same object and ignore the Context they are given.
 */
package com.alterel.dao;

import android.content.Context;

public final class DaoFactory {
	/**
	 * Each field starts null and is written once, inside its matching lock. Volatile ensures that
	 * a thread reading a non-null value on the unlocked fast path also sees the fully constructed
	 * object.
	 */
	private static volatile TaskWhiteListDAO mTaskWhiteListDao = null;
	private static volatile CacheWhiteListDAO mCacheWhiteListDao = null;
	private static volatile ResidualFileWhiteListDAO mRFWhiteListDao = null;
	private static volatile JunkApkWhiteListDAO mJunkApkWhiteListDao = null;
	private static volatile JunkLockedDaoImp mJunkLockedDao = null;
	private static volatile DetectAppOpenDaoImpl mDetectAppOpenDao = null;
	private static volatile CloudTipsDaoImpl mProcessTipsDao = null;
	private static volatile LabelNameDao mLabelNameDao = null;
	private static volatile ApkParserBaseDaoImp mApkParserBaseDao = null;
	private static volatile AppInfoCacheDaoImp mAppInfoCacheDaoImp = null;
	private static volatile PowerSaveWhiteListDAO mPowerSaveWhiteListDAO = null;
	private static volatile LowBatteryModeDao mLowBatteryModeDao = null;
	

	/**
	 * A separate lock per DAO means building one DAO never blocks a caller waiting on another;
	 * each getter synchronizes only on the lock paired with its own field.
	 */
	private static Object mTaskWhiteListDaoLock = new Object();
	private static Object mCacheWhiteListDaoLock = new Object();
	private static Object mJunkApkWhiteListDaoLock = new Object();
	private static Object mResidualFileWhiteListDaoLock = new Object();
	private static Object mDetectAppOpenDaoLock = new Object();
	private static Object mJunkLockedDaoLock = new Object();
	private static Object mProcessTipsDaoLock = new Object();
	private static Object mLabelNameDaoLock = new Object();
    private static Object mSDCardCachePathDaoLock = new Object();
    private static Object mApkParserBaseDaoLock = new Object();
    private static Object mAppInfoCacheDaoLock = new Object();
    private static Object mPowerSaveWhiteListDAOLock = new Object();
    private static Object mLowPowerModeLock = new Object();
	
	/**
	 * The first null check skips locking once the instance exists. The second check, made under
	 * the lock, stops a thread that was waiting on the lock from building a second instance after
	 * another thread already did.
	 */
	public static LabelNameDao getLabelNameDao(Context context){
		if (mLabelNameDao == null) {
			synchronized (mLabelNameDaoLock) {
				if (mLabelNameDao == null) {
					// Only the first caller's context reaches the constructor; a different Context
					// passed on a later call has no effect.
					mLabelNameDao = new LabelNameDao(context);
				}
			}
		}
		return mLabelNameDao;
	}
	/**
	 * Same double-checked pattern as above; the field and lock are named for process tips while
	 * the type built is CloudTipsDaoImpl.
	 */
	public static CloudTipsDaoImpl getProcessTipsDao(Context context){
		if (mProcessTipsDao == null) {
			synchronized (mProcessTipsDaoLock) {
				if (mProcessTipsDao == null) {
					mProcessTipsDao = new CloudTipsDaoImpl(context);
				}
			}
		}
		return mProcessTipsDao;
	}
	/**
	 * Returns the shared app-open DAO that DetectAppOpenClient uses when it runs inside the
	 * service process.
	 */
	public static DetectAppOpenDaoImpl getDetectAppOpenDao(Context context){
		if (mDetectAppOpenDao == null) {
			synchronized (mDetectAppOpenDaoLock) {
				if (mDetectAppOpenDao == null) {
					mDetectAppOpenDao = new DetectAppOpenDaoImpl(context);
				}
			}
		}
		return mDetectAppOpenDao;
	}
	public static JunkLockedDaoImp getJunkLockedDao(Context context){
		if (mJunkLockedDao == null) {
			synchronized (mJunkLockedDaoLock) {
				if (mJunkLockedDao == null) {
					mJunkLockedDao = new JunkLockedDaoImp(context);
				}
			}
		}
		return mJunkLockedDao;
	}
	
	public static TaskWhiteListDAO getTaskWhiteListDAO(Context context){
		if (mTaskWhiteListDao == null) {
			synchronized (mTaskWhiteListDaoLock) {
				if (mTaskWhiteListDao == null) {
					mTaskWhiteListDao = new TaskWhiteListDAO(context);
				}
			}
		}
		return mTaskWhiteListDao;
	}
	
	public static CacheWhiteListDAO getCacheWhiteListDAO(Context context){
		if (mCacheWhiteListDao == null) {
			synchronized (mCacheWhiteListDaoLock) {
				if (mCacheWhiteListDao == null) {
					mCacheWhiteListDao = new CacheWhiteListDAO(context);
				}
			}
		}
		return mCacheWhiteListDao;
	}
	
	
	/**
	 * The field, the lock and the getter use different abbreviations for the residual-file
	 * whitelist, so keep all three paired when editing.
	 */
	public static ResidualFileWhiteListDAO getRFWhiteListDAO(Context context){
		if (mRFWhiteListDao == null) {
			synchronized (mResidualFileWhiteListDaoLock) {
				if (mRFWhiteListDao == null) {
					mRFWhiteListDao = new ResidualFileWhiteListDAO(context);
				}
			}
		}
		return mRFWhiteListDao;
	}

	public static JunkApkWhiteListDAO getJunkApkWhiteListDAO(Context context){
	    if (mJunkApkWhiteListDao == null) {
	        synchronized (mJunkApkWhiteListDaoLock) {
	            if (mJunkApkWhiteListDao == null) {
	                mJunkApkWhiteListDao = new JunkApkWhiteListDAO(context);
	            }
            }
        }
        return mJunkApkWhiteListDao;
	}

    public static ApkParserBaseDaoImp getApkParserBaseDao(Context context) {
        if (mApkParserBaseDao == null) {
            synchronized (mApkParserBaseDaoLock) {
                if (mApkParserBaseDao == null) {
                    mApkParserBaseDao = new ApkParserBaseDaoImp(context);
                }
            }
        }
        return mApkParserBaseDao;
    }
    
    public static AppInfoCacheDaoImp getAppInfoCacheDao(Context context) {
        if (mAppInfoCacheDaoImp == null) {
            synchronized (mAppInfoCacheDaoLock) {
                if (mAppInfoCacheDaoImp == null) {
                    mAppInfoCacheDaoImp = new AppInfoCacheDaoImp(context);
                }
            }
        }
        return mAppInfoCacheDaoImp;
    }

    public static PowerSaveWhiteListDAO getPowerSaveWhiteListDAO (Context context) {
        if (mPowerSaveWhiteListDAO == null) {
            synchronized (mPowerSaveWhiteListDAOLock) {
                if (mPowerSaveWhiteListDAO == null) {
                    mPowerSaveWhiteListDAO = new PowerSaveWhiteListDAO(context);  
                }
            }
        }
        return mPowerSaveWhiteListDAO;
    }

    /**
     * The getter and lock say low power mode while the field says low battery mode; all refer to
     * the one LowBatteryModeDao instance.
     */
    public static LowBatteryModeDao getLowPowerModeDao(Context context) {
        if (mLowBatteryModeDao == null) {
            synchronized (mLowPowerModeLock) {
                if (mLowBatteryModeDao == null) {
                    mLowBatteryModeDao = new LowBatteryModeDao(context);
                }
            }
        }
        return mLowBatteryModeDao;
    }
}
