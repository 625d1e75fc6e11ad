/*
 * Watches system CPU load on a background looper and flags apps whose share of CPU time stays
 * high. start() registers a screen receiver, builds the package filters and posts MSG_INIT. The
 * handler then loops: MSG_UPDATE_ALL compares system CPU counters with the previous sample, and
 * when the busy fraction reaches a cloud-set limit, or a non-normal environment was set, it
 * snapshots per-process times from /proc. After a window, MSG_UPDATE_PIDS re-reads those times and
 * builds abnormal-app records. It checks them against an async cloud query or local limits, then
 * sends the survivors to binder listeners and to the notification or low-battery managers. An
 * optional MSG_UPDATE_TIDS pass measures per-thread time before the cycle returns to
 * MSG_UPDATE_ALL.
 */
package com.alterel.watcher;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import android.util.ArrayMap;

import com.alterel.activitymanagerhelper.RunningAppProcessInfo;
import com.alterel.batteryinfoc.BatteryInfocClient;
import com.alterel.boost.lowbatterymode.LowBatteryModeManager;
import com.alterel.cleancloud.IKAppCPUCloudQuery;
import com.alterel.cleancloud.core.KCleanCloudFactroy;
import com.alterel.cloudconfig.CloudCfgDataWrapper;
import com.alterel.common.Commons;
import com.alterel.configmanager.ServiceConfigManager;
import com.alterel.dao.DetectAppOpenDaoImpl;
import com.alterel.func.process.InputProcFilter;
import com.alterel.func.process.ProcessOOMInfo;
import com.alterel.func.process.ProcessScanFilter;
import com.alterel.func.process.ProcessUtils;
import com.alterel.func.processext.IniManager;
import com.alterel.model.AppInfo;
import com.alterel.process.abnormaldetection.AbnormalNotificationManager;
import com.alterel.ui.powersaver.PowerSaverSceneDialogManager;
import com.alterel.ui.powersaver.PowerSceneDialogActivity;
import com.alterel.util.PackageUtil;
import com.alterel.util.ProcessCpuTracker;
import com.ixvatra.security.MoSecurityApplication;
import com.ixvatra.security.malware.SuExec;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * 系统负载监控
 */
public class ProcessCPUWatcherImpl {
    /**
     * 每个进程最大消耗的cpu使用率
     */
    private static final int DEFAULT_PID_USAGE_HIGH = 20;
    /**
     * 每个进程cpu使用率的平均
     */
    private static final int DEFAULT_PID_USAGE_AVG = 10;
    /**
     * cpu分析的阈值（百分比）
     */
    private static final int DEFAULT_CPU_USAGE_HIGH = 15;

    /**
     * Multiplier applied to most scheduling delays, so with the screen off a 600000 ms wait
     * becomes 1200000 ms; it is static, so every instance shares the value the receiver last set.
     */
    private static final int SCREEN_ON_MUL = 1;
    private static final int SCREEN_OFF_MUL = 2;
    //屏幕开关时的乘数（1:亮屏，2：黑屏）
    private static long mScreenMul = SCREEN_ON_MUL;

    //消息类型
    private static final int MSG_INIT = 0;
    /**
     * Each handler step schedules the next, so these three types form the repeating cycle
     * UPDATE_ALL, then UPDATE_PIDS, then optionally UPDATE_TIDS; stop() removes them all to end
     * it.
     */
    private static final int MSG_UPDATE_ALL = 1;
    private static final int MSG_UPDATE_PIDS = 2;
    private static final int MSG_UPDATE_TIDS = 3;

    //消息间隔
    private static final int INTERVAL_CPU = 600000;
    /**
     * Window between the process snapshot and the re-read when a normal-environment round is
     * triggered by high system load.
     */
    private static final int INTERVAL_APP = 60000;
    /**
     * Window between the first and second reads of per-thread times in the thread pass.
     */
    private static final int INTERVAL_THREAD = 60000;

    //当前监控间隔
    private static long mIntervalTime =  INTERVAL_CPU;

    /**
     * reportData() empties mReportedList once more than this many milliseconds have passed since
     * the stored stamp.
     */
    private static final long REPORT_TOTAL_INTERVAL = 21600000;//6个小时
    /**
     * reportEnvData() resets its persisted daily round counter once more than this many
     * milliseconds have passed.
     */
    private static final long REPORT_ENV_INTERVAL = 86400000;//24个小时

    /**
     * Guards only mListenerMap, and is held while callbacks run; being static, it is shared by
     * every instance.
     */
    private static final Object mLockObj = new Object();

    /**
     * Stays null if the background looper is unavailable, in which case start() schedules nothing
     * and no sampling ever runs.
     */
    private CPUWatcherServiceHandler mHandler = null;

    /**
     * Keyed by the listener's binder hashCode, so registering the same remote object twice yields
     * one entry.
     */
    private ArrayMap<Integer, IProcessCPUEventListener> mListenerMap = new ArrayMap<Integer, IProcessCPUEventListener>();

    private Context mContext = MoSecurityApplication.getInstance().getApplicationContext();

    /**
     * Pids found to have zero vsize or a negative oom value; getMonitorProcesses() skips them on
     * every later scan.
     */
    private ArrayList<Integer> mPidFilter = new ArrayList<Integer>();
    /**
     * Processes snapshotted in MSG_UPDATE_ALL and measured in MSG_UPDATE_PIDS; it is kept for
     * MSG_UPDATE_TIDS only when thread monitoring is needed, and is cleared otherwise.
     */
    private ArrayList<AppStats> mMonitorProcs = new ArrayList<AppStats>();

    private ProcessCpuTracker mCpuTracker = new ProcessCpuTracker();
    /**
     * Previous system CPU sample, used as the baseline for the next delta; it has seven counters,
     * and index 3 is treated as idle time when the busy fraction is computed.
     */
    private long[] mSysCpu = new long[7];

    /**
     * Time of the latest process snapshot; apps opened after it are excluded in
     * createAbnormalCpuApp() because the user started them during the window.
     */
    private long mLastMonitorTime = 0;
    /**
     * Set when an UPDATE_ALL step runs with the screen off, and cleared only by a screen-on
     * broadcast, so it records whether the whole measured window passed with the screen dark.
     */
    private boolean mIsAllScreenOff = false;
    private String mCurrentFgApp;

    private ProcessScanFilter.LauncherProcFilter mLauncherFilter = null;
    private ProcessScanFilter.SystemIOProcFilter mSystemProcFilter = null;
    private InputProcFilter mInputerFilter = null;
    private DetectAppOpenDaoImpl mDetectAppDao = null;
    /**
     * Loaded at the start of MSG_UPDATE_PIDS and cleared and nulled at its end, so it is non-null
     * only while that step runs.
     */
    private Map<String,AppInfo> mOpenedMap = null;

    /**
     * Busy fraction from 0 to 1 over the last valid window, reused for percentages in reports and
     * notifications.
     */
    private float mCpuAvg = 0;
    /**
     * Per-package detection and fix counts; lookups use ReportApp.equals, which compares package
     * names only.
     */
    private ArrayList<ReportApp> mReportedList = new ArrayList<ReportApp>();

    /**
     * The default environment; isNormalEnv() compares by identity, so any other EnvParameter, even
     * one with the same values, counts as non-normal.
     */
    private final ProcessCPUWatcher.EnvParameter mNormalEnv = new ProcessCPUWatcher.EnvParameter("normal", 0, 0, 0);
    private ProcessCPUWatcher.EnvParameter mCurrentEnv = mNormalEnv;

    /**
     * Counter entry matched by package name, so indexOf() with a fresh instance finds the stored
     * entry; abnormalCount starts at 1 because an entry is created on its first detection.
     */
    private static class ReportApp {
        String pkgName;
        int abnormalCount = 1;
        int fixCount = 0;
        
        public ReportApp(String pkgName) {
            this.pkgName = pkgName;
        }
        
        @Override
        public boolean equals(Object o) {
            return ((ReportApp)o).pkgName.equals(this.pkgName);
        }
    }

    /**
     * One sampled process. cpuTimeLast and cpuTimeNow hold utime plus stime from the two reads,
     * usage is their delta over the system-wide delta, and tidCpus holds absolute thread times
     * first and per-thread deltas after updateThreadCpu().
     */
    public static class AppStats {
        public int pid;
        public float usage;
        public long cpuTimeLast;
        public long cpuTimeNow;
        public int[] tids;
        public long[] tidCpus;
        public String procName;
        public String pkgName;
        public String pkgVerName;
        public int verCode;
        /**
         * Starts at 20, and updateProcessesCpu() only ever lowers it, so it holds the smallest oom
         * value read during the window.
         */
        public int oom = 20;
        public boolean needFindTid = false;
        public int envId;
        
        public boolean equals(Object o) {
            return (this.pid == ((AppStats)o).pid);
        }
    }

    public ProcessCPUWatcherImpl(){
        // Sets the library name on IniManager, whose instance checkSystemApp() and isInWhiteList()
        // later query for per-package CPU values.
        IniManager.setLibName("clearprocess.filter", null);
    }

    /**
     * 开始监控
     */
    public boolean start() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        
        // A SecurityException is swallowed so monitoring still starts; the screen multiplier then
        // stays at its last value.
        try {
            mContext.registerReceiver(mScreenChangeReceiver, filter);
        } catch (SecurityException e) {
            //ignore
        }
        
        // The filters are built here and are dereferenced without null checks by
        // createAbnormalCpuApp() and reportData(), so start() must run before any MSG_UPDATE_PIDS
        // step.
        mLauncherFilter = new ProcessScanFilter.LauncherProcFilter(mContext, false);
        mInputerFilter = new InputProcFilter(mContext, false);
        mSystemProcFilter = new ProcessScanFilter.SystemIOProcFilter();
        mDetectAppDao = new DetectAppOpenDaoImpl(mContext);

        // Reuses an existing handler across repeated start() calls, so only one handler is ever
        // bound to the background looper.
        if (mHandler == null) {
            Looper looper = BackgroundThread.get().getLooper();
            if (looper != null) {
                mHandler = new CPUWatcherServiceHandler(looper, this);
            }
        }
        if (mHandler != null) {
            // MSG_INIT takes the first system CPU baseline, so the first UPDATE_ALL has something
            // to compare against.
            mHandler.sendEmptyMessage(MSG_INIT);
        }
        
        return true;
    }

    /**
     * 停止监控
     */
    public boolean stop() {
        // Assumes start() registered the receiver; Android throws IllegalArgumentException when
        // unregistering a receiver that is not registered.
        mContext.unregisterReceiver(mScreenChangeReceiver);
        if (mHandler != null) {
            // Because each step schedules its successor, removing all four pending types ends the
            // cycle.
            mHandler.removeMessages(MSG_INIT);
            mHandler.removeMessages(MSG_UPDATE_ALL);
            mHandler.removeMessages(MSG_UPDATE_PIDS);
            mHandler.removeMessages(MSG_UPDATE_TIDS);
        }
        mLauncherFilter = null;
        mInputerFilter = null;
        mDetectAppDao = null;
        mSystemProcFilter = null;
        return true;
    }

    /**
     * APP修复了
     */
    public void fixAbnormalApp(String pkgName) {
        // Uses a probe object to find an existing entry by name; a package never reported is
        // ignored, so a fix count never exists without a detection.
        ReportApp reportApp = new ReportApp(pkgName);
        int index = mReportedList.indexOf(reportApp);
        if (index != -1) {
            reportApp = mReportedList.get(index);
            reportApp.fixCount++;
        }
    }

    /**
     * 通知监听
     */
    public void notifyListeners(Object obj) {
        // Takes Object so an autoboxed float can be passed in; anything that is not a Float,
        // including null, is dropped.
        if (obj == null || !(obj instanceof Float)) {
            return;
        }

        Float usage = (Float)obj;
        // The lock is held across every remote call, so add or remove calls from other threads
        // wait until all listeners have been called.
        synchronized (mLockObj) {
            Collection<IProcessCPUEventListener> listeners = mListenerMap.values();
            if (listeners != null) {
                for (IProcessCPUEventListener listen : listeners) {
                    try {
                        // Passes the current mIntervalTime. From MSG_UPDATE_ALL that is already
                        // reset to 600000, while from calculateAbnormalList() it is the window
                        // that just ended, such as 60000. A RemoteException is ignored, so one
                        // dead listener does not stop the others.
                        listen.onGetSystemCpuUsaege(usage, mIntervalTime);
                    } catch (RemoteException e) {

                    }
                }
            }
        }
    }

    /**
     * 添加CPU Event监听
     *
     * @param listener
     */
    public boolean addListener(IProcessCPUEventListener listener) {
        boolean result = false;
        if (listener != null) {
            synchronized (mLockObj) {
                // Listeners are identified by binder hash, so a second add of the same binder
                // returns false and leaves the map unchanged.
                int key = listener.asBinder().hashCode();

                if (!mListenerMap.containsKey(key)) {
                    mListenerMap.put(key, listener);
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * 移除CPU Event监听
     *
     * @param listener
     */
    public boolean removeListener(IProcessCPUEventListener listener) {
        boolean result = false;
        if (listener != null) {
            synchronized (mLockObj) {
                int key = listener.asBinder().hashCode();

                // Returns false when the key is absent, so a double remove is harmless.
                if (mListenerMap.containsKey(key)) {
                    mListenerMap.remove(key);
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * 是否在正常环境
     */
    public boolean isNormalEnv() {
        return (mCurrentEnv == mNormalEnv);
    }

    /**
     * 更新环境
     *
     * @param env
     */
    public void updateCurrentEnv(final ProcessCPUWatcher.EnvParameter env) {
        if (env == null) {
            return;
        }

        // The new environment is accepted only when at least 300000 ms (five minutes) have passed
        // since the stamp MSG_UPDATE_PIDS stores after a non-normal round. For example, a call 200
        // s after that stamp is ignored.
        long curTime = System.currentTimeMillis();
        long lastStartMonitorTime = ServiceConfigManager.getInstanse(mContext).getCpuEventMonitorTime();
        if ((curTime - lastStartMonitorTime) >= 300000L) {
            if (mHandler != null) {
                // Posted to the handler so that swapping the environment and clearing messages run
                // on the handler thread, between steps and never during one.
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        if (mHandler != null){
                            mCurrentEnv = env;
                            mHandler.removeMessages(MSG_INIT);
                            mHandler.removeMessages(MSG_UPDATE_ALL);
                            mHandler.removeMessages(MSG_UPDATE_PIDS);
                            mHandler.removeMessages(MSG_UPDATE_TIDS);
                            // Restarts the cycle after env.delay seconds, for example 30 gives
                            // 30000 ms; the earlier mSysCpu baseline is kept, so the first average
                            // spans back to the last sample.
                            mHandler.sendEmptyMessageDelayed(MSG_UPDATE_ALL, mCurrentEnv.delay * 1000);
                        }
                    }
                });
            }
        }
    }


    public Context getContext(){
        return mContext;
    }
    
    /**
     * The foreground package name is passed through to the CPU notification in the cloud-query
     * callback.
     */
    public void setFgApp(String pkg){
        mCurrentFgApp = pkg;
    }

    /**
     * 分析获取异常进程列表
     */
    private ArrayList<AbnormalCpuApp> calculateAbnormalList() {
        // Takes the second per-process read first, so each AppStats has both ends of its window
        // before usage is computed.
        updateProcessesCpu();
        long[] sysCpu = mCpuTracker.getSystemCpuInfo();
        if (sysCpu == null || mSysCpu == null) {
            return null;
        }
        boolean sysCpuValid = true;
        // If any counter went backwards, for example after a reset, the sample is treated as
        // invalid and an empty list is returned, but the baseline is still replaced below.
        for (int i = 0; i < 7; i++) {
            if (sysCpu[i] < mSysCpu[i]) {
                sysCpuValid = false;
                break;
            }
        }
        ArrayList<AbnormalCpuApp> abnormalList = new ArrayList<AbnormalCpuApp>();
        if (sysCpuValid) {
            // Total ticks are the sum of the seven counters, and running ticks are total minus
            // idle (index 3). For example, a total delta of 1000 with an idle delta of 700 gives
            // (300)/1000 = 0.3.
            long allNow = sysCpu[0] + sysCpu[1] + sysCpu[2] + sysCpu[3] + sysCpu[4] + sysCpu[5] + sysCpu[6];
            long allLast = mSysCpu[0] + mSysCpu[1] + mSysCpu[2] + mSysCpu[3] + mSysCpu[4] + mSysCpu[5] + mSysCpu[6];
            long runNow = allNow - sysCpu[3];
            long runLast = allLast - mSysCpu[3];
            // This is float division, so a zero total delta gives NaN or Infinity instead of
            // throwing.
            mCpuAvg = (float) (runNow - runLast) / (allNow - allLast);
            notifyListeners(mCpuAvg);
            for (AppStats stat : mMonitorProcs) {
                stat.envId = mCurrentEnv.envId;
                // Process share of all CPU time, for example a 150-tick delta over 1000 gives
                // 0.15; a process whose re-read failed keeps cpuTimeNow at 0, so its usage is
                // negative and the range check drops it.
                stat.usage = (float) (stat.cpuTimeNow - stat.cpuTimeLast) / (allNow - allLast);
                // Keeps shares strictly between 1% and 99.5%, and only processes whose lowest seen
                // oom is at least 5 become candidates.
                if(stat.usage > 0.01f &&  stat.usage < 0.995f) {
                    if(stat.oom >= 5) {
                        AbnormalCpuApp abnormalApp = createAbnormalCpuApp(stat);
                        if (abnormalApp != null) {
                            abnormalList.add(abnormalApp);
                        }
                    }
                }
            }
        }
        // Always becomes the baseline for the next step, whether or not the sample was valid.
        mSysCpu = sysCpu;

        return abnormalList;
    }

    /**
     * 获取被监控进程
     */
    private void getMonitorProcesses() {
        // Reads fields from each /proc/<pid>/stat with the tracker's format; indexes 3, 4 and 5
        // are taken as utime, stime and vsize.
        String[] procStatsString = new String[6];
        long[] procStats = new long[6];

        int[] pids = com.alterel.util.Process.getPids("/proc", null);
        for (int pid : pids) {
            if (mPidFilter.contains(pid)) {
                continue;
            }
            String statFile = "/proc/" + pid + "/stat";
            boolean succeed = com.alterel.util.Process.readProcFile(
                    statFile, ProcessCpuTracker.PROCESS_FULL_STATS_FORMAT,
                    procStatsString, procStats, null);
            if (succeed) {
                long utime = procStats[3];
                long stime = procStats[4];
                long vsize = procStats[5];
                // A zero vsize puts the pid on the permanent filter, so later scans skip it
                // without reading it.
                if (0l == vsize) {  // vsize为0，则是非进程
                    mPidFilter.add(pid);
                    continue;
                }
                AppStats stat = new AppStats();
                stat.cpuTimeLast = utime + stime;
                stat.pid = pid;

                // A negative oom value filters the pid for good; values 0 and 1 only skip it this
                // round, and 2 or more adds it with its first CPU time recorded.
                int oom = ProcessOOMInfo.GetProcessOOM(pid);
                if (oom < 0) {
                    mPidFilter.add(pid);
                    continue;
                }
                if (oom >= 2) {
                    mMonitorProcs.add(stat);
                }
            }
        }
    }

    /**
     * 获取被监控进程的cpu数据
     */
    private void updateProcessesCpu() {
        String[] procStatsString = new String[6];
        long[] procStats = new long[6];

        // Updates each snapshotted process in place; a failed read leaves its cpuTimeNow unchanged
        // and its oom at the last kept value.
        for (int i = mMonitorProcs.size() - 1; i >= 0; i--) {
            AppStats stat = mMonitorProcs.get(i);
            int pid = stat.pid;
            String statFile = "/proc/" + pid + "/stat";
            boolean succeed = com.alterel.util.Process.readProcFile(
                    statFile, ProcessCpuTracker.PROCESS_FULL_STATS_FORMAT,
                    procStatsString, procStats, null);
            if (succeed) {
                long utime = procStats[3];
                long stime = procStats[4];
                int oom;
                // From API 19 the oom value is derived from the oom score; older versions read it
                // directly.
                if (Build.VERSION.SDK_INT >= 19) {
                    oom = ProcessOOMInfo.GetProcessOomFromOomScore(pid);
                } else {
                    oom = ProcessOOMInfo.GetProcessOOM(pid);
                }

                // Keeps the minimum, so one read that shows the process as more important is
                // enough to lower its oom for the whole window.
                if (oom < stat.oom) {
                    stat.oom = oom;
                }

                stat.cpuTimeNow = utime + stime;
            }
        }
    }

    /**
     * 获取被监控线程
     * @param stat
     */
    private void getMonitorThread(AppStats stat) {
        String[] procStatsString = new String[6];
        long[] procStats = new long[6];

        // Lists the thread ids and stores each one's absolute utime plus stime; a -1 id or a
        // failed read is marked -1 so updateThreadCpu() can tell it has no baseline.
        String procPath = "/proc/" + stat.pid + "/task";
        stat.tids = com.alterel.util.Process.getPids(procPath, null);
        if(stat.tids == null){
            return;
        }
        stat.tidCpus = new long[stat.tids.length];
        for(int i = 0; i < stat.tids.length; i++){
            if(stat.tids[i] == -1){
                stat.tidCpus[i] = -1;
                continue;
            }
            boolean succeed = com.alterel.util.Process.readProcFile(
                    procPath + "/" + stat.tids[i] + "/stat", ProcessCpuTracker.PROCESS_FULL_STATS_FORMAT,
                    procStatsString, procStats, null);
            if (!succeed) {
                stat.tidCpus[i] = -1;
                continue;
            }
            stat.tidCpus[i] = procStats[3] + procStats[4];
        }
    }

    /**
     * 更新被监控线程
     * @param stat
     */
    private void updateThreadCpu(AppStats stat) {
        // Turns the stored absolute times into deltas using the tid list captured earlier, so
        // threads started since are ignored. For example, 400 then 460 gives 60, and any -1 marker
        // or failed read becomes 0.
        if(stat.tids == null){
            return;
        }
        String[] procStatsString = new String[6];
        long[] procStats = new long[6];

        String procPath = "/proc/" + stat.pid + "/task";
        for(int i = 0; i < stat.tids.length; i++){
            if(stat.tids[i] == -1){
                stat.tidCpus[i] = 0;
                continue;
            }
            boolean succeed = com.alterel.util.Process.readProcFile(
                    procPath + "/" + stat.tids[i] + "/stat", ProcessCpuTracker.PROCESS_FULL_STATS_FORMAT,
                    procStatsString, procStats, null);
            if (!succeed) {
                stat.tidCpus[i] = 0;
                continue;
            }
            if(stat.tidCpus[i] != -1){
                stat.tidCpus[i] = procStats[3] + procStats[4] - stat.tidCpus[i];
            }else{
                stat.tidCpus[i] = 0;
            }
        }
    }

    /**
     * 创建cpu异常应用
     *
     * @param stat
     */
    private AbnormalCpuApp createAbnormalCpuApp(AppStats stat) {
        // Resolves the package and process names from the pid and looks up the app's last open
        // time in the map loaded for this step; it stays 0 when the map or the entry is missing.
        String pkgName = Commons.getPkgNameFromPid(stat.pid);
        long lastOpenTime = 0;
        if(mOpenedMap != null){
            AppInfo app = mOpenedMap.get(pkgName);
            if(app != null){
                lastOpenTime = app.getLastOpenTime();
            }
        }
        String procName = Commons.getProcNameFromPid(stat.pid);

        boolean bCheckSystemApp = checkSystemApp(pkgName);
        // A system app is excluded unless its process is an IO process according to
        // SystemIOProcFilter.
        boolean isFilterSysApp = (bCheckSystemApp && !(mSystemProcFilter.isIOProc(procName)));

        // Any one condition rejects the app: no package, this app itself, a filtered system app,
        // launcher or input method, whitelist, audio playing or a call in progress (which reject
        // every app this round), or an open after the snapshot.
        if (TextUtils.isEmpty(pkgName)
               || pkgName.contains(mContext.getPackageName())
               || isFilterSysApp
               || mLauncherFilter.IsLauncherPkg(pkgName)
               || mInputerFilter.IsInputerPkg(pkgName)
               || isInWhiteList(pkgName)
               || isAudioPlaying()
               || isPhoneCalling()
               || (lastOpenTime > mLastMonitorTime)) {
            return null;
        }

        AbnormalCpuApp item = new AbnormalCpuApp();
        item.pkgName = pkgName;
        // Converts the fraction to a rounded percent, for example 0.234 gives 23.
        item.cpuUsage = Math.round(stat.usage * 100);
        item.oom = stat.oom;
        item.pid = stat.pid;
        item.lastOpenTime = lastOpenTime;
        item.isTotalScreenOff = mIsAllScreenOff;
        item.envId = mCurrentEnv.envId;
        // Marks the system apps that checkSystemApp() accepted; these never receive the direct
        // broadcast below.
        item.isIOApp = bCheckSystemApp;
        PackageManager pm = mContext.getPackageManager();
        // Lookup failures are ignored; version fields are set only when versionName is non-null,
        // and otherwise keep their defaults.
        try {
            PackageInfo pi = pm.getPackageInfo(pkgName, 0);
            if (pi != null) {
                if (pi.versionName != null) {
                    item.pkgVersion = pi.versionName;
                    item.versionCode = pi.versionCode;
                }
            }
        } catch (Exception e) {
        }

        if(!item.isIOApp){
            //only send broadcast to cm
            if (item.cpuUsage > DEFAULT_PID_USAGE_HIGH) {
                sendCMAppBroadcast(mContext, item);
            }
        }

        return item;
    }

    /**
     * True only for a system app whose configured CPU value is not 2, so a value of 2 makes a
     * system app be treated like a user app.
     */
    private boolean checkSystemApp(String pkgName) {
        boolean bCheckSystemApp = PackageUtil.isSystemApp(pkgName);
        if (bCheckSystemApp && (IniManager.getInstance(mContext).getCpuValue(pkgName) != 2)) {
            bCheckSystemApp = true;
        } else {
            bCheckSystemApp = false;
        }
        return bCheckSystemApp;
    }

    /**
     * 是否在白名单
     */
    private boolean isInWhiteList(String pkgName) {
        // A configured CPU value of 1 marks the package as whitelisted; every other value does
        // not.
        boolean isInWhiteList = (IniManager.getInstance(mContext).getCpuValue(pkgName) == 1);
        return isInWhiteList;
    }

    /**
     * 当前是否有播放音乐
     */
    private boolean isAudioPlaying() {
        boolean isMusicPlaying = false;
        // Music playback anywhere on the device counts, so an active player suppresses every
        // candidate in this round.
        AudioManager aum = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        if (aum.isMusicActive()) {
            isMusicPlaying = true;
        }
        return isMusicPlaying;
    }

    /**
     * 是否在通话中
     */
    private boolean isPhoneCalling() {
        boolean isCalling = false;
        // Both ringing and off-hook count as calling, since anything other than idle does.
        TelephonyManager tm = (TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            isCalling = tm.getCallState() != TelephonyManager.CALL_STATE_IDLE;
        }
        return isCalling;
    }

    /**
     * 通知监听有cpu异常应用
     */
    private void notifyAbnormalCpuApp(AbnormalCpuApp abApp) {
        // Same pattern as notifyListeners(): the lock is held across the calls, and a
        // RemoteException from one listener does not stop the rest.
        synchronized (mLockObj) {
            Collection<IProcessCPUEventListener> listeners = mListenerMap.values();
            if (listeners != null) {
                for (IProcessCPUEventListener listen : listeners) {
                    try {
                        listen.onNotifyAbnormalApp(abApp);
                    } catch (RemoteException e) {

                    }
                }
            }
        }
    }

    /**
     * Runs every step of the sampling cycle on the background looper and reads and writes the
     * outer instance's fields directly.
     */
    private class CPUWatcherServiceHandler extends Handler {

        public CPUWatcherServiceHandler(Looper looper, ProcessCPUWatcherImpl watchImpl) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Takes the baseline, then waits one full interval (doubled with the screen off)
            // before the first comparison.
            if (msg.what == MSG_INIT) {
                mSysCpu = mCpuTracker.getSystemCpuInfo();
                sendEmptyMessageDelayed(MSG_UPDATE_ALL, mIntervalTime * mScreenMul);
            } else if (msg.what == MSG_UPDATE_ALL) {
                // Uses the multiplier at the time this step runs; only a screen-on broadcast
                // clears the flag again.
                if (mScreenMul == SCREEN_OFF_MUL) {
                    mIsAllScreenOff = true;
                }
                boolean isValid = true;
                // The cloud value is a percent, so the default 15 becomes 0.15; a value of 100 or
                // more makes the step invalid and disables process scans for that round.
                float cpuHighLimit = CloudCfgDataWrapper.getCloudCfgIntValue(
                        "process_settings", "process_cpu_high", DEFAULT_CPU_USAGE_HIGH) / 100f;
                if(cpuHighLimit >= 1){
                    isValid = false;
                }
                long[] sysCpu = mCpuTracker.getSystemCpuInfo();
                if(sysCpu == null || mSysCpu == null){
                    isValid = false;
                }
                if(isValid){
                    // Counters that went backwards invalidate the step, the same check
                    // calculateAbnormalList() applies.
                    for (int i = 0; i < 7; i++) {
                        if (sysCpu[i] < mSysCpu[i]) {
                            isValid = false;
                            break;
                        }
                    }
                }
                int nextMsg = MSG_UPDATE_ALL;
                // The default when nothing triggers a scan: back to UPDATE_ALL after 600000 ms.
                mIntervalTime = INTERVAL_CPU;
                if(isValid){
                    long allNow= sysCpu[0] + sysCpu[1] + sysCpu[2] + sysCpu[3] + sysCpu[4] + sysCpu[5] + sysCpu[6];
                    long allLast = mSysCpu[0] + mSysCpu[1] + mSysCpu[2] + mSysCpu[3] + mSysCpu[4] + mSysCpu[5] + mSysCpu[6];
                    long runNow = allNow - sysCpu[3];
                    long runLast = allLast - mSysCpu[3];
                    // For example, a running delta of 200 over a total of 1000 gives 0.2.
                    float average = (float)(runNow - runLast) / (allNow - allLast);

                    notifyListeners(average);

                    mLastMonitorTime = System.currentTimeMillis();
                    // Cleared before the snapshot so only processes from this round are measured.
                    mMonitorProcs.clear();

                    // A non-normal environment always scans, whatever the load, with a window of
                    // monitorTime seconds.
                    if (!isNormalEnv()) {
                        getMonitorProcesses();
                        nextMsg = MSG_UPDATE_PIDS;
                        mIntervalTime = mCurrentEnv.monitorTime * 1000;
                    } else if (average >= cpuHighLimit) {
                        getMonitorProcesses();
                        nextMsg = MSG_UPDATE_PIDS;
                        mIntervalTime = INTERVAL_APP;
                    }

                    mCpuAvg = average;
                }

                // Replaced even when the step was invalid, so the next comparison starts from this
                // sample.
                mSysCpu = sysCpu;

                long mul = mScreenMul;
                // Environment windows are not stretched by the screen-off multiplier; normal
                // windows are.
                if(!isNormalEnv()){
                    mul = 1;
                }
                sendEmptyMessageDelayed(nextMsg, mIntervalTime * mul);
            } else if (msg.what == MSG_UPDATE_PIDS) {
                // Opened-app times let createAbnormalCpuApp() drop apps the user opened during the
                // window.
                mOpenedMap = mDetectAppDao.getAllOpenedAppInfo();
                ArrayList<AbnormalCpuApp> abnormalList = calculateAbnormalList();
                boolean needMonitorTid = false;
                // Environment rounds only count toward the daily limit and never trigger thread
                // monitoring; normal rounds let reportData() decide.
                if (!isNormalEnv()) {
                    reportEnvData();
                } else {
                    needMonitorTid = reportData();
                }
                int message = MSG_UPDATE_ALL;
                mIntervalTime = INTERVAL_CPU;
                if(needMonitorTid){
                    message = MSG_UPDATE_TIDS;
                    mIntervalTime = INTERVAL_THREAD;
                    // Takes the first thread read only for flagged processes and keeps
                    // mMonitorProcs for MSG_UPDATE_TIDS.
                    for(AppStats stat : mMonitorProcs) {
                        if(stat.needFindTid){
                            getMonitorThread(stat);
                        }
                    }
                } else {
                    // Without thread monitoring, the process list is no longer needed and is
                    // cleared here.
                    mMonitorProcs.clear();
                }
                if (mOpenedMap != null) {
                    mOpenedMap.clear();
                    mOpenedMap = null;
                }
                int pidHighLimit;
                int pidAvgLimit;
                // The labeled block lets break skip the cloud query when the per-process high
                // limit is 100 or more, so no app can be flagged.
                query: if (abnormalList != null && abnormalList.size() > 0) {
                    pidHighLimit = CloudCfgDataWrapper.getCloudCfgIntValue(
                            "process_settings", "process_pid_high", DEFAULT_PID_USAGE_HIGH);
                    pidAvgLimit = CloudCfgDataWrapper.getCloudCfgIntValue(
                            "process_settings", "process_pid_avg", DEFAULT_PID_USAGE_AVG);
                    if(pidHighLimit >= 100){
                        break query;
                    }
                    // A new query object is created and initialized for each round; its
                    // unInitialize() is posted once the results are complete.
                    final IKAppCPUCloudQuery cloudQuery = KCleanCloudFactroy.createAppCPUCloudQuery();
                    cloudQuery.initialize();
                    ArrayList<IKAppCPUCloudQuery.AppCPUQueryParam> pkgList =
                            new ArrayList<IKAppCPUCloudQuery.AppCPUQueryParam>();
                    for (AbnormalCpuApp abApp : abnormalList) {
                        IKAppCPUCloudQuery.AppCPUQueryParam param =
                                new IKAppCPUCloudQuery.AppCPUQueryParam(
                                        abApp.pkgName, abApp.versionCode, (byte)abApp.envId);
                        pkgList.add(param);
                    }
                    final ArrayList<IKAppCPUCloudQuery.AppCPUQueryData> queryResults =
                            new ArrayList<IKAppCPUCloudQuery.AppCPUQueryData>();
                    // Results may arrive in several batches; they are collected until
                    // queryComplete, and only then is abnormalList filtered.
                    cloudQuery.queryAppCPUInfoAsync(pkgList,
                            new IKAppCPUCloudQuery.IAppCPUQueryCallback() {
                                @Override
                                public void onGetQueryId(int queryId) {
                                }
                                @Override
                                public boolean checkStop() {
                                    return false;
                                }
                                @Override
                                public void onGetQueryResult(int queryId, Collection<IKAppCPUCloudQuery.AppCPUQueryData> results, boolean queryComplete) {
                                    queryResults.addAll(results);
                                    if (!queryComplete) {
                                        return;
                                    }
                                    final ArrayList<IKAppCPUCloudQuery.AppCPUQueryData> dataList =
                                            new ArrayList<IKAppCPUCloudQuery.AppCPUQueryData>(queryResults);
                                    // Walks backwards so remove(i) does not shift entries still to
                                    // be visited; an app with no matching result keeps bNeedRemove
                                    // true and is dropped.
                                    for (int i = abnormalList.size() - 1; i >= 0 ; i --) {
                                        final AbnormalCpuApp abApp = abnormalList.get(i);
                                        boolean bNeedRemove = true;
                                        for (IKAppCPUCloudQuery.AppCPUQueryData data : dataList) {
                                            if (abApp.pkgName.equals(data.mQueryParam.getPkgName())) {
                                                // With cloud data (status 1) the comparisons are
                                                // strict. Otherwise the local limits apply
                                                // inclusively: with defaults 20 and 10, 25 is high
                                                // priority, 15 is normal, and 8 is removed.
                                                if (data.mResult.mQueryStatus == 1) {
                                                    abApp.avgCpu = data.mResult.mAvgCPUUsage;
                                                    abApp.maxCpu = data.mResult.mMaxCPUUsage;
                                                    abApp.isCloud = true;
                                                    if (abApp.cpuUsage > data.mResult.mMaxCPUUsage) {
                                                        abApp.isHighPriority = true;
                                                        bNeedRemove = false;
                                                    } else if (abApp.cpuUsage > data.mResult.mAvgCPUUsage) {
                                                        abApp.isHighPriority = false;
                                                        bNeedRemove = false;
                                                    }
                                                } else {
                                                    abApp.avgCpu = pidAvgLimit;
                                                    abApp.maxCpu = pidHighLimit;
                                                    abApp.isCloud = false;
                                                    if (abApp.cpuUsage >= pidHighLimit) {
                                                        abApp.isHighPriority = true;
                                                        bNeedRemove = false;
                                                    } else if (abApp.cpuUsage >= pidAvgLimit) {
                                                        abApp.isHighPriority = false;
                                                        bNeedRemove = false;
                                                    }
                                                }
                                                // Stops at the first result matching the package, so
                                                // duplicate results for one package are ignored.
                                                break;
                                            }
                                        }
                                        if(bNeedRemove){
                                            abnormalList.remove(i);
                                        }
                                    }

                                    // Every app still in the list reaches each registered listener
                                    // before the managers below run.
                                    for (AbnormalCpuApp abApp : abnormalList) {
                                        notifyAbnormalCpuApp(abApp);
                                    }

                                    // In low-battery detection mode, the existing abnormal
                                    // notification is cancelled and the list goes to the
                                    // low-battery manager; otherwise the scene dialog and
                                    // notification path runs.
                                    if (LowBatteryModeManager.isDetectCpuAbnormal()) {
                                        AbnormalNotificationManager.NotifyUtils.cancelAbnormalNotification();
                                        LowBatteryModeManager.getInstance(MoSecurityApplication.getInstance()).handData(3, abnormalList);
                                    } else {
                                        ArrayList<String> pkgLists = CpuAbnormalSceneData.getInstance().getUseCpuLongTimeData();
                                        PowerSaverSceneDialogManager sceneDialogManager = new PowerSaverSceneDialogManager(2);
                                        boolean isScreenOn = ServiceConfigManager.getInstanse(MoSecurityApplication.getInstance()).isScreenUnlock();
                                        // The dialog opens only when the dialog manager allows it
                                        // for the current lock state and long-running CPU data is
                                        // non-empty.
                                        if(sceneDialogManager.canShowDialog(isScreenOn) && (pkgLists != null) && (!pkgLists.isEmpty())){
                                            Log.e("long_cpu", "start show cpu abnormal scene dialog");
                                            PowerSceneDialogActivity.startPowerSceneDialogActivity(
                                                    MoSecurityApplication.getInstance(),
                                                    1, pkgLists);
                                        }
                                        BatteryInfocClient.getIns().setAbnormalLevel((byte) 1);
                                        AbnormalNotificationManager.getIns().notifyCPU(mContext, abnormalList, mCpuAvg, mCurrentFgApp);
                                    }
                                    if(queryComplete) {
                                        // Posted so the query is uninitialized on the handler
                                        // thread after this callback has returned.
                                        post(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (cloudQuery != null) {
                                                    cloudQuery.unInitialize();
                                                }
                                            }
                                        });
                                    }
                                }
                            });
                }
                // After a non-normal round, the time is stored that updateCurrentEnv() uses for
                // its five-minute gate.
                long curTime = System.currentTimeMillis();
                if (!isNormalEnv()) {
                    ServiceConfigManager.getInstanse(mContext).setCpuEventMonitorTime(curTime);
                }
                // An environment lasts one round; the next UPDATE_ALL runs as normal unless
                // updateCurrentEnv() is called again.
                mCurrentEnv = mNormalEnv;
                // Schedules either the thread pass (60000 ms) or the next UPDATE_ALL (600000 ms),
                // both scaled by the screen multiplier.
                sendEmptyMessageDelayed(message, mIntervalTime * mScreenMul);

            } else if(msg.what == MSG_UPDATE_TIDS) {
                //get threads cpu usage
                int sysCpu = (int)(mCpuAvg * 100 + 0.5F);
                // The system average is rounded to a percent before this loop, for example 0.347
                // gives 35, and only processes flagged by reportData() are measured.
                for (AppStats stat : mMonitorProcs) {
                    if(stat.needFindTid){
                        updateThreadCpu(stat);
                        dumpCallStack(stat, sysCpu);
                    }
                }
                // Clears the processes and returns to the normal interval, closing the cycle.
                mMonitorProcs.clear();
                mIntervalTime = INTERVAL_CPU;
                sendEmptyMessageDelayed(MSG_UPDATE_ALL, mIntervalTime * mScreenMul);
            }
        }
    }

    /**
     * 查找cpu占用最高的线程
     */
    private void dumpCallStack(AppStats stat, int sysCpu) {
        // Scans the per-thread deltas for the largest positive one; ties keep the earlier thread,
        // and if all are zero tid stays -1.
        if(stat.tidCpus == null || stat.tids == null){
            return;
        }

        long highestTidCpu = 0;
        int tid = -1;
        for(int i = 0; i < stat.tidCpus.length; i++) {
            if(stat.tidCpus[i] > highestTidCpu){
                highestTidCpu = stat.tidCpus[i];
                tid = stat.tids[i];
            }
        }
    }

    /**
     * Sends the abnormal cpu broadcast to the app itself,
     * only for packages of the listed families.
     */
    private static void sendCMAppBroadcast(Context context, AbnormalCpuApp abApp){
         // Only package names containing one of the four listed substrings receive the intent, and
         // setPackage() delivers it to that package alone, carrying its pid and CPU percent.
         if((abApp.pkgName.contains("alterel"))
                 || (abApp.pkgName.contains("drarivik"))
                 || (abApp.pkgName.contains("ksmobile"))
                 || (abApp.pkgName.contains("roidapp"))){
             Intent intent=new Intent();
             intent.setAction("com.alterel.action.ABNORMALCPU_APP");
             intent.putExtra("package",abApp.pkgName);
             intent.putExtra("pid",abApp.pid);
             intent.putExtra("cpuusage",abApp.cpuUsage);
             intent.setPackage(abApp.pkgName);
             context.sendBroadcast(intent);
         }
     }

    /**
     * 上报进程事例
     * @return 是否需要监控线程
     */
    private boolean reportData() {
        //上报周期为6小时
        long lastReportServiceTime = ServiceConfigManager.getInstanse(mContext).getLastReportAppCpuTime();
        long curTime = System.currentTimeMillis();
        // A stored time of 0 only stamps the time. The stamp is rewritten when the list is
        // cleared, so the gap measured is since the last clear.
        if (lastReportServiceTime != 0 && (curTime - lastReportServiceTime > REPORT_TOTAL_INTERVAL)) {
            // Each app gets one line of the form pn=...&issuetimes=...&fixtimes=...; the builder
            // is reset per app, so it holds one app's line at a time.
            StringBuilder reportLine = new StringBuilder();
            for (ReportApp reportApp : mReportedList) {
                reportLine.setLength(0);
                reportLine.append("pn=" + reportApp.pkgName)
                    .append("&issuetimes=" + reportApp.abnormalCount)
                    .append("&fixtimes=" + reportApp.fixCount);
            }
            // Clearing the list restarts every package's detection count, so the limit of six
            // applies per window.
            mReportedList.clear();
            ServiceConfigManager.getInstanse(mContext).setLastReportAppCpuTime(curTime);
        } else if (lastReportServiceTime == 0) {
            ServiceConfigManager.getInstanse(mContext).setLastReportAppCpuTime(curTime);
        }

        PackageManager pm = mContext.getPackageManager();
        // Percent rounding adds 0.5 before truncating, for example 0.346 gives 35.
        int avgPercent = (int)(mCpuAvg * 100 + 0.5F);
        boolean needMonitorTid = false;
        for(AppStats stat : mMonitorProcs) {
            int pkgCpu = (int)(stat.usage * 100 + 0.5F);
            // Strictly above 20 after rounding, so a 0.204 share (20) is not reported.
            if (pkgCpu > DEFAULT_PID_USAGE_HIGH) {
                // The running-process list is fetched once per high-usage process; the last entry
                // with a matching pid wins, taking the first package of its package list.
                List<RunningAppProcessInfo> apps = ProcessUtils.getRunningAppProcesses();
                if (apps != null) {
                    for (RunningAppProcessInfo app : apps) {
                        if (app.pid == stat.pid) {
                            stat.procName = app.processName;
                            if (app.pkgList != null) {
                                stat.pkgName = app.pkgList[0];
                            }
                        }
                    }
                }
                // Processes with no resolved package are neither counted nor considered for thread
                // monitoring.
                if (!TextUtils.isEmpty(stat.pkgName)) {
                    boolean needReport = true;
                    ReportApp reportApp = new ReportApp(stat.pkgName);
                    // New packages start at 1, and later detections increment the count; the
                    // seventh detection in a window makes it 7, which is above 6, so that and
                    // later detections are skipped.
                    int index = mReportedList.indexOf(reportApp);
                    if (index != -1) {
                        reportApp = mReportedList.get(index);
                        reportApp.abnormalCount++;
                        if (reportApp.abnormalCount > 6) {
                            needReport = false;
                        }
                    } else {
                        mReportedList.add(reportApp);
                    }
                    if(needReport){
                        // The app type is 1 for a system app, plus 2 for a launcher, input method
                        // or whitelisted package, giving a range of 0 to 3.
                        int appType = 0;
                        if(PackageUtil.isSystemApp(stat.pkgName)){
                            appType = 1;
                        }
                        if (mLauncherFilter.IsLauncherPkg(stat.pkgName) || mInputerFilter.IsInputerPkg(stat.pkgName)
                                || isInWhiteList(stat.pkgName)) {
                            appType += 2;
                        }

                        stat.pkgVerName = "";
                        try {
                            // Version fields are filled only when versionCode is non-zero, and
                            // otherwise keep an empty name; lookup errors are ignored.
                            PackageInfo pi = pm.getPackageInfo(stat.pkgName, 0);
                            if (pi != null) {
                                if (pi.versionCode != 0) {
                                    stat.pkgVerName = pi.versionName;
                                    stat.verCode = pi.versionCode;
                                }
                            }
                        } catch (Exception e) {
                        }

                        // Thread monitoring is enabled for this app's own package, or for any
                        // process with oom of at least 5 when root is available.
                        if (MoSecurityApplication.getInstance().getPackageName().equals(stat.pkgName)
                                || (SuExec.getInstance().checkRoot() && (stat.oom >= 5))) {
                            stat.needFindTid = true;
                            needMonitorTid = true;
                        }
                    }
                }
            }
        }
        return needMonitorTid;
    }

    /**
     * Counts environment rounds per day and, while under the limit, resolves package details for
     * qualifying processes.
     */
    private void reportEnvData() {
        //上报计数每24小时重置
        long lastReportServiceTime = ServiceConfigManager.getInstanse(mContext).getLastReportEnvCpuTime();
        long curTime = System.currentTimeMillis();
        // The daily counter resets once more than 24 hours have passed since the last reset. A
        // stored time of 0 only stamps the time.
        if (lastReportServiceTime != 0 && (curTime - lastReportServiceTime > REPORT_ENV_INTERVAL)) {
            ServiceConfigManager.getInstanse(mContext).setEnvReportAppCpuCount(0);
            ServiceConfigManager.getInstanse(mContext).setLastReportEnvCpuTime(curTime);
        } else if (lastReportServiceTime == 0) {
            ServiceConfigManager.getInstanse(mContext).setLastReportEnvCpuTime(curTime);
        }

        int reportCount = ServiceConfigManager.getInstanse(mContext).getEnvReportAppCpuCount();
        // At most six environment rounds are processed per 24-hour period, because the count is
        // compared before it is incremented.
        if (reportCount < 6) {
            ServiceConfigManager.getInstanse(mContext).setEnvReportAppCpuCount(reportCount + 1);
            PackageManager pm = mContext.getPackageManager();
            int avgPercent = (int)(mCpuAvg * 100 + 0.5F);
            for(AppStats stat : mMonitorProcs) {
                int pkgCpu = (int)(stat.usage * 100 + 0.5F);
                // A process qualifies at oom 5 or more with at least 1 percent after rounding, for
                // example 0.005 gives 1.
                if (stat.oom >= 5 && pkgCpu >= 1) {
                    String pkgName = null;
                    String processName = null;
                    List<RunningAppProcessInfo> apps = ProcessUtils.getRunningAppProcesses();
                    if (apps != null) {
                        for (RunningAppProcessInfo app : apps) {
                            if (app.pid == stat.pid) {
                                processName = app.processName;
                                if (app.pkgList != null) {
                                    pkgName = app.pkgList[0];
                                }
                            }
                        }
                    }
                    // Unresolved packages and this app's own packages are skipped, matched by
                    // substring.
                    if (!TextUtils.isEmpty(pkgName) && !pkgName.contains(mContext.getPackageName())) {
                        int appType = 0;
                        if (PackageUtil.isSystemApp(pkgName)) {
                            appType = 1;
                        }
                        if (mLauncherFilter.IsLauncherPkg(pkgName) || mInputerFilter.IsInputerPkg(pkgName)
                                || isInWhiteList(pkgName)) {
                            appType += 2;
                        }

                        try {
                            PackageInfo pi = pm.getPackageInfo(pkgName, 0);
                            if (pi != null) {
                                if (pi.versionCode != 0) {
                                    String versionName = pi.versionName;
                                    int verCode = pi.versionCode;
                                }
                            }
                        } catch (Exception e) {
                        }
                    }
                }
            }
        }
    }

    /**
     * Updates only the static multiplier and the all-screen-off flag; delays already scheduled
     * keep their length, and the change applies from the next scheduling.
     */
    BroadcastReceiver mScreenChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A null intent or empty action is ignored, so the multiplier keeps its previous
            // value.
            String action = intent == null ? null : intent.getAction();
            if (TextUtils.isEmpty(action)) {
                return;
            }

            if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                mScreenMul = SCREEN_OFF_MUL;
            } else if (Intent.ACTION_SCREEN_ON.equals(action)) {
                mScreenMul = SCREEN_ON_MUL;
                mIsAllScreenOff = false;
            }
        }
    };
}
