/*
 * Gathers abnormal-app data from remote services and filters it: auto-start apps, apps with
 * abnormal CPU use, and a ranking of frequent-start records. Auto-start data is cached in a
 * singleton and fetched again through the auto-start service once the cache is older than five
 * minutes or a caller forces it. Each list loses this app itself and the packages the ignore
 * manager marks; auto-start data is also cut to three entries, and ranking records are cut by
 * count, install state and a fixed package set. Callers get copies of the cache or the filtered
 * lists.
 */
package com.alterel.process.abnormaldetection;

import android.content.pm.PackageInfo;
import android.os.RemoteException;
import android.text.TextUtils;

import com.alterel.autostarts.core.FreqStartApp;
import com.alterel.autostarts.core.FreqStartDatabase;
import com.alterel.autostarts.core.FreqStartDatabase.FreqStartRecord;
import com.alterel.cloudconfig.CloudCfgDataWrapper;
import com.alterel.func.cache.PackageManagerWrapper;
import com.alterel.func.process.CpuAbnormalTotalModel;
import com.alterel.synipc.IAutostartService;
import com.alterel.synipc.IProcessCpuManager;
import com.alterel.synipc.ServiceDefine;
import com.alterel.synipc.ServiceManager;
import com.alterel.ui.process.CpuUiUtils;
import com.alterel.watcher.AbnormalCpuApp;
import com.ixvatra.security.MoSecurityApplication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 异常检测功能
 */
public final class AbnormalDetectionDataManager {
    private static final boolean DEBUG_DATA_FREQSTART = false;
    private static final boolean DEBUG_DATA_CPU       = false;
    private static final boolean DEBUG_DATA_RANKING   = false;
    
    public static AbnormalDetectionDataManager getInstance() {
        return InstanceHolder.sIns;
    }
    
    /**最大显示数量*/
    private static final int FREQSTART_DATA_MAX_LIMIT    = 3;
    /**
     * Capacity of 6 leaves room above the limit of three, since the service list is trimmed only
     * after it has been copied in.
     */
    private static final int FREQSTART_LIST_DEFAULT_CAPACITY = FREQSTART_DATA_MAX_LIMIT + 3;
    /**刷新间隔*/
    private static final long FREQSTART_DATA_REFRESH_MIN_MILLIS = 1000 * 60 * 5;
    
    /**
     * Time of the last service fetch; it starts at 0, so the first non-forced call counts as
     * expired and fetches.
     */
    private long mLastFreqstartRefreshMillis;
    private final List<FreqStartApp> mCacheFreqstart   = new ArrayList<FreqStartApp>(FREQSTART_LIST_DEFAULT_CAPACITY);
    private final List<String> mAppNameListForAutostartTips = new ArrayList<String>();
    
    //----implementation for interface-----------------------------------------------
    /**
     * 获取自启动数据
     * 
     * @param isForceQueryFromService 是否强制重新获取。
     */
    public synchronized List<FreqStartApp> getFreqstartList(final boolean isForceQueryFromService) {
        // Returns null when user detection is switched off, and also when the filtered cache is
        // empty, because getCopy returns null for an empty list.
        List<FreqStartApp> copy = null;
        if (!AbnormalDetectionUtils.SwitchHelper.isUserDetectionOn())
            return copy;
        
        final long now = System.currentTimeMillis();
        if (isForceQueryFromService) {
            refreshFreqstartLocked();
            mLastFreqstartRefreshMillis = now;
            copy = getCopy(mCacheFreqstart);
        }
        else {
            // Expired when 300000 ms or more have passed, or when the difference is negative
            // because the clock moved back.
            final boolean isExpired = ((now - mLastFreqstartRefreshMillis) >= FREQSTART_DATA_REFRESH_MIN_MILLIS) || ((now - mLastFreqstartRefreshMillis) < 0);
            if (!isExpired) {
                // A fresh cache is filtered again so that packages ignored since the last fetch
                // drop out without a service call.
                filterIgnoreFreqstart(mCacheFreqstart);
                copy = getCopy(mCacheFreqstart);
            }
            else {
                refreshFreqstartLocked();
                mLastFreqstartRefreshMillis = now;
                copy = getCopy(mCacheFreqstart);
            }
        }
        return copy;
    }
    
    public void remove(final String pkgName) {
        if (TextUtils.isEmpty(pkgName)) return;
        // Builds a probe holding only the package name and finds it with indexOf, so a match
        // depends on how FreqStartApp defines equality.
        FreqStartApp target = new FreqStartApp();
        target.pkgName = pkgName;
        
        synchronized (this) {
            int i = mCacheFreqstart.indexOf(target);
            if (-1 != i)
                mCacheFreqstart.remove(i);
        }
    }
    
    public synchronized void clearAppNameListForAutostartTips() {
        mAppNameListForAutostartTips.clear();
    }
    
    /**
     * 获取CPU异常应用数据
     */
    public static List<CpuAbnormalTotalModel> getCPUList() {
        List<CpuAbnormalTotalModel> list = null;
        IProcessCpuManager s = (IProcessCpuManager)ServiceManager.getInstance().getService(ServiceDefine.PROCESS_CPU_MANAGER);
        if (null == s)
            return list;
            
        try {
            // On RemoteException list stays null, and filterIgnoreCPU returns at once for null, so
            // the caller receives null.
            list = CpuUiUtils.getCpuAbnormalListWithCloud(s.getAbnormalCpuApps());
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        filterIgnoreCPU(list);
        return list;
    }
    
    public static void filter(final List<FreqStartApp> list) {
        if (null == list || list.isEmpty()) return;
        // 过滤已忽略的应用
        filterIgnoreFreqstart(list);
        // 过滤数量
        if (!list.isEmpty()) {
            // 先排序
            AbnormalDetectionUtils.sort(list);
            // 过滤数量
            final int n = list.size();
            // Example: after sorting, 5 entries leave n = 5, so indices 4 and 3 are removed and
            // the first three kept; removing from the end keeps the lower indices valid.
            if (n > FREQSTART_DATA_MAX_LIMIT) {
                for (int i=n-1; i>=FREQSTART_DATA_MAX_LIMIT; --i) {
                    list.remove(i);
                }
            }
            // 重新排序
            Collections.sort(list);
        }
    }
    
    /**
     * 获取超频启动的历史排行，这里已经经过排序
     * 
     * @param list
     */
    public static List<FreqStartRecord> getTopAbnormalRankingList(List<FreqStartRecord> list) {
        // Sorts the caller's list in place and may return a subList view of it, so changes to the
        // result also affect that list.
        List<FreqStartRecord> rankingList = null;
        if (null != list) {
            // 排行
            Collections.sort(list, new Comparator<FreqStartRecord>(){
                @Override
                public int compare(FreqStartRecord lhs, FreqStartRecord rhs) {
                    // A null on either side compares as equal, so null records stay where the sort
                    // leaves them, not at either end.
                    if (null == lhs || null == rhs)
                        return 0;
                    
                    // rhs minus lhs orders by count from highest to lowest.
                    return rhs.count - lhs.count;
                }
            });
            
            // 获得最大显示个数:(默认为10个)
            int nMaxShowCount = CloudCfgDataWrapper.getCloudCfgIntValue("process_settings", "abnormal_ranking_top_max_count", 0);
            // A cloud value of 0 means unset and becomes 10; a negative value fails the > 0 test
            // below, so the whole list is returned. Example: 15 records with no cloud value give
            // the first 10.
            nMaxShowCount = nMaxShowCount == 0 ? 10 : nMaxShowCount;
            if (nMaxShowCount > 0 && list.size() > nMaxShowCount)
                list = list.subList(0, nMaxShowCount);
            
            rankingList = list;
        }
        return rankingList;
    }
    
    /**
     * 获取超频启动的历史排行，这里已经经过过滤
     */
    public static List<FreqStartRecord> queryAbnormalRankingList() {
        // Queries records for the statistics period in days given by RankingHelper, then filters
        // them in place.
        List<FreqStartRecord> list = FreqStartDatabase.getInstance().queryFreqStartRecords(AbnormalDetectionUtils.RankingHelper.getStatisticsPeriodDay());
        filterRankingList(list);
        return list;
    }
    
    //----helper methods-------------------------------------------------------------
    private static void filterIgnoreCPU(final List<CpuAbnormalTotalModel> list) {
        if (null == list || list.isEmpty()) return;
        String pkgName;
        CpuAbnormalTotalModel target;
        AbnormalCpuApp a;
        final String pkgNameSelf = MoSecurityApplication.getInstance().getPackageName();
        // Walks backward so that removing an entry does not shift the entries still to be checked.
        for (int i=list.size()-1; i>=0; --i) {
            target = list.get(i);
            // Null entries, entries without an abnormal app and entries without a package name are
            // kept, not removed.
            if (null == target) continue;
            a = target.getAbnoramlApp();
            if (null == a) continue;
            pkgName = a.pkgName;
            if (TextUtils.isEmpty(pkgName)) continue;
            
            // 过滤自身应用
            if (pkgName.equals(pkgNameSelf)) {
                list.remove(i);
                continue;
            }
            // The package is dropped when the ignore manager answers 1 for it.
            if (1 == AbnormalIgnoreManager.operation((byte) 3, (byte) 2, pkgName))
                list.remove(i);
        }
    }
    
    private static void filterIgnoreFreqstart(final List<FreqStartApp> list) {
        if (null == list || list.isEmpty()) return;
        String pkgName;
        FreqStartApp target;
        final String pkgNameSelf = MoSecurityApplication.getInstance().getPackageName();
        for (int i=list.size()-1; i>=0; --i) {
            target = list.get(i);
            if (null == target) continue;
            pkgName = target.pkgName;
            if (TextUtils.isEmpty(pkgName)) continue;
            
            // 过滤自身应用
            if (pkgName.equals(pkgNameSelf)) {
                list.remove(i);
                continue;
            }
            // The same ignore test as for CPU entries, with a different second argument for this
            // list.
            if (1 == AbnormalIgnoreManager.operation((byte) 3, (byte) 1, pkgName))
                list.remove(i);
        }
    }
    
    private static void filterRankingList(final List<FreqStartRecord> list) {
        if (null == list || list.isEmpty()) return;
        // filter uninstalled packages
        final Map<String, PackageInfo> map = PackageManagerWrapper.getInstance().getUserPkgInfoMap();

        // filter total count <= 5
        FreqStartRecord target;
        String pkgName;
        // filter cm packages
        final Set<String> set = AbnormalDetectionUtils.getCMFamilyHardcodeWhiteSet();
        for (int i=list.size()-1; i>=0; --i) {
            target = list.get(i);
            //** count <= 5
            if (null == target || !(target.count > 5))
                {list.remove(i); continue;}
            pkgName = target.pkgName;
            // A package missing from the installed user map is treated as uninstalled and removed;
            // if the map itself is null, this check is skipped.
            if (TextUtils.isEmpty(pkgName) || null != map && !map.containsKey(pkgName))
                {list.remove(i); continue;}
            if (set.contains(pkgName))
                list.remove(i);
        }
    }
    
    /**
     * Synchronized on the same monitor as getFreqstartList, which calls it while already holding
     * the lock; the cache is cleared first, so a failed fetch leaves it empty rather than stale.
     */
    private synchronized void refreshFreqstartLocked() {
        mCacheFreqstart.clear();
        List<FreqStartApp> list = getFreqstartFromService();
        if (null != list) {
            for (FreqStartApp a : list)
                mCacheFreqstart.add(a);
        }
        filter(mCacheFreqstart);
    }
    
    private List<FreqStartApp> getFreqstartFromService() {
        List<FreqStartApp> result = null;
        IAutostartService s = (IAutostartService)ServiceManager.getInstance().getService(ServiceDefine.AUTO_START_SERVICE);
        if (null == s)
            return result;
        
        try {
            // On RemoteException result stays null and the refresh ends with an empty cache.
            result = s.getAutoStartApps();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return result;
    }
    
    private AbnormalDetectionDataManager() { }
    
    /**
     * The copy is a new list holding the same FreqStartApp objects, so callers can reorder or trim
     * it without touching the cache.
     */
    private List<FreqStartApp> getCopy(final List<FreqStartApp> ref) {
        if (null == ref || ref.isEmpty()) return null;
        List<FreqStartApp> copy = new ArrayList<FreqStartApp>(FREQSTART_LIST_DEFAULT_CAPACITY);
        for (FreqStartApp a : ref) {
            copy.add(a);
        }
        return copy;
    }
    
    /**
     * The holder class creates the single instance the first time getInstance is called.
     */
    private static final class InstanceHolder {
        static final AbnormalDetectionDataManager sIns = new AbnormalDetectionDataManager();
    }
}
