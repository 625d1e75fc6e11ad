/*
 * Keeps process-wide state about the latest memory clean and process scan in one lazily created
 * singleton. It stores two package-name lists, one for power-saving cleans and one for boost
 * cleans, and each list is guarded by its own lock and handed out as a copy. It also caches a
 * process list and a junk checked-state map that reset clears, along with a running cleaned-size
 * counter. Scan timestamps are judged against app launch, open and background times by
 * isLastProcessScanResultValid. Callers record a scan with setProcessScanTimeStamp before they ask
 * whether its result is still valid.
 */
package com.alterel.func.process;

import android.text.TextUtils;

import com.alterel.cloudconfig.CloudCfgDataWrapper;
import com.alterel.configmanager.ServiceConfigManager;
import com.alterel.dao.DetectAppOpenClient;
import com.alterel.util.OpLog;
import com.ixvatra.security.MoSecurityApplication;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/** 最后一次清理现场记录 */
public class MemoryLastCleanHelper {
    // cache过期时间
    public static final long DEFAULT_FIRST_CLEAN_TIMEOUT = 30000;
    /**
     * Also in milliseconds, like the constant above: 10000 ms is 10 s.
     */
    public static final long DEFAULT_SECOND_CLEAN_TIMEOUT = 10000;

    /**
     * volatile so that the double-checked locking in getInst shows other threads a fully
     * constructed instance.
     */
    private static volatile MemoryLastCleanHelper ms_inst = null;

    /**
     * Each list is also its own lock; the constructor creates them and nothing reassigns them, so
     * synchronizing on them stays consistent.
     */
    private List<String> mlistBoostCleanPkgNames;
    private List<String> mlistPowerCleanPkgNames;

    /**
     * 0 means no clean is recorded, and reset puts it back to 0.
     */
    private long mLastCleanTime;

    /**
     * Validity window in ms, compared with the time that has passed since mLastCleanTime.
     */
    private long mCleanTimeout;

    private List<ProcessModel> mProcessList;

    /**
     * Separate lock for mJunkProcessCheckedState, because that map reference is set to null and so
     * cannot serve as its own lock.
     */
    private Object mMutexJunkProcessCheckedStateMap;
    private Map<String, Boolean> mJunkProcessCheckedState;
    /**
     * When true, resetJunkScanResult clears the cached state; otherwise that call does nothing.
     */
    private boolean mbIsFromJunkScanResult;

    // cm退出和进入状态
    private long mLastProcessScanTime;
    private long mProcessScanTimeOut;// 单位：ms
    private boolean mIsCmExit;

    private long mCurrentShowCleandSize ;

    private MemoryLastCleanHelper() {
        mProcessList = null;
        mlistBoostCleanPkgNames = new ArrayList<String>();
        mlistPowerCleanPkgNames = new ArrayList<String>();

        mLastCleanTime = 0;
        mJunkProcessCheckedState = null;
        mMutexJunkProcessCheckedStateMap = new Object();
        mbIsFromJunkScanResult = false;
        mLastProcessScanTime = 0;
        mProcessScanTimeOut = 0;
        mCurrentShowCleandSize = 0 ;
        mIsCmExit = false;
    }

    /**
     * The unlocked check skips locking once the instance exists; the second check stops two
     * threads that both saw null from each creating an instance.
     */
    public static MemoryLastCleanHelper getInst() {
        if (null == ms_inst) {
            synchronized (MemoryLastCleanHelper.class) {
                if (null == ms_inst) {
                    ms_inst = new MemoryLastCleanHelper();
                }
            }
        }
        return ms_inst;
    }

    /**
     * Returns a new list copied under the chosen list's lock, so the caller can iterate or modify
     * it without touching the stored list.
     */
    public List<String> getLastCleanList(boolean bPowerSaving) {
        List<String> listPkgs = null;
        if (bPowerSaving) {
            synchronized (mlistPowerCleanPkgNames) {
                listPkgs = new ArrayList<String>(mlistPowerCleanPkgNames);
            }
        } else {
            synchronized (mlistBoostCleanPkgNames) {
                listPkgs = new ArrayList<String>(mlistBoostCleanPkgNames);
            }
        }

        return listPkgs;
    }

    /**
     * Replaces the stored contents under the list's lock by copying elements, not by keeping the
     * caller's list; null input leaves the list empty.
     */
    public void updateLastCleanList(List<String> listCleanPkgs, boolean bPowerSaving) {
        if (bPowerSaving) {
            synchronized (mlistPowerCleanPkgNames) {
                mlistPowerCleanPkgNames.clear();
                if (listCleanPkgs != null) {
                    mlistPowerCleanPkgNames.addAll(listCleanPkgs);
                }
            }
        } else {
            synchronized (mlistBoostCleanPkgNames) {
                mlistBoostCleanPkgNames.clear();
                if (listCleanPkgs != null) {
                    mlistBoostCleanPkgNames.addAll(listCleanPkgs);
                }
            }
        }
    }

    /**
     * Setting mLastCleanTime to 0 makes isLastCleanResultValidForJunk return false; the map is
     * cleared under its own mutex.
     */
    public void reset() {
        mLastCleanTime = 0;
        mProcessList = null;
        synchronized (mMutexJunkProcessCheckedStateMap) {
            mJunkProcessCheckedState = null;
        }
    }

    public void resetJunkScanResult() {
        if (mbIsFromJunkScanResult) {
            reset();
        }
    }

    /**
     * For example, a clean at 1000 checked at 25000 with a 30000 timeout gives 24000 < 30000, so
     * it is valid.
     */
    public boolean isLastCleanResultValidForJunk() {
        return 0 < mLastCleanTime &&
                (System.currentTimeMillis() - mLastCleanTime) < mCleanTimeout;
    }

    /**
     * Removes every entry with this package name through the iterator, which avoids
     * ConcurrentModificationException; null entries are skipped. A null list or an empty name does
     * nothing.
     */
    public void removePkg(String pkgName){
        if (null != mProcessList && !TextUtils.isEmpty(pkgName)){
            ProcessModel pm = null;
            Iterator<ProcessModel> iter = mProcessList.iterator();
            while (iter.hasNext()){
                pm = iter.next();
                if (null == pm){continue;}
                if (pm.getPkgName().equals(pkgName)){
                    iter.remove();
                }
            }
        }
    }

    /**
     * Stores the current time as the scan time, together with how long that scan stays valid.
     */
    public void setProcessScanTimeStamp(long timeOut) {
        mLastProcessScanTime = System.currentTimeMillis();
        mProcessScanTimeOut  = timeOut;
    }

    /**
     * Also resets the scan timeout to the cloud short value, which the exit branch of
     * isLastProcessScanResultValid then uses.
     */
    public void setCmExit(boolean exit) {
        mIsCmExit = exit;
        setProcessScanTimeOut(getShortTimeOut());
    }

    public void setProcessScanTimeOut(long timeOut) {
        mProcessScanTimeOut  = timeOut;
    }

    /**
     * Overwrites the running total that increaseCurrentCleanedSize and decreaseCurrentCleanedSize
     * adjust by plain addition and subtraction.
     */
    public void setCurrentCleanedSize(long size){
        mCurrentShowCleandSize = size;
    }
    public void increaseCurrentCleanedSize(long size){
        mCurrentShowCleandSize += size;
    }
    /**
     * Reads process_cache_long from the process_settings cloud config and falls back to 300000 ms,
     * which is 5 minutes.
     */
    public synchronized long getLongTimeOut() {
        return CloudCfgDataWrapper.getCloudCfgLongValue("process_settings",
                "process_cache_long",
                300000L);
    }

    /**
     * Reads process_cache_short, with the same 300000 ms fallback as the long value.
     */
    public synchronized long getShortTimeOut() {
        return CloudCfgDataWrapper.getCloudCfgLongValue("process_settings",
                "process_cache_short",
                300000L);
    }
    public void decreaseCurrentCleanedSize(long size){
        mCurrentShowCleandSize -= size;
    }
    public long getCurrentCleanedSize(){
        return mCurrentShowCleandSize;
    }
    /**
     * Nothing counts as valid until setProcessScanTimeStamp has stored a time; mBackTime is the
     * last launch time recorded for this app's own package.
     */
    public boolean isLastProcessScanResultValid() {
        boolean bIsValid = false;
        if (mLastProcessScanTime > 0){
            long mBackTime =  DetectAppOpenClient.getLastLauchedTime(MoSecurityApplication.getInstance().getPackageName());
            if (mIsCmExit){
                // Consumes the exit flag and clears the background flag, so the next call takes
                // the else branch.
                mIsCmExit = false;
                ServiceConfigManager.getInstanse(MoSecurityApplication.getInstance()).setCmBackground(false);
                // For example, a launch 120000 ms ago with a 300000 ms timeout gives 120000 <
                // 300000, so the cache is valid.
                long mSubtractTime = System.currentTimeMillis() - mBackTime;
                if (mSubtractTime < mProcessScanTimeOut){
                    bIsValid = true;
                }
                if (!bIsValid){
                    OpLog.d("MemoryCache", "MemoryLast-->exit time out,cache invalid");
                }
            }else{
                boolean hasBack = ServiceConfigManager.getInstanse(
                        MoSecurityApplication.getInstance()).isCmBackground();
                long mOpenTime = ServiceConfigManager.getInstanse(
                        MoSecurityApplication.getInstance()).getCMOpenTime();
                // With no background mark or no known launch time the result stays valid;
                // otherwise the gap from launch to open must not exceed the timeout, so 400000 -
                // 100000 = 300000 passes a 300000 timeout and 300001 fails.
                if (hasBack && mBackTime>0){
                    long subtractTime = mOpenTime-mBackTime;
                    if (subtractTime>mProcessScanTimeOut){
                        bIsValid = false;
                        OpLog.d("MemoryCache", "MemoryLast-->background time out,cache invalid");
                    }else{
                        bIsValid = true;
                    }
                }else{
                    bIsValid = true;
                }
            }
        }
        return bIsValid;
    }

}
