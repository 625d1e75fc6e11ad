/*
 * Runs a one-shot CPU check that picks a single outcome and hands it, with the package entries
 * gathered for it, to a registered callback. startCpuCheck resets the shared mCpuData list,
 * fetches the CPU service and fills in default settings. It then runs execCPUCheck either on the
 * caller's thread or on a new HandlerThread. execCPUCheck tries abnormal CPU apps, then the
 * recent-clean window, then normal CPU apps, then recently launched apps, and stops at the first
 * that applies. Each check method appends to mCpuData only when it returns true, so the callback
 * receives entries of the chosen type alone, or none.
 */
package com.alterel.ui.process;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.RemoteException;

import com.alterel.configmanager.ServiceConfigManager;
import com.alterel.dao.DetectAppOpenClient;
import com.alterel.model.AppInfo;
import com.alterel.synipc.IProcessCpuManager;
import com.alterel.synipc.ServiceManager;
import com.alterel.watcher.AbnormalCpuApp;
import com.ixvatra.security.MoSecurityApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * Cpu的检测
 *
 */

public class CpuCheckUtils {

    /**
     * One row of check output; the abnormal and recent-task checks fill only pkgName, while the
     * normal check also copies cpuUsage, avgCpu and oom.
     */
    public static class CpuData {
        public String pkgName;
        /**cpu使用率*/
        public int cpuUsage;
        /** cpu占用比*/
        public int avgCpu;
        /** oom */
        public int oom;
    }

    public static class CpuCheckSettings {
        public boolean needCheckCpuAbnormal;
        public boolean needCheckCpuNormal;
        public boolean needCheckRecentTask;
    }

    private CpuCheckSettings mCpuCheckSettings;
    private IProcessCpuManager mCpuIpcManager = null;
    /**
     * Recreated by every startCpuCheck call and filled by whichever check method succeeds; this
     * same list object is handed to the callback.
     */
    private List<CpuData> mCpuData;
    private ICpuCheckCallback mCpuCheckCallbcak;

    /**
     * A null argument is ignored, so settings once set cannot be cleared here; if none were ever
     * set, startCpuCheck substitutes all-enabled defaults.
     */
    public void setCpuCheckSettings(CpuCheckSettings mCameraUseCheckSettings) {
        if (null != mCameraUseCheckSettings) {
            this.mCpuCheckSettings = mCameraUseCheckSettings;
        }
    }

    public void setCpuCheckCallBack(ICpuCheckCallback mCameraUseCheckCallBack) {
        if (null != mCameraUseCheckCallBack) {
            this.mCpuCheckCallbcak = mCameraUseCheckCallBack;
        }
    }
	
    /**
     * The settings and callback setters must be called before this to take effect; with isAsync
     * true the callback runs on CpuScanThread, not on the calling thread.
     */
    public void startCpuCheck(boolean isAsync) {
        mCpuData = new ArrayList<CpuData>();
        mCpuIpcManager = (IProcessCpuManager) ServiceManager.getInstance().getService(ServiceManager.PROCESS_CPU_MANAGER);

        if (null == mCpuCheckSettings) {
            mCpuCheckSettings = new CpuCheckSettings();
            mCpuCheckSettings.needCheckCpuAbnormal = true;
            mCpuCheckSettings.needCheckCpuNormal = true;
            mCpuCheckSettings.needCheckRecentTask = true;
        }

        if (isAsync) {
            final HandlerThread cpuScanThread = new HandlerThread("CpuScanThread");
            cpuScanThread.start();
            Handler mHandler = new Handler(cpuScanThread.getLooper());
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    execCPUCheck();
                    // Quits the looper after the single posted run, so each async call creates and
                    // ends its own thread.
                    cpuScanThread.quit();
                }
            });
        } else {
            execCPUCheck();
        }
    }

    /**
     * Result stays TYPE_NO_DATA (0) when no enabled check finds anything, and the callback still
     * fires, with an empty list.
     */
    private void execCPUCheck() {
        int Result = 0;
        if (mCpuCheckSettings.needCheckCpuAbnormal && checkCpuAbnormal()) {
            Result = ICpuCheckCallback.TYPE_CPU_ABNORMAL;
        } else {
            long lastTime2 = ServiceConfigManager.getInstanse(
                    MoSecurityApplication.getInstance()).getCpuNormalLastAllCleanedTime();
            boolean beUseInventor22 = false;
            // Five minutes in milliseconds, 300000. Example: a clean recorded 120000 ms ago gives
            // a difference of 120000, inside the window, so the normal and recent-task checks are
            // skipped; Math.abs also counts a stored time up to five minutes ahead of now as
            // recent.
            final long FILTER_INTERVAL_MILLSEC = 1000 * 60 * 5;
            // A stored time of 0 skips the window test entirely.
            if (0L != lastTime2) {
                if (Math.abs(System.currentTimeMillis() - lastTime2) <= FILTER_INTERVAL_MILLSEC)
                    beUseInventor22 = true;
            }
            // Cleaned recently: report no data
            if (beUseInventor22) {
                Result = ICpuCheckCallback.TYPE_NO_DATA;
            } else if (mCpuCheckSettings.needCheckCpuNormal && checkCpuNormal()) {
                Result = ICpuCheckCallback.TYPE_CPU_NORMAL;
            } else if (mCpuCheckSettings.needCheckRecentTask && checkRecentTask()) {
                Result = ICpuCheckCallback.TYPE_RECENT_TASK;
            }
        }

        if (mCpuCheckCallbcak != null) {
            mCpuCheckCallbcak.onCheckFinished(Result, mCpuData);
        }
    }

    /** 检测cpu异常数据 */
    private boolean checkCpuAbnormal() {
        // Returns true only when the service is present and the list built by CpuUiUtils is
        // non-empty; a RemoteException leaves the list null, so the method then returns false.
        List<AbnormalCpuApp> cpuAbnormalList = null;
        if (mCpuIpcManager != null) {
            try {
                cpuAbnormalList = CpuUiUtils.getCpuAbnormalList(mCpuIpcManager.getAbnormalCpuApps());
            } catch (RemoteException e) {
            }

            if (cpuAbnormalList != null && cpuAbnormalList.size() > 0) {
                for (AbnormalCpuApp mCpuModel : cpuAbnormalList) {
                    CpuData cpuData = new CpuData();
                    cpuData.pkgName = mCpuModel.pkgName;
                    mCpuData.add(cpuData);
                }
                return true;
            }
        }
        return false;
    }

    /** 检测cpu正常数据 */
    private boolean checkCpuNormal() {
        if (mCpuIpcManager == null) {
            return false;
        }
        List<AbnormalCpuApp> cpuNormalList = null;
        try {
            cpuNormalList = CpuUiUtils.getCpuNormalList(mCpuIpcManager.getAbnormalCpuApps());
            if (cpuNormalList != null && !cpuNormalList.isEmpty()) {
                // 去掉重复的数据
                CpuUiUtils.removeDuplexAbnormalApp(cpuNormalList);

                for (AbnormalCpuApp mCpuModel : cpuNormalList) {
                    CpuData cpuData = new CpuData();
                    cpuData.pkgName = mCpuModel.pkgName;

                    cpuData.cpuUsage = mCpuModel.cpuUsage;
                    cpuData.avgCpu = mCpuModel.avgCpu;
                    cpuData.oom = mCpuModel.oom;

                    mCpuData.add(cpuData);
                }
                // The source list is emptied after copying; mCpuData keeps its own CpuData
                // objects.
                cpuNormalList.clear();
                return true;
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }

    /** 检测内存占用近期启动应用数据 */
    private boolean checkRecentTask() {
        boolean result = false;
        List<AppInfo> listNormalCpu;
        int listType = 5;
        long lastAllCleanedTime = ServiceConfigManager.getInstanse(MoSecurityApplication.getInstance())
                .getCpuNormalLastAllCleanedTime();
        // Asks for apps launched since the last all-cleaned time, passing listType unchanged; any
        // non-empty result selects TYPE_RECENT_TASK.
        listNormalCpu = DetectAppOpenClient.getLaunchedTopList(lastAllCleanedTime, listType);
        if (listNormalCpu != null && listNormalCpu.size() > 0) {
            result = true;
            for (AppInfo mAppInfo : listNormalCpu) {
                CpuData cpuData = new CpuData();
                cpuData.pkgName = mAppInfo.getPackageName();
                mCpuData.add(cpuData);
            }
            listNormalCpu.clear();
        }
        return result;
    }

    /**
     * Result codes for onCheckFinished; execCPUCheck reports exactly one of them per run.
     */
    public interface ICpuCheckCallback {
        int TYPE_NO_DATA = 0;
        int TYPE_CPU_ABNORMAL = 1;
        int TYPE_CPU_NORMAL = 2;
        int TYPE_RECENT_TASK = 3;

        void onCheckFinished(int result, List<CpuData> data);
    }
}
