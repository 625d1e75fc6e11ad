/*
 * Keeps, for each task type, the times of the last process scan and the last clean in
 * ServiceConfigManager, and uses them to decide whether a fresh scan or clean is needed. Task type
 * 1 uses the boost keys and type 16 the power save keys; other types read as 0 or are ignored.
 * Callers record a scan with updateLastScanTime. After a clean, postCleanHandler records the clean
 * time and passes the checked package names to MemoryLastCleanHelper. isScanDataVaild and
 * isCleanProtect compare these stamps with the current time, and resetLastScanCleanTime zeroes
 * both stamps to force a rescan.
 */
package com.alterel.boost.boostengine.process;

import android.content.Context;
import android.text.TextUtils;

import com.alterel.configmanager.ServiceConfigManager;
import com.alterel.func.process.MemoryLastCleanHelper;
import com.alterel.func.process.ProcessInfoHelper;
import com.alterel.func.process.ProcessModel;
import com.alterel.synipc.MemoryChangeParam;
import com.ixvatra.security.MoSecurityApplication;

import java.util.ArrayList;
import java.util.List;

public class ProcessHelper
{
    private final static String BOOST_LAST_CLEAN_TIME = "boost_last_clean_time";
    public final static String BOOST_LAST_SCAN_TIME = "boost_last_scan_time";

    private final static String POWER_SAVE_LAST_CLEAN_TIME = "power_last_clean_time";
    public final static String POWER_SAVE_LAST_SCAN_TIME = "power_last_scan_time";

    /**
     * Two minutes (120000 ms): isScanDataVaild treats a scan younger than this as still usable.
     */
    private final static int RESCAN_DURATION = 2 * 60 * 1000;
    /**
     * For two minutes after a recorded clean, isCleanProtect returns true.
     */
    private final static int CLEAN_PROTECT_DURATION = 2 * 60 * 1000;

    // Task types: 1 = common boost, 16 = power save.
    public static void postCleanHandler(final ProcessResult result) {
        // A null result falls into the else branch and counts as a boost clean, so only the boost
        // clean time is stored. Types other than 1 and 16 store nothing.
        final Context context = MoSecurityApplication.getInstance();
        long curTime = System.currentTimeMillis();
        if (result != null && result.getScanTaskType() != 1) {
            if (result.getScanTaskType() == 16) {
                ServiceConfigManager.getInstanse(context).
                        setLongValue(POWER_SAVE_LAST_CLEAN_TIME, curTime);

                // 更新最后清理的进程列表
                MemoryLastCleanHelper.getInst().updateLastCleanList(getLastCleanPkgNameList(result), true);
            }
        } else {
            ServiceConfigManager.getInstanse(context).
                    setLongValue(BOOST_LAST_CLEAN_TIME, curTime);

            if (result != null) {
                // Posts the result's available memory; this happens only on the boost path.
                ProcessInfoHelper.setMemoryChange(new MemoryChangeParam(12, result.mTotalAvailMem));
            }

            if (result != null && result.getScanTaskType() == 1) {
                // 更新最后清理的进程列表
                MemoryLastCleanHelper.getInst().updateLastCleanList(getLastCleanPkgNameList(result), false);
            }
        }
    }

    /**
     * Returns null for a null result. Otherwise it returns a possibly empty list of package names
     * from entries that are not hidden, are checked and have a non-empty name; null entries and a
     * null data list are skipped.
     */
    private static List<String> getLastCleanPkgNameList(ProcessResult data) {
        if (data == null) {
            return null;
        } else {
            List<String> list = new ArrayList<String>();
            List<ProcessModel> sysApps = data.getData();
            if (sysApps != null) {
                for (ProcessModel pModel : sysApps) {
                    // 可清理且最后选中
                    if (pModel != null && !pModel.mIsHide && pModel.isChecked() && !TextUtils.isEmpty(pModel.getPkgName())) {
                        list.add(pModel.getPkgName());
                    }
                }
            }
            return list;
        }
    }

    public static void resetLastScanCleanTime(int taskType)
    {
        final Context context = MoSecurityApplication.getInstance();
        // Zeroing the clean time ends clean protection, and zeroing the scan time makes
        // isScanDataVaild false. Other task types change nothing.
        if (taskType == 1)
        {
            ServiceConfigManager.getInstanse(context).setLongValue(BOOST_LAST_CLEAN_TIME, 0);
            // 手动重新扫描一次进程刷新数据
            ServiceConfigManager.getInstanse(context).setLongValue(BOOST_LAST_SCAN_TIME, 0);
        }
        else if (taskType == 16)
        {
            ServiceConfigManager.getInstanse(context).setLongValue(POWER_SAVE_LAST_CLEAN_TIME, 0);
            // 手动重新扫描一次进程刷新数据
            ServiceConfigManager.getInstanse(context).setLongValue(POWER_SAVE_LAST_SCAN_TIME, 0);
        }
    }

    /**
     * Example: a boost clean recorded 90 s ago gives 90000 < 120000, so the result is true; after
     * 150 s it is false. An unknown type keeps lastCleanTime at 0 and returns false.
     */
    public static boolean isCleanProtect(int taskType)
    {
        final Context context = MoSecurityApplication.getInstance();
        long curTime = System.currentTimeMillis(), lastCleanTime = 0;
        if (taskType == 1)
        {
            lastCleanTime = ServiceConfigManager.getInstanse(
                    context).getLongValue(BOOST_LAST_CLEAN_TIME, 0L);
        }
        else if (taskType == 16)
        {
            lastCleanTime = ServiceConfigManager.getInstanse(
                    context).getLongValue(POWER_SAVE_LAST_CLEAN_TIME, 0L);
        }

        return (curTime - lastCleanTime < CLEAN_PROTECT_DURATION);
    }

    /**
     * Call this when a scan finishes so that isScanDataVaild can reuse its data.
     */
    public static void updateLastScanTime(int taskType) {
        final Context context = MoSecurityApplication.getInstance();
        long curTime = System.currentTimeMillis();
        if (taskType == 1) {
            ServiceConfigManager.getInstanse(context).
                    setLongValue(BOOST_LAST_SCAN_TIME, curTime);
        } else if (taskType == 16) {
            ServiceConfigManager.getInstanse(context).
                    setLongValue(POWER_SAVE_LAST_SCAN_TIME, curTime);
        }
    }

    /**
     * Data is valid when the last scan is less than two minutes old and no clean was recorded
     * after it. Example: scan at T, clean at T+30 s, check at T+60 s; 60000 < 120000, but the
     * clean is newer, so the result is false. Unknown types return false.
     */
    public static boolean isScanDataVaild(int taskType) {
        final Context context = MoSecurityApplication.getInstance();
        boolean bScanDataValid = false;
        long curTime = System.currentTimeMillis();
        if (taskType == 1) {
            long lastScanTime = ServiceConfigManager.getInstanse(
                    context).getLongValue(BOOST_LAST_SCAN_TIME, 0L);
            bScanDataValid = (curTime - lastScanTime < RESCAN_DURATION);
            if (bScanDataValid) {
                // 检查是否有了新的clean
                long lastCleanTime = ServiceConfigManager.getInstanse(
                        context).getLongValue(BOOST_LAST_CLEAN_TIME, 0L);
                // A zero clean time means no clean was recorded or the stamps were reset, so it
                // never invalidates the scan.
                if (lastCleanTime != 0 && lastCleanTime > lastScanTime) {
                    bScanDataValid = false;
                }
            }
        }
        else if (taskType == 16) {
            long lastScanTime = ServiceConfigManager.getInstanse(
                    context).getLongValue(POWER_SAVE_LAST_SCAN_TIME, 0L);
            bScanDataValid = (curTime - lastScanTime < RESCAN_DURATION);
            if (bScanDataValid) {
                // 检查是否有了新的clean
                long lastCleanTime = ServiceConfigManager.getInstanse(
                        context).getLongValue(POWER_SAVE_LAST_CLEAN_TIME, 0L);
                if (lastCleanTime != 0 && lastCleanTime > lastScanTime) {
                    bScanDataValid = false;
                }
            }
        }
        return bScanDataValid;
    }
}
