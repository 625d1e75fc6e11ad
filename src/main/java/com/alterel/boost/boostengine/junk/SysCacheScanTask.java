/*
 * Measures each installed package's cache and reports each package that has some as a cache item.
 * doScan() asks the package manager, through a reflected getPackageSizeInfo call, for each
 * package's stats. Each answer reaches an observer, which adds the cache found in
 * Android/data/<package>/cache on each storage volume, fills in a CacheInfo and adds it to a
 * shared list. A counter starts at the package count and drops once for each answered or unqueried
 * package. Whichever path brings it to zero calls endScanAndReport(), which stores the list as the
 * type 128 result and reports the finish once.
 */
package com.alterel.boost.boostengine.junk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.os.Build;
import android.os.Environment;
import android.os.RemoteException;
import android.text.TextUtils;

import android.util.ArrayMap;

import com.alterel.boost.R;
import com.alterel.boost.boostengine.data.BoostDataManager;
import com.alterel.boost.boostengine.data.BoostResult;
import com.alterel.boost.boostengine.scan.BaseScanSetting;
import com.alterel.boost.boostengine.scan.BoostScanTask;
import com.alterel.cleancloud.core.util.KQueryMd5Util;
import com.alterel.common.Commons;
import com.alterel.common.StorageList;
import com.alterel.dao.DaoFactory;
import com.alterel.func.cache.LabelNameUtil;
import com.alterel.func.cache.PackageManagerWrapper;
import com.alterel.funcrecommend.ScanSizeRecorder;
import com.alterel.junk.engine.IJunkRequest;
import com.alterel.settings.WhiteListsWrapper;
import com.alterel.util.KCMSQLiteDatabase;
import com.alterel.util.Md5Util;
import com.alterel.util.PathOperFunc;
import com.drarivik.cleaner.bean.CacheInfo;
import com.drarivik.cleaner.bean.JunkInfoBase;
import com.ixvatra.security.malware.SuExec;
import com.ixvatra.security.update.FileUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicInteger;

public class SysCacheScanTask extends BoostScanTask<BaseScanSetting> {

    /**
     * Set only when the setting uses the data manager. endScanAndReport stores the result through
     * it under the same condition.
     */
    private BoostDataManager mDataManager = null;
    private KCMSQLiteDatabase mDataScanDataBase = null;

    /**
     * Per-package details keyed by package name. When an entry exists, the observer copies its
     * description, warning and type into the item. It is cleared at the start of each scan.
     */
    private HashMap<String, SysCacheData> mSysCacheList = null;

    /**
     * Storage volume roots, rebuilt by each doScan(). The observers read them to build the card
     * cache folder paths.
     */
    List<String> mSdCardPathList = null;

    private boolean mFinished = false;
    private Object mMutexForEnd = new Object();

    private List<PackageInfo> mPkgList = null;

    private PackageManager mPM = null;

    // 扫描配置掩码，见 SYS_CACHE_SCAN_CFG_MASK_*
    private int mScanCfgMask = -1;

    /**
     * Set when the whole system cache entry is white-listed but results are still returned. Every
     * item is then marked as ignored.
     */
    private boolean mbIsIgnore = false;

    // 用于统计扫描大小
    private ScanSizeRecorder mSizeRecorder = new ScanSizeRecorder(0);

    // package name cache white list
    private ArrayMap<String, String> mCacheWList = null;

    /**
     * Without the data manager, the scan stores no result and only reports progress and finish
     * through the callback.
     */
    public SysCacheScanTask(Context context, BaseScanSetting setting) {
        super(context, setting);

        if (setting.isUseDataManager) {
            mDataManager = BoostDataManager.getInstance();
        }
    }

    @Override
    public int getType() {
        return 128;
    }

    /**
     * doScan() returns once the last query is sent. The finish may be reported later from an
     * observer.
     */
    @Override
    public void scan(IScanTaskCallback callback) {
        doScan(callback);
    }

    @Override
    public BoostResult scanSync() {
        return null;
    }


    // 工具类，用于提取 cache 缓存数据
    public static long calcCacheSize(PackageStats pStats) {
        // Only the internal cache counts here. External cache is measured separately by
        // scanSysCacheOnSdCard.
        long rst = pStats.cacheSize;
        return rst;
    }

    /**
     * Returns false only when there is no package manager. Each early exit still sends onScanStart
     * and then onScanFinish, and stores no result.
     */
    private boolean doScan(IScanTaskCallback callback) {
        mPM = mContext.getPackageManager();

        mPkgList = PackageManagerWrapper.getInstance().getPkgInfoList();
        if (mPM == null) {
            if (callback != null) {
                callback.onScanStart();
                callback.onScanFinish(null);
            }
            return false;
        }

        if (mPkgList == null || mPkgList.isEmpty()) {
            if (callback != null) {
                callback.onScanStart();
                callback.onScanFinish(null);
            }
            return true;
        }

        // On API 19 and above, the roots are the mounted volumes plus the primary external storage
        // path appended at the end. On older releases, only the primary path is used.
        String strSdCardPath = Environment.getExternalStorageDirectory().toString();
        mSdCardPathList = null;
        if (Build.VERSION.SDK_INT >= 19) {

            mSdCardPathList = (new StorageList()).getMountedSdCardVolumePaths();

        }
        if (!TextUtils.isEmpty(strSdCardPath)) {
            if (mSdCardPathList == null) {
                mSdCardPathList = new ArrayList<String>();
            }
            mSdCardPathList.add(strSdCardPath);
        }

        // 系统缓存整体在白名单中时，按掩码不返回结果或标记为忽略
        if (WhiteListsWrapper.isCacheWhiteListItem(mContext.getString(R.string.system_cache))) {
            // mScanCfgMask starts at -1, which has every bit set, so each
            // SYS_CACHE_SCAN_CFG_MASK_* test in this class finds its flag set unless the field is
            // changed.
            if ((mScanCfgMask & SYS_CACHE_SCAN_CFG_MASK_NOT_RETURN_IGNORE) != 0) {
                if (callback != null) {
                    callback.onScanStart();
                    callback.onScanFinish(null);
                }
                return true;
            }

            mbIsIgnore = true;

        }

        // The method is looked up on the package manager's runtime class. If it cannot be found,
        // the scan ends at once with no items.
        Method getPackageSizeInfo = null;

        try {
            getPackageSizeInfo = mPM.getClass().getMethod("getPackageSizeInfo", String.class,
                IPackageStatsObserver.class);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }

        if (getPackageSizeInfo == null) {
            if (callback != null) {
                callback.onScanStart();
                callback.onScanFinish(null);
            }
            return true;
        }

        HashSet<Long> ignorePkgs = null;

        // Counts packages still owed an answer. Because it starts at the full package count, the
        // finish waits until each package is either answered or written off in the finally block.
        AtomicInteger pkgCntAtomicInteger = new AtomicInteger(mPkgList.size());
        // index counts queries that were started, and the finally block writes off the rest. For
        // example, with 10 packages and 7 started queries, it decrements 3 times.
        int index = 0;
        int i = 0;

        try {
            if (mSysCacheList != null) {
                mSysCacheList.clear();
            }

        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

        final ArrayList<CacheInfo> infoList = new ArrayList<CacheInfo>();

        try {
            if (callback != null) {
                callback.onScanStart();
            }

            // When present, this bounds pending queries to calcSemaphoreResourceNum(). A permit is
            // taken before each query and given back in the observer's finally block, or at once
            // when the package is skipped.
            final Semaphore asyncThreadNumSemaphore;
            if ((mScanCfgMask & SYS_CACHE_SCAN_CFG_MASK_NOT_ADJUST_ASYNC_THREAD_NUM) == 0) {
                asyncThreadNumSemaphore = new Semaphore(calcSemaphoreResourceNum());
            } else {
                asyncThreadNumSemaphore = null;
            }

            // With root, white-listed packages are skipped, and packages whose mSysCacheList entry
            // has a positive type start unchecked.
            final boolean gotRoot = SuExec.getInstance().checkRoot();

            final LabelNameUtil labelUtil = LabelNameUtil.getInstance();
            for (PackageInfo pi : mPkgList) {

                if (i != 0) {
                    byte[] md5bytes = KQueryMd5Util.getPkgQueryMd5Bytes(
                            KQueryMd5Util.getMd5Digest(),
                            pi.applicationInfo.packageName
                                    .toLowerCase(Locale.getDefault()));
                    long nMd5Value = KQueryMd5Util
                            .getMD5High64BitFromMD5(md5bytes);
                    if (ignorePkgs.contains(nMd5Value)) {
                        continue;
                    }
                }

                // Blocks while every permit is held by a pending query.
                if (asyncThreadNumSemaphore != null) {
                    try {
                        asyncThreadNumSemaphore.acquire();
                    } catch (InterruptedException e) {
                    }
                }

                if (gotRoot && WhiteListsWrapper.isCacheWhiteListItem(pi.packageName)) {
                    // 未发起查询，归还占用的并发名额
                    if (asyncThreadNumSemaphore != null) {
                        asyncThreadNumSemaphore.release();
                    }
                    continue;
                }

                ApplicationInfo appInfo = pi.applicationInfo;
                String strAppName = appInfo.packageName;
                // With the label flag set, the name comes from LabelNameUtil, falling back to
                // loading the label through the package manager. Without the flag, the item's app
                // name is left unset.
                if ((mScanCfgMask & SYS_CACHE_SCAN_CFG_MASK_LOAD_LABEL) != 0) {
                    strAppName = labelUtil.getLabelNameOut(appInfo.packageName, pi);
                    if (strAppName == null) {
                        strAppName = appInfo.loadLabel(mPM).toString();
                    }
                }

                final CacheInfo info = new CacheInfo(IJunkRequest.EM_JUNK_DATA_TYPE.SYSCACHE);
                info.setPackageInfo(pi);
                if ((mScanCfgMask & SYS_CACHE_SCAN_CFG_MASK_LOAD_LABEL) != 0) {
                    info.setAppName(strAppName);
                }

                final Semaphore semaphore = asyncThreadNumSemaphore;

                // Called back with the package stats, possibly on another thread. That is why the
                // counter is atomic and the list and size recorder are updated under infoList's
                // lock.
                IPackageStatsObserver observer = new IPackageStatsObserver.Stub() {

                    @Override
                    public void onGetStatsCompleted(PackageStats pStats, boolean succeeded)
                        throws RemoteException {
                        try {
                            long cacheSize = calcCacheSize(pStats);

                            // 扫描位于 SD 卡上面系统缓存文件夹
                            SysCacheScanTask.SysCacheOnCardInfo tmpSysCacheOnCardInfo
                                = scanSysCacheOnSdCard(info.getPackageInfo(), pStats);
                            if (tmpSysCacheOnCardInfo != null) {
                                info.setSysCacheOnCardInfo(tmpSysCacheOnCardInfo);
                                info.setSysCacheOnCardInfo(tmpSysCacheOnCardInfo);
                            }

                            // Packages with neither internal nor card cache are dropped. Returning
                            // here still runs the finally block, so the permit and the counter are
                            // settled.
                            if (cacheSize <= 0 && (tmpSysCacheOnCardInfo == null || tmpSysCacheOnCardInfo.nTotalSize <= 0)) {
                                return;
                            }

                            // The reported size is internal plus card cache. For example,
                            // 2,000,000 bytes internal and 500,000 on the card give 2,500,000.
                            long allSize = cacheSize;
                            if (tmpSysCacheOnCardInfo != null) {
                                allSize += tmpSysCacheOnCardInfo.nTotalSize;
                            }

                            boolean islocked = false;
                            if ((mScanCfgMask & SYS_CACHE_SCAN_CFG_MASK_NOT_CHECK_LOCKED_STATUS) == 0) {
                                islocked = DaoFactory.getJunkLockedDao(mContext).checkLocked(info.getPackageName(), true);
                            }
                            // A locked package starts unchecked, so a clean of checked items
                            // leaves it alone. When the locked-status flag is set, the lookup is
                            // skipped and the item starts checked, though the mSysCacheList entry
                            // can still uncheck it below.
                            info.setCheck(!islocked);

                            if (mSysCacheList != null) {
                                SysCacheData mySysCache = mSysCacheList.get(info.getPackageName());
                                if (mySysCache != null) {
                                    info.setSrsid(mySysCache.nSrsID);
                                    info.setDescption(mySysCache.strDesc);
                                    info.setWarning(mySysCache.strAlertInfo);
                                    info.setType(mySysCache.nType);
                                    info.setCacheTableTypeId(3, -1);
                                    if (gotRoot) {
                                        if (mySysCache.nType > 0) {
                                            info.setCheck(false);
                                        }
                                    }
                                }
                            }
                            info.setFileType(JunkInfoBase.FileType.Dir);
                            info.setSize(allSize);
                            info.setInfoType(1);
                            info.setIgnore(mbIsIgnore);
                            // endScanAndReport stores this same list, so an item is added only
                            // after all its fields are set.
                            synchronized (infoList) {
                                mSizeRecorder.addSize(allSize);
                                infoList.add(info);
                            }

                            if (callback != null) {
                                callback.onScanProgress(info);
                            }
                        } finally {
                            if (semaphore != null) {
                                semaphore.release();
                            }
                            // Each answer decrements the count once, and the observer that brings
                            // it to zero finishes the scan. For example, with 3 packages and none
                            // written off, the third answer reports.
                            int pkgCnt = pkgCntAtomicInteger.decrementAndGet();
                            if (callback != null) {
                                if (pkgCnt <= 0) {
                                    endScanAndReport(callback, infoList);
                                }
                            }
                        }
                    }
                };

                try {
                    getPackageSizeInfo.invoke(mPM, info.getPackageName(), observer);
                    index++;
                } catch (IllegalArgumentException e) {
                } catch (IllegalAccessException e) {
                } catch (InvocationTargetException e) {
                }
            }
        } finally {

            // 未发起查询的包直接计数完成
            for (; index < mPkgList.size(); index++) {
                pkgCntAtomicInteger.decrementAndGet();
            }

            // If every answer arrived before the write-off, the count reaches zero here and doScan
            // itself finishes the scan. endScanAndReport's flag keeps this path and an observer
            // from both reporting.
            if (callback != null) {
                int pkgCnt = pkgCntAtomicInteger.get();
                if (pkgCnt <= 0) {
                    endScanAndReport(callback, infoList);
                }
            }
        }

        return true;
    }

    /**
     * The card cache found for one package: the folder paths and their measured size.
     * SysCacheCleanTask deletes each path in strAbsPathList for items that carry this info.
     */
    public static class SysCacheOnCardInfo {
        // 该缓存文件夹所属的包名，用于清理该包时一起删除该文件夹
        public String strPackageName;

        // 存放 pakckage's cache dir 的绝对路径列表
        public List<String> strAbsPathList;

        // 总大小
        public long nTotalSize;
    }

    /**
     * 扫描SD卡上面系统缓存
     */
    @SuppressLint("NewApi")
    private SysCacheOnCardInfo scanSysCacheOnSdCard(PackageInfo pkgInfo, PackageStats pStats) {
        // Returns null when an input or the volume list is missing, when the MD5 of the package
        // name is in mCacheWList, or when the measured size is not positive. Otherwise it returns
        // every candidate path, without checking that each folder exists.
        SysCacheOnCardInfo tmpInfo = null;

        if (pkgInfo == null || mContext == null || pStats == null) {
            return tmpInfo;
        }

        if (mSdCardPathList == null || mSdCardPathList.isEmpty()) {
            return tmpInfo;
        }

        List<String> targetList = new ArrayList<String>();

        // One candidate per volume root: the root, then Android/data/, the package name and
        // /cache.
        Iterator<String> iter = mSdCardPathList.iterator();
        while (iter.hasNext()) {
            // 扫描各存储路径下包名对应在 Android/data/ 下的目录
            targetList.add(FileUtils.addSlash(iter.next()) + "Android/data/"
                    + pkgInfo.packageName + "/cache");
        }

        if (targetList.isEmpty()) {
            return tmpInfo;
        }

        String strPackageNameMd5 = Md5Util.getPackageNameMd5(pkgInfo.applicationInfo.packageName);
        if (mCacheWList != null && mCacheWList.containsKey(strPackageNameMd5)) {
            return tmpInfo;
        }

        long externalCacheSize = 0L;

        // From API 11, the size is the stats' externalCacheSize and no folder is walked. Below
        // that, each folder is walked and the first slot of the size array is summed, with the
        // array reset before each folder.
        if (Build.VERSION.SDK_INT >= 11) {
            externalCacheSize = pStats.externalCacheSize;
        } else {
            long[] sizeRsult = new long[3];
            for (String targetTemp : targetList) {
                sizeRsult[0] = 0L;
                sizeRsult[1] = 0L;
                sizeRsult[2] = 0L;
                PathOperFunc.computeFileSize(targetTemp, sizeRsult, null);
                externalCacheSize += sizeRsult[0];
            }
        }

        if (externalCacheSize <= 0) {
            return tmpInfo;
        }

        tmpInfo = new SysCacheOnCardInfo();
        tmpInfo.nTotalSize = externalCacheSize;
        tmpInfo.strPackageName = pkgInfo.applicationInfo.packageName;
        tmpInfo.strAbsPathList = targetList;

        return tmpInfo;
    }

    /**
     * 记录退出
     *
     * @param scanCallBack 回调接口
     */
    private void endScanAndReport(IScanTaskCallback scanCallBack, List<CacheInfo> infoList) {
        // Several paths may reach a zero count. The check and set of mFinished therefore happen
        // under mMutexForEnd, so only the first caller stores the result, reports onScanFinish and
        // ends the size recorder.
        assert scanCallBack != null;
        synchronized (mMutexForEnd) {
            if (!mFinished) {
                if (mSetting.isUseDataManager) {
                    SysCacheResult result = new SysCacheResult();
                    result.updateData(infoList);
                    mDataManager.updateResult(getType(), result);
                }

                if (scanCallBack != null) {
                    scanCallBack.onScanFinish(null);
                }
                mSizeRecorder.endScan(true);

                mFinished = true;
            }
        }
    }

    /**
     * Above two CPUs, the permit count is the CPU count plus half of it, rounded down; otherwise
     * it is twice the CPU count. For example, 8 CPUs give 8/2 + 8 = 12, 3 give 1 + 3 = 4, and 2
     * give 4.
     */
    private int calcSemaphoreResourceNum() {
        int cpuNum = Commons.getCpuNum();
        if (cpuNum > 2) {
            return cpuNum / 2 + cpuNum;
        } else {
            return cpuNum * 2;
        }
    }

    /**
     * Per-package details copied into a cache item when mSysCacheList has an entry for it. On
     * rooted devices, a positive nType also unchecks the item.
     */
    private class SysCacheData {
        public int nSrsID;
        public String strDesc;
        public String strAlertInfo;
        public int nType;
    }

    public static final int SYS_CACHE_SCAN_FINISH = 1;
    public static final int SYS_CACHE_SCAN_STATUS = 2;

    public static final int SYS_CACHE_SCAN_FOUND_ITEM = 3;

    public static final int SYS_CACHE_SCAN_PROGRESS_START = 4;
    public static final int SYS_CACHE_SCAN_PROGRESS_STEP = 5;
    public static final int SYS_CACHE_SCAN_START = 6;
    public static final int SYS_CACHE_SCAN_PACKAGESTATS_ITEM = 7;

    /**
     * 系统缓存在白名单中时不返回任何结果
     */
    public static final int SYS_CACHE_SCAN_CFG_MASK_NOT_RETURN_IGNORE = 0x01;

    /**
     * 不限制异步查询的并发数
     */
    public static final int SYS_CACHE_SCAN_CFG_MASK_NOT_ADJUST_ASYNC_THREAD_NUM = 1 << 1;

    /**
     * 不检查锁定状态
     */
    public static final int SYS_CACHE_SCAN_CFG_MASK_NOT_CHECK_LOCKED_STATUS = 1 << 2;

    /**
     * Load Label
     */
    public static final int SYS_CACHE_SCAN_CFG_MASK_LOAD_LABEL = 1 << 3;

    /**
     * 不向客户端返回 PackageSize
     */
    public static final int SYS_CACHE_SCAN_CFG_MASK_NOT_RETURN_PKGSTATS = 1 << 4;

}
