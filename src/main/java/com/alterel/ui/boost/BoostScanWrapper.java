/*
 * Runs three device checks for a boost screen, memory, CPU and lagging, and reports each one to a
 * ScanCallback: start, then finish with a result object, then finishAll once startScan's three
 * completions have been counted. Memory goes through a BoostScanEngine process task, CPU through a
 * CpuCheckUtils callback, and lagging reads abnormal-detection data inline. Each scan whose result
 * counts as normal or problem registers its SCAN_TYPE on the shared BoostCleanWrapper, which
 * startClean then drives. The scans share outer state: the completion counter and mIsScanState,
 * and mHasMemoryToClean, which the memory scan sets and the CPU callback reads. Process data is
 * also posted to a background thread as report rows.
 */
package com.alterel.ui.boost;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.alterel.acc.client.AccClientUtils;
import com.alterel.acc.ui.AppStandbyTimeHelper;
import com.alterel.autostarts.core.FreqStartApp;
import com.alterel.boost.boostengine.process.ProcessResult;
import com.alterel.boost.boostengine.process.ProcessScanSetting;
import com.alterel.boost.boostengine.scan.BoostScanEngine;
import com.alterel.boost.boostengine.scan.BoostScanSetting;
import com.alterel.boost.boostengine.scan.BoostScanTask;
import com.alterel.boost.processreport.ProcessReportWrapper;
import com.alterel.common.Commons;
import com.alterel.configmanager.ServiceConfigManager;
import com.alterel.dao.DetectAppOpenClient;
import com.alterel.func.process.CpuAbnormalTotalModel;
import com.alterel.func.process.MemoryLastCleanHelper;
import com.alterel.func.process.ProcessInfoHelper;
import com.alterel.func.process.ProcessModel;
import com.alterel.kinfoc.KInfocClientAssist;
import com.alterel.model.AppInfo;
import com.alterel.process.abnormaldetection.AbnormalDetectionDataManager;
import com.alterel.process.abnormaldetection.AbnormalDetectionUtils;
import com.alterel.ui.process.CpuCheckUtils;
import com.alterel.ui.process.CpuUiUtils;
import com.alterel.util.PackageUtil;
import com.alterel.watcher.BackgroundThread;
import com.ixvatra.security.MoSecurityApplication;
import com.ixvatra.security.malware.SuExec;
import com.ixvatra.security.util.ColorGradual;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BoostScanWrapper {
    /**
     * Callback contract for the scans. start fires before a scan runs, finish delivers that scan's
     * result object, and finishAll fires only after the counter in callbackIfFinishAll reaches
     * SCAN_COUNT.
     */
    public static interface ScanCallback {
        void start(SCAN_TYPE type);

        void quickShow(SCAN_TYPE type, ScanResult result);

        void finish(SCAN_TYPE type, ScanResult result);

        void finishAll();
    }
    /**
     * Tags each callback and each entry added to the clean engine's need-clean set.
     */
    public static enum SCAN_TYPE {
        UNKNOWN, LAGGING, MEMORY, CPU, GAME
    }
    /**
     * Base for the per-scan results. isProblem and isNormal are what the scans use to decide
     * whether a type is added to the clean engine's need-clean set.
     */
    public static abstract class ScanResult {
        public int mLevel; // 结果条目的背景级别

        abstract void clear();

        public abstract boolean isProblem();
        public abstract boolean isNormal();
    }

    // 卡顿扫描的结果
    public static class ScanResultLagging extends ScanResult {
        public int mLaggingAutoStartCount = 0;
        public List<FreqStartApp> mLaggingAutoStartList;
        public int mLaggingCPUCount;
        public List<CpuAbnormalTotalModel> mLaggingCpuList;
        public boolean mRefresh;

        /**
         * When auto-start entries exist, only the root state decides. For example, a count of 2 on
         * an unrooted device gives false even if the CPU count is 5. With no auto-start entries,
         * any abnormal CPU count makes it a problem.
         */
        public boolean isProblem() {
            return mLaggingAutoStartCount > 0 ? isAutoStartProblem() : isCPUProblem();
        }

        public boolean isAutoStartProblem() {
            // Reads the outer static mIsRoot, which startScan and rescanLagging refresh before
            // scanning.
            return mIsRoot && mLaggingAutoStartCount > 0;
        }

        public boolean hasAutoStartCheck() {
            return mLaggingAutoStartCount > 0;
        }

        public boolean isCPUProblem() {
            return mLaggingCPUCount > 0;
        }

        @Override
        public boolean isNormal() {
            // Lagging never reports normal, so only isProblem can register LAGGING for cleaning.
            return false;
        }

        /**
         * Resets the counts and the refresh flag but keeps the lists and mLevel; scanLagging
         * overwrites all of them right after calling this.
         */
        void clear() {
            mLaggingAutoStartCount = 0;
            mLaggingCPUCount = 0;
            mRefresh = false;
        }
    }

    // 内存扫描的结果
    public static class ScanResultMemeory extends ScanResult {
        public int mMemoryPercent;
        public long mMemoryToCleanSize;
        public boolean mHasMemoryToClean;

        public boolean mIsMemoryInCache;
        public boolean mIsScanFinish;
        public List<ProcessModel> mMemoryList;
        boolean mRefresh;

        @Override
        public boolean isProblem() {
            // True only when there is memory to clean and the level is yellow or red.
            return mHasMemoryToClean && (mLevel == ColorGradual.BG_LEVEL_ABNORMAL_YELLOW
                    || mLevel == ColorGradual.BG_LEVEL_EXTREME_ABNORMAL_RED);
        }
        @Override
        public boolean isNormal() {
            // True only when there is memory to clean and the level is blue. So normal and problem
            // together cover every level this check accepts when something is cleanable.
            return mHasMemoryToClean && (mLevel == ColorGradual.BG_LEVEL_PERFECT_BLUE);
        }
        @Override
        void clear() {
            mMemoryPercent = 0;
            mMemoryToCleanSize = 0;
            mHasMemoryToClean = false;
            mIsMemoryInCache = false;
            mIsScanFinish = false;
            if (mMemoryList != null) {
                mMemoryList.clear();
                mMemoryList = null;
            }
            mRefresh = false;
        }
    }

    // CPU扫描的结果
    public static class ScanResultCPU extends ScanResult {
        public boolean mHasCpuCheckOut;
        public boolean mIsRunningCheckOut;
        public boolean mIsTempAbnormal;
        private int mCooledCpuTemp;
        public int mCpuType;
        public List<CpuCheckUtils.CpuData> mCpuList;
        public int mCpuTemp;
        boolean mRefresh;

        @Override
        public boolean isProblem() {
            // Based only on the background level. The level comes from
            // BoostUiUtils.getCpuIconBgLevel in scanCpu.
            return mLevel == ColorGradual.BG_LEVEL_ABNORMAL_YELLOW
                    || mLevel == ColorGradual.BG_LEVEL_EXTREME_ABNORMAL_RED;
        }

        @Override
        public boolean isNormal() {
            // Blue level alone is not enough; CpuUiUtils must also report a checkout for the
            // analysed CPU result type.
            return mLevel == ColorGradual.BG_LEVEL_PERFECT_BLUE && CpuUiUtils.isHasCpuCheckout(mCpuType);
        }

        /**
         * Leaves mLevel untouched, so the level only changes when scanCpu assigns a new one.
         */
        void clear() {
            this.mCpuTemp = 0;
            this.mIsTempAbnormal = false;
            this.mHasCpuCheckOut = false;
            this.mIsRunningCheckOut = false;
            this.mCpuType = 0;
            if (mCpuList != null) {
                mCpuList.clear();
                mCpuList = null;
            }
            this.mRefresh = false;
        }

    }

    /**
     * Number of scans startScan launches; callbackIfFinishAll compares the completion counter
     * against it.
     */
    private static final int SCAN_COUNT = 3;

    private BoostCleanWrapper.BoostCleanCallback mCleanCallback;
    private ScanCallback mCallback = null;
    private Context mContext = null;

    /**
     * Set by filterRunningApps after each memory scan. Read when the memory result is built and by
     * the CPU callback on a non-refresh scan.
     */
    private boolean mHasMemoryToClean = false;
    private long mMemoryToCleanSize = 0l;
    boolean mProcessDataInScanCache = false;
    private boolean mIsProcessDataManagerCache = false;
    /**
     * Last type from CpuUiUtils.analyzeCpuTemp; it drives the CPU result's checkout flag and icon
     * level.
     */
    private int mCpuResultType = 0;
    /**
     * CPU temperature rounded to the nearest whole degree in scanCpu.
     */
    private int mCpuTemp = 0;

    // cpu顺带检查出来的running的应用
    private boolean mHasRunningCheckOut = false;
    /**
     * Gates the Log output in the memory and CPU callbacks.
     */
    private boolean mIsDebug = true;

    /**
     * True during a full scan, and initially. While true, each finishing scan bumps the counter.
     * After finishAll clears it, rescans no longer count toward another finishAll.
     */
    private boolean mIsScanState = true;
    /**
     * Completions counted toward SCAN_COUNT; startScan and callbackIfFinishAll reset it to 0.
     */
    private int mFinishScanCount = 0;
    /**
     * Prevents a second CPU check from starting while one is pending; the CPU callback clears it.
     */
    private boolean mIsCpuScanning;

    /**
     * Static so the nested ScanResultLagging can read it without an outer instance; every wrapper
     * instance shares it.
     */
    private static boolean mIsRoot = false;

    /**
     * Each result is created lazily by its getter or by its scan, and destroy sets all of them
     * back to null.
     */
    private ScanResultLagging mScanResultLagging = null;
    private ScanResultMemeory mScanResultMemeory = null;
    private ScanResultCPU mScanResultCPU = null;

    /**
     * Created with a back-reference to this wrapper; scans add need-clean types to it and
     * startClean runs it.
     */
    private BoostCleanWrapper mCleanEngine;
    private BoostEngineSetting mSetting = null;

    public BoostScanWrapper(Context context, boolean flag) {
        mContext = context;
        // The clean wrapper exists from construction, so scans can register types on it at once.
        mCleanEngine = new BoostCleanWrapper(this, mContext);
    }

    public void setCallback(ScanCallback cb) {
        mCallback = cb;
    }

    public void setCleanCallback(BoostCleanWrapper.BoostCleanCallback cb) {
        mCleanCallback = cb;
        // Also forwarded to the clean engine, which reports cleaning progress through it.
        mCleanEngine.setBoostCleanCallback(mCleanCallback);
    }

    public void setBoostSetting(BoostEngineSetting setting) {
        // Only stored here; it is pushed into the clean engine when startClean runs.
        mSetting = setting;
    }

    /**
     * Recreates the clean engine if it is missing, again with this wrapper as its owner.
     */
    public BoostCleanWrapper getCleanEngine() {
        if (mCleanEngine == null) {
            mCleanEngine = new BoostCleanWrapper(this, mContext);
        }
        return mCleanEngine;
    }

    /**
     * Returns the live object the scans mutate. It creates an empty one if no scan has run yet or
     * destroy has cleared it.
     */
    public ScanResultLagging getLaggingResult() {
        if (mScanResultLagging == null) {
            mScanResultLagging = new ScanResultLagging();
        }
        return mScanResultLagging;
    }

    /**
     * The memory scan replaces this object with a fresh one on each completion when a callback is
     * set, so callers should fetch it again after finish.
     */
    public ScanResultMemeory getMemoryResult() {
        if (mScanResultMemeory == null) {
            mScanResultMemeory = new ScanResultMemeory();
        }
        return mScanResultMemeory;
    }

    public ScanResultCPU getCpuResult() {
        if (mScanResultCPU == null) {
            mScanResultCPU = new ScanResultCPU();
        }
        return mScanResultCPU;
    }

    /**
     * Root state is read first so the lagging check sees it. The counter and scan state are reset
     * so the three completions add up to one finishAll. Old need-clean types are cleared so only
     * this run's findings are cleaned. Memory and CPU may finish later through their callbacks,
     * while lagging completes inside this call. Returns 3 so the caller knows how many finish
     * calls to expect.
     */
    public int startScan() {
        mIsRoot = SuExec.getInstance().checkRoot();
        mFinishScanCount = 0;
        mIsScanState = true;
        if (mCleanEngine != null) {
            mCleanEngine.clearNeedCleanType();
        }
        this.scanMemory(false);
        this.scanCpu(false);
        this.scanLagging(false);
        return SCAN_COUNT;
    }

    /**
     * Returns 0 when no clean engine exists; otherwise it returns whatever count startCleanAll
     * reports.
     */
    public int startClean() {
        int totalCount = 0;
        if (mCleanEngine != null) {
            mCleanEngine.setBoostSetting(mSetting);
            totalCount = mCleanEngine.startCleanAll();
        }
        return totalCount;
    }

    /**
     * Example: the lagging, memory and CPU completions raise the counter 1, 2, 3, and at 3
     * finishAll fires. Resetting to 0 and leaving scan state then keeps rescans from counting.
     * With no callback set, neither the counter nor the state is reset.
     */
    private void callbackIfFinishAll() {
        // All scanning task are finished
        if (mFinishScanCount == SCAN_COUNT) {
            if (mCallback != null) {
                mCallback.finishAll();
                mFinishScanCount = 0;
                mIsScanState = false;
            }
        }
    }

    public void destroy() {
        destroy(false);
    }

    /**
     * Passing true records the exit on MemoryLastCleanHelper before the clean engine is torn down.
     * Nulling the results makes the getters hand out fresh empty ones afterwards.
     */
    public void destroy(boolean cm_exit) {
        if (cm_exit) {
            MemoryLastCleanHelper.getInst().setCmExit(true);
        }
        if (mCleanEngine != null) {
            mCleanEngine.destory();
        }

        mScanResultLagging = null;
        mScanResultMemeory = null;
        mScanResultCPU = null;
    }

    /**
     * Runs inline. It fills the lagging result from abnormal-detection data, reports it, and
     * registers LAGGING for cleaning when it is a problem. It counts toward finishAll only while
     * mIsScanState is true.
     */
    private void scanLagging(boolean refresh) {
        if (mCallback != null) {
            mCallback.start(SCAN_TYPE.LAGGING);
        }
        if (mScanResultLagging != null) {
            mScanResultLagging.clear();
        } else {
            mScanResultLagging = new ScanResultLagging();
        }
        // Two counts and two lists come from the detection layer. isProblem uses only the counts.
        this.mScanResultLagging.mLaggingAutoStartCount = AbnormalDetectionUtils.BoostMainInterface
                .getAbnormalFreqstartCount(mContext);
        this.mScanResultLagging.mLaggingAutoStartList = AbnormalDetectionDataManager.getInstance()
                .getFreqstartList(false);
        this.mScanResultLagging.mLaggingCPUCount = AbnormalDetectionUtils.BoostMainInterface.getAbnormalCPUCount(mContext);
        this.mScanResultLagging.mLaggingCpuList = AbnormalDetectionUtils.BoostMainInterface
                .getAbnormalCPUList();
        mScanResultLagging.mRefresh = refresh;

        // The level is always red for lagging, whatever the counts; the callback gets it as-is.
        mScanResultLagging.mLevel = ColorGradual.BG_LEVEL_EXTREME_ABNORMAL_RED;
        if (mCallback != null) {
            mCallback.finish(SCAN_TYPE.LAGGING, mScanResultLagging);
        }
        // Runs after finish, so the callback sees the result before LAGGING joins the need-clean
        // set.
        if (mScanResultLagging.isProblem()) {
            mCleanEngine.addNeedCleanType(SCAN_TYPE.LAGGING);
        }

        if (mIsScanState) {
            mFinishScanCount++;
            callbackIfFinishAll();
        }
    }

    /**
     * The stored result is cleared before the engine starts, so a reader during the scan sees
     * mIsScanFinish false and no list.
     */
    private void scanMemory(final boolean refresh) {
        if (mCallback != null) {
            mCallback.start(SCAN_TYPE.MEMORY);
        }
        if (mScanResultMemeory != null) {
            mScanResultMemeory.clear();
        } else {
            mScanResultMemeory = new ScanResultMemeory();
        }
        startScanEngine(refresh);
    }
    /**
     * Starts a process report, records the scan start time in AppStandbyTimeHelper, and runs a
     * BoostScanEngine with one process task, type 1. The start time is captured in a final local
     * so both callbacks can compute elapsed time and report timestamps.
     */
    private void startScanEngine(final boolean refresh) {

        ProcessReportWrapper processReportWrapper = new ProcessReportWrapper();
        processReportWrapper.asyncReport();

        BoostScanSetting scanSetting = new BoostScanSetting();
        final long lStartScanTimeMS = System.currentTimeMillis();
        AppStandbyTimeHelper.getInstance().updateStartScanTime(lStartScanTimeMS);

        // 进程扫描任务
        scanSetting.taskType = 1;
        // The process task uses the data manager and has a cloud-check callback attached.
        final ProcessScanSetting procScanSettings = new ProcessScanSetting();
        procScanSettings.isUseDataManager = true;
        // Of these callbacks only onScanFinish acts, posting one cloud-check report row per
        // process.
        procScanSettings.miCloudScanCallBack = new BoostScanTask.IScanTaskCallback() {

            @Override
            public void onScanStart() {
            }

            @Override
            public void onScanProgress(Object progress) {
            }

            @Override
            public void onScanPreFinish(Object result) {
            }

            @Override
            public void onScanFinish(Object result) {
                // The instanceof test also rejects null, so non-process results are ignored.
                if (null != result && result instanceof ProcessResult) {
                    ProcessResult procResult = (ProcessResult)result;
                    List<ProcessModel> procModelList = procResult.getData();
                    asyncReportCloudCheckProcessModel(procModelList, lStartScanTimeMS);
                }
            }
        };

        // Registered under key 1 to match taskType, which is how the engine pairs the task with
        // its settings.
        scanSetting.mSettings.put(1,
                procScanSettings);
        final BoostScanEngine scanEngine = new BoostScanEngine(mContext, scanSetting);
        scanEngine.scan(new BoostScanEngine.IScanEngineCallback() {

            @Override
            public void onScanStart(int taskType) {
            }

            @Override
            public void onScanProgress(int taskType, Object progress) {
            }

            @Override
            public void onScanPreFinish(int taskType, Object result) {
            }

            @Override
            public void onScanFinish(int taskType, Object result) {
                // Only the process task, type 1, is configured, so other task types are ignored.
                if(taskType == 1) {
                    final long lScanUseTimeMS = System.currentTimeMillis() - lStartScanTimeMS;
                    if (null != result && result instanceof ProcessResult) {
                        ProcessResult procResult = (ProcessResult)result;
                        List<ProcessModel> procModelList = procResult.getData();

                        // Hidden processes are left out of what the screen shows, but the reports
                        // below still get the full list.
                        List<ProcessModel> list = new ArrayList<ProcessModel>();
                        for (ProcessModel pm : procModelList) {
                            // 过滤掉加速界面隐藏的数据
                            if (pm.mIsHide == false) {
                                list.add(pm);
                            }
                        }

                        // While the cache flag is false, the next-scan timestamp is saved from
                        // MemoryLastCleanHelper's timeout value.
                        if (mIsProcessDataManagerCache == false) {
                            long currentTimeStamp4NextScan = MemoryLastCleanHelper.getInst().getLongTimeOut();
                            MemoryLastCleanHelper.getInst().setProcessScanTimeStamp(currentTimeStamp4NextScan);
                        }

                        // Must run before the result is built, because it resets and then sets
                        // mMemoryToCleanSize and mHasMemoryToClean, which the result copies.
                        list = filterRunningApps(list);

                        // A new result object replaces the stored one only when a callback is set.
                        // Without one, the stored result stays as scanMemory cleared it, so the
                        // check below finds nothing to clean.
                        if (mCallback != null) {
                            ScanResultMemeory scanResult = new ScanResultMemeory();
                            scanResult.mHasMemoryToClean = mHasMemoryToClean;
                            scanResult.mMemoryList = list;
                            scanResult.mMemoryPercent = ProcessInfoHelper.getUsedMemoryPercentage();
                            scanResult.mMemoryToCleanSize = mMemoryToCleanSize;
                            scanResult.mRefresh = refresh;
                            scanResult.mIsScanFinish = true;
                            // The icon level depends on the used-memory percentage and on whether
                            // anything is cleanable.
                            scanResult.mLevel = BoostUiUtils.getMemoryIconBgLevel(
                                            scanResult.mMemoryPercent, mHasMemoryToClean);
                            mScanResultMemeory = scanResult;
                            mCallback.finish(SCAN_TYPE.MEMORY, scanResult);

                            if (mIsDebug) {
                                Log.e("test",
                                        "------mHasMemoryToClean--------"
                                                + mHasMemoryToClean);
                            }
                        }
                        {
                            // Registers MEMORY for cleaning whenever the stored result counts as
                            // normal or problem, which both require cleanable memory.
                            ScanResultMemeory memeoryTemp = mScanResultMemeory;

                            // if cleanable process has found, add memory in need clean type
                            if (memeoryTemp != null
                                    && (memeoryTemp.isNormal() || memeoryTemp.isProblem())) {
                                mCleanEngine.addNeedCleanType(SCAN_TYPE.MEMORY);
                            }
                        }

                        // Counts toward finishAll only while a full scan is in progress.
                        if (mIsScanState) {
                            mFinishScanCount++;
                            callbackIfFinishAll();
                        }

                        // On supported devices the standby helper gets the unfiltered list, hidden
                        // processes included.
                        if(AccClientUtils.isDeviceSupported()) {
                            AppStandbyTimeHelper.getInstance().setProcModels(procModelList);
                        }

                        // Posts the device and per-app report with the full list and the scan
                        // duration.
                        asyncReportProcessModels(procModelList, lStartScanTimeMS, lScanUseTimeMS);

                    } else {
                        // A null or non-process result still counts as finished, so finishAll is
                        // not held back. The report is posted with an empty list.
                        if (mIsScanState) {
                            mFinishScanCount++;
                            callbackIfFinishAll();
                        }
                        asyncReportProcessModels(null, lStartScanTimeMS, lScanUseTimeMS);
                    }
                }
            }
        });
    }

    // 异步上报ProcessModel数据
    private void asyncReportCloudCheckProcessModel(final List<ProcessModel> procModelList,
                                                   final long lScanTimeMS) {
        // Nothing is posted for a null or empty list. The list is copied first so later changes to
        // the caller's list cannot reach the background run.
        if(procModelList != null && procModelList.size() > 0) {
            final List<ProcessModel> list = new ArrayList<ProcessModel>();
            list.addAll(procModelList);
            BackgroundThread.post(new Runnable() {
                @Override
                public void run() {
                    for(ProcessModel model : list) {
                        if(model != null) {
                            // 进程信息
                            model.getImportanceState();  // 白名单
                            int nImportanceReason = model.getImportanceReason(); // 动态白名单原因
                            int nCheckReason = model.getCheckReason();  // CM本地扫描原因
                            int nCleanStrategeSrc = model.getCleanStrategySource();  // 云端命中
                            String strImportanceReasonName = model.getImportanceReasonName();   // 动态白名单原因描述

                            boolean bSysApp = PackageUtil.isSystemApp(model.getPkgName());
                            // Starts at 2 (not a system app) and becomes 1 for a system app. A
                            // system-signature app then becomes 3; otherwise, if bit 0x80 of the
                            // app flags is set, it becomes 4, even for a system app. For example,
                            // a system app without the signature but with 0x80 set reports 4.
                            int nSystemApp = 2;
                            if(bSysApp) {
                                nSystemApp = 1;
                            }
                            if(model.mbSystemSignaturesApp) {
                                nSystemApp = 3;
                            } else {
                                int nAppFlags = model.getAppFlags();
                                // 0x80: 安装在外部存储上的应用
                                if(0x80 == (nAppFlags&0x80)) {
                                    nSystemApp = 4;
                                }
                            }
                            int nDy = 3;//该进程是否需清理 1:因动态白名单不清理，2:因静态白名单不清理，3:未被白名单规则命中，4:因通知栏右侧进⻚页过滤，5:因通知栏左侧进⻚页过滤，6:因云端查杀优先被清理，7:因云端查杀优先不被清理
                            // Precedence runs check reason 12, then 13, then clean-strategy source
                            // 2, then 1, and otherwise 3. For example, check reason 12 together
                            // with source 2 gives 4.
                            if (nCheckReason == 12) {
                                nDy = 4;
                            } else if(nCheckReason == 13) {
                                nDy = 5;
                            } else if(nCleanStrategeSrc == 2) {
                                nDy = 6;
                            } else if(nCleanStrategeSrc == 1) {
                                nDy = 7;
                            }
                            String strCloudRuleMatch = model.getCloudCheckReasonForReport();

                            // 上报信息
                            String strInfo = "";
                            // Builds a query-string style row; null names become empty strings so
                            // the row never holds the word null.
                            strInfo += "pkgname=" + (model.getPkgName()==null?"":model.getPkgName());
                            strInfo += "&importance=" + model.getImportanceValue();

                            int nExistForceService = (model.isExistForcegroundService() ? 1 : 2);
                            strInfo += "&isfront=" + nExistForceService;

                            strInfo += "&isdyignore=" + nDy;
                            // Reason codes are shifted by one, so a reason of 0 is sent as 1.
                            strInfo += "&dyignore=" + (nImportanceReason+1);
                            strInfo += "&dyprocess=" + (strImportanceReasonName==null?"":strImportanceReasonName);
                            strInfo += "&cmdefault=" + (nCheckReason+1);
                            strInfo += "&systemapp=" + nSystemApp;

                            // This cloud-check row always sends 0 for last use time and play
                            // state; only the device report fills them.
                            strInfo += "&lasttime=" + 0;

                            // Bytes are turned into whole mebibytes by integer division, so
                            // 5,000,000 bytes is sent as 4.
                            strInfo += "&appram=" + model.getSize()/(1024*1024);
                            strInfo += "&oom=" + model.getOOMADJ();

                            int nLoginState = model.getAccoutStatus();
                            strInfo += "&islogin=" + (nLoginState == 1 ? 1 : 2);
                            strInfo += "&isplaying=" + 0;
                            // The scan start time is sent in seconds.
                            strInfo += "&starttime=" + lScanTimeMS/1000L;
                            strInfo += "&mappingrule=" + (strCloudRuleMatch==null?"":strCloudRuleMatch);

                            boolean bReport = false;
                            ArrayList<Integer> listProcStates = model.getProcStates();
                            if(listProcStates != null) {
                                // One row is sent per process state, each with the state appended.
                                // A model with no states gets a single row with procstate -1.
                                for (int nProcState : listProcStates) {
                                    String strInfoTemp = strInfo + "&procstate=" + nProcState;
                                    KInfocClientAssist.getInstance().reportData("cmlite_boost_app", strInfoTemp);
                                    bReport = true;
                                }
                            }
                            if(!bReport) {
                                int nProcState = -1;
                                String strInfoTemp = strInfo + "&procstate=" + nProcState;
                                KInfocClientAssist.getInstance().reportData("cmlite_boost_app", strInfoTemp);
                            }
                        }
                    }
                }
            });
        }
    }

    // 异步上报ProcessModel数据
    private void asyncReportProcessModels(final List<ProcessModel> procModelList, final long lScanTimeMS,
                                          final long lScanUseTimeMS) {
        // A null list becomes an empty copy, so the background run always has a list to walk.
        final List<ProcessModel> list = new ArrayList<ProcessModel>();
        if(procModelList != null) {
            list.addAll(procModelList);
        }
        BackgroundThread.post(new Runnable() {
            @Override
            public void run() {
                if (null != list) {
                    Context ctx = MoSecurityApplication.getInstance().getApplicationContext();

                    // 每小时最多上报一次动态白名单信息
                    long lLastUploadSysTime = ServiceConfigManager.getInstanse(ctx).getBoostDyWhiteLastUploadSysTime();
                    // Throttled to once an hour. A stored time of 0 means it has never been sent.
                    // Example: a last upload 30 minutes ago is 1,800,000 ms, below 3,600,000, so
                    // nothing is reported. The new timestamp is saved before the rows are built.
                    if(lLastUploadSysTime == 0 || System.currentTimeMillis()-lLastUploadSysTime >= 60*60*1000) {
                        ServiceConfigManager.getInstanse(ctx).setBoostDyWhiteLastUploadSysTime(System.currentTimeMillis());

                        String strCurMusicPkgname = Commons.getCurrentMusicPkgName();
                        int nRunningAppCount = 0;
                        int nDynamicUserAppKillCount = 0;   // 动态白名单后的用户应用
                        long lDynamicUserAppKillRamBytes = 0;  // 动态白名单后的杀死内存
                        int nStaticUserAppKillCount = 0;    // CM默认杀的用户应用
                        long lStaticUserAppKillRamBytes = 0;
                        int nStaticKillCount = 0;
                        long lStaticKillRamBytes = 0;
                        // Counts every model in the list, hidden ones included.
                        nRunningAppCount = list.size();

                        long lTotalRamBytes = ProcessInfoHelper.getTotalMemoryByte();
                        // Used RAM is total minus available, both in bytes.
                        long lUsageRamBytes = lTotalRamBytes - ProcessInfoHelper.getAvailableMemoryByte();
                        Map<String, AppInfo> mapAppInfos = DetectAppOpenClient.getAllOpenedAppInfo();

                        for (ProcessModel model : list) {
                            if (model != null) {

                                // 进程信息
                                int nImportanceState = model.getImportanceState();  // 白名单
                                int nImportanceReason = model.getImportanceReason(); // 动态白名单原因
                                String strImportanceReasonName = model.getImportanceReasonName();   // 动态白名单原因描述

                                boolean bDyIgnore = false;//是否是动态白名单
                                // Importance states 1 through 4 count as dynamic-whitelisted.
                                if (1 == nImportanceState || 2 == nImportanceState
                                        || 3 == nImportanceState || 4 == nImportanceState) {
                                    bDyIgnore = true;
                                }
                                boolean bSysApp = PackageUtil.isSystemApp(model.getPkgName());

                                // Only visible processes with check reason 0 or 1 count toward the
                                // static totals. Non-system apps among them also add to the
                                // separate user-app totals.
                                if(!model.mIsHide && (model.getCheckReason() == 0 || model.getCheckReason() == 1)) {
                                    if (!bSysApp) {
                                        nStaticUserAppKillCount++;
                                        lStaticUserAppKillRamBytes += model.getSize();
                                    }
                                    nStaticKillCount++;
                                    lStaticKillRamBytes += model.getSize();
                                }
                                // The dynamic totals take every non-system, non-whitelisted
                                // process, hidden or not.
                                if(!bSysApp && !bDyIgnore) {
                                    nDynamicUserAppKillCount++;
                                    lDynamicUserAppKillRamBytes += model.getSize();
                                }

                                // Last open time in seconds from the opened-app map, or 0 when the
                                // package is missing from it or has no name.
                                long lLastUseSysTime = 0;
                                if(mapAppInfos != null && !TextUtils.isEmpty(model.getPkgName())) {
                                    AppInfo appinfo = mapAppInfos.get(model.getPkgName());
                                    if(appinfo != null) {
                                        lLastUseSysTime = appinfo.getLastOpenTime()/1000L;
                                    }
                                }

                                // Same system-app mapping as in the cloud-check report: 2 by
                                // default, 1 for system, 3 for a system signature, otherwise 4
                                // when bit 0x80 is set.
                                int nSystemApp = 2;
                                if(bSysApp) {
                                    nSystemApp = 1;
                                }
                                if(model.mbSystemSignaturesApp) {
                                    nSystemApp = 3;
                                } else {
                                    int nAppFlags = model.getAppFlags();
                                    // 0x80: 安装在外部存储上的应用
                                    if(0x80 == (nAppFlags&0x80)) {
                                        nSystemApp = 4;
                                    }
                                }

                                // 上报信息
                                String strInfo = "";
                                strInfo += "pkgname=" + (model.getPkgName()==null?"":model.getPkgName());
                                strInfo += "&importance=" + model.getImportanceValue();

                                int nExistForceService = (model.isExistForcegroundService() ? 1 : 2);
                                strInfo += "&isfront=" + nExistForceService;

                                strInfo += "&isdyignore=" + (bDyIgnore?1:2);
                                strInfo += "&dyignore=" + (nImportanceReason+1);
                                strInfo += "&dyprocess=" + (strImportanceReasonName==null?"":strImportanceReasonName);
                                strInfo += "&cmdefault=" + (model.getCheckReason()+1);
                                strInfo += "&systemapp=" + nSystemApp;
                                strInfo += "&lasttime=" + lLastUseSysTime;
                                strInfo += "&appram=" + model.getSize()/(1024*1024);
                                strInfo += "&oom=" + model.getOOMADJ();

                                int nLoginState = model.getAccoutStatus();
                                String strPkgName = model.getPkgName();
                                strInfo += "&islogin=" + (nLoginState == 1 ? 1 : 2);
                                // Reports 1 only when the current music package exactly matches
                                // this process's package; it reports 2 when either one is empty.
                                if(!TextUtils.isEmpty(strCurMusicPkgname) && !TextUtils.isEmpty(strPkgName)
                                        && strCurMusicPkgname.equals(strPkgName)) {
                                    strInfo += "&isplaying=1";//正在播放音乐
                                } else {
                                    strInfo += "&isplaying=2";//没有播放音乐
                                }
                                strInfo += "&starttime=" + lScanTimeMS/1000L;
                                String strCloudRuleMatch = model.getCloudCheckReasonForReport();
                                strInfo += "&mappingrule=" + (strCloudRuleMatch==null?"":strCloudRuleMatch);

                                boolean bReport = false;
                                ArrayList<Integer> listProcStates = model.getProcStates();
                                if(listProcStates != null) {
                                    // One row per process state, or a single -1 row when there are
                                    // none, as in the cloud-check report.
                                    for (int nProcState : listProcStates) {
                                        String strInfoTemp = strInfo + "&procstate=" + nProcState;
                                        KInfocClientAssist.getInstance().reportData("cmlite_boost_app", strInfoTemp);
                                        bReport = true;
                                    }
                                }
                                if(!bReport) {
                                    int nProcState = -1;
                                    String strInfoTemp = strInfo + "&procstate=" + nProcState;
                                    KInfocClientAssist.getInstance().reportData("cmlite_boost_app", strInfoTemp);
                                }
                            }
                        }

                        // 基础信息
                        String strInfo = "ramusage=" + lUsageRamBytes/(1024*1024);  // 已用内存
                        // After the per-app rows, one device summary row is sent, with every byte
                        // total given in whole mebibytes.
                        strInfo += "&killnum=" + nDynamicUserAppKillCount;  // 动态用户应用进程数
                        strInfo += "&killram=" + lDynamicUserAppKillRamBytes/(1024*1024);  // 动态用户应用进程内存占用

                        strInfo += "&cmkillnum=" + nStaticKillCount;  // CM进程数
                        strInfo += "&cmkillram=" + lStaticKillRamBytes/(1024*1024);  // CM进程内存占用

                        strInfo += "&totalram=" + lTotalRamBytes/(1024*1024);   // 总内存
                        strInfo += "&cmkillappnum=" + nStaticUserAppKillCount;  // CM用户应用进程数
                        strInfo += "&cmkillappram=" + lStaticUserAppKillRamBytes/(1024*1024);   // CM用户应用内存占用

                        strInfo += "&runappcount=" + nRunningAppCount;  // 运行中应用数量
                        // Scan duration in whole seconds, so 1,900 ms is sent as 1.
                        strInfo += "&scantime=" + lScanUseTimeMS/1000L;

                        // Device summary row; it is sent only when the hourly throttle allowed
                        // this run.
                        KInfocClientAssist.getInstance().reportData("cmlite_boost_device", strInfo);
                    }
                }
            }
        });
    }

    /**
     * Keeps only checked processes and sums their getMemory values into mMemoryToCleanSize. The
     * size is reset even for a null or empty list, which then leaves nothing to clean. Example:
     * checked processes of 100 and 200 give 300, so mHasMemoryToClean becomes true.
     */
    private List<ProcessModel> filterRunningApps(List<ProcessModel> modelList) {
        List<ProcessModel> toCleanList = new ArrayList<ProcessModel>();
        mMemoryToCleanSize = 0;
        if (modelList != null && modelList.size() > 0) {

            // 获取可安全清理的
            for (ProcessModel processModel : modelList) {
                if (processModel != null && processModel.isChecked()) {
                    toCleanList.add(processModel);
                    mMemoryToCleanSize += processModel.getMemory();
                }
            }
        }

        mHasMemoryToClean = mMemoryToCleanSize <= 0 ? false : true;

        return toCleanList;
    }

    public void rescanLagging() {
        // Root state is read again so the auto-start part of isProblem reflects the device now.
        mIsRoot = SuExec.getInstance().checkRoot();
        scanLagging(true);
    }

    public void reScanMemory() {
        // Counts toward finishAll only while mIsScanState is still true.
        this.scanMemory(true);
    }

    /**
     * The argument only decides whether the running-checkout flag is reset here. scanCpu always
     * gets true, so its callback keeps the flag instead of copying mHasMemoryToClean.
     */
    public void reScanCpu(boolean refresh) {
        if (!refresh) {
            this.mHasRunningCheckOut = false;
        }
        this.scanCpu(true);
    }

    public void reScanGame() {
    }

    /**
     * Returns at once while a check is pending. Otherwise it reads the temperature, configures
     * CpuCheckUtils, and builds the CPU result in its callback.
     */
    private void scanCpu(final boolean refresh) {
        if (mIsCpuScanning) {
            return;
        }
        if (mCallback != null) {
            mCallback.start(SCAN_TYPE.CPU);
        }
        float[] temp = CpuUiUtils.getCpuTemperature(true);
        // Rounds the second temperature element to the nearest integer, so 41.6 becomes 42. The
        // value is also published to BoostCleanResult.
        mCpuTemp = (int) (temp[1] + 0.5f);
        BoostCleanResult.getInstance().mCurrentTemp = mCpuTemp;
        boolean isTempAbnormal = CpuUiUtils.isCpuTemperatureAbnoraml(temp);

        CpuCheckUtils cpuDataUtils = new CpuCheckUtils();

        CpuCheckUtils.CpuCheckSettings checkSettings = new CpuCheckUtils.CpuCheckSettings();
        checkSettings.needCheckCpuAbnormal = false;
        checkSettings.needCheckCpuNormal = true;
        // The recent-task check runs only when the temperature is abnormal.
        checkSettings.needCheckRecentTask = isTempAbnormal;
        cpuDataUtils.setCpuCheckSettings(checkSettings);
        cpuDataUtils.setCpuCheckCallBack(new CpuCheckUtils.ICpuCheckCallback() {

            @Override
            public void onCheckFinished(int type, List<CpuCheckUtils.CpuData> datas) {
                // type 3: 最近任务检查结果
                boolean hasRecent = type == 3 ? true
                        : false;
                // On a first scan the running-checkout flag mirrors whether the memory scan found
                // anything to clean; it depends on mHasMemoryToClean being set already.
                if (!refresh) {
                    mHasRunningCheckOut = mHasMemoryToClean;
                }
                if (mIsDebug) {
                    Log.e("test", "-mHasRunningCheckOut:" + mHasRunningCheckOut
                            + "------refresh:" + refresh + "---------");
                }

                boolean hasCpuCheckOut = false;
                // There is a CPU checkout when the returned data is non-null and non-empty.
                hasCpuCheckOut = (datas == null || (datas != null && datas.size() <= 0)) ? false
                        : true;

                // 清理之后5分钟内,CPU扫描结果不显示异常温度
                long lastCoolTime = ServiceConfigManager.getInstanse(mContext).getCpuNormalLastAllCleanedTime();
                // Reuses and clears the stored result, or creates one if destroy or nothing before
                // has left it null.
                if (mScanResultCPU != null) {
                    mScanResultCPU.clear();
                } else {
                    mScanResultCPU = new ScanResultCPU();
                }
                // Within 5 minutes (300,000 ms) after a full clean, the result hides abnormal
                // temperature and running checkout. For example, a clean 2 minutes ago does this.
                // abs also covers a clock set back. analyzeCpuTemp below still receives the raw
                // abnormal flag.
                if (lastCoolTime > 0
                        && Math.abs(System.currentTimeMillis()
                        - lastCoolTime) <= 5 * 60 * 1000) {
                    mHasRunningCheckOut = false;
                    mScanResultCPU.mIsTempAbnormal = false;
                } else {
                    mScanResultCPU.mIsTempAbnormal = isTempAbnormal;
                }
                // A checkout comes from either CPU data or processes flagged as running.
                boolean isCheckout = (hasCpuCheckOut || mHasRunningCheckOut ? true
                        : false);
                // When CPU data exists, the running flag is dropped, so running checkout shows
                // only without CPU data.
                if (hasCpuCheckOut) {
                    mHasRunningCheckOut = false;
                }
                mCpuResultType = CpuUiUtils.analyzeCpuTemp(false, isCheckout,
                        mCpuTemp, isTempAbnormal, mHasRunningCheckOut,
                        hasRecent);
                // The result fields are filled only when a callback is set; otherwise the result
                // stays as cleared, with its earlier level.
                if (mCallback != null) {
                    mScanResultCPU.mCpuList = datas;
                    mScanResultCPU.mCpuType = mCpuResultType;
                    mScanResultCPU.mCpuTemp = mCpuTemp;
                    mScanResultCPU.mHasCpuCheckOut = CpuUiUtils.isHasCpuCheckout(mCpuResultType);
                    mScanResultCPU.mIsRunningCheckOut = mHasRunningCheckOut;
                    mScanResultCPU.mRefresh = refresh;
                    mScanResultCPU.mLevel = BoostUiUtils.getCpuIconBgLevel(mCpuResultType);
                    if (mIsDebug) {
                        Log.d("test", "mCpuResultType:" + mCpuResultType
                                + "-------mHasCpuCheckOut:"
                                + mScanResultCPU.mHasCpuCheckOut + "-----mCpuTemp:"
                                + mCpuTemp + "-----isCheckout:" + isCheckout);
                    }
                    mCallback.finish(SCAN_TYPE.CPU, mScanResultCPU);
                }
                // Registers CPU for cleaning when the level is blue with a checkout, or yellow or
                // red.
                if (mScanResultCPU.isNormal()|| mScanResultCPU.isProblem()) {
                    mCleanEngine.addNeedCleanType(SCAN_TYPE.CPU);
                }

                if (mIsScanState) {
                    mFinishScanCount++;
                    callbackIfFinishAll();
                }

                // Cleared last, so a new CPU scan can start only after this callback has finished
                // its work.
                mIsCpuScanning = false;
            }
        });
        // Set before the check starts, so a callback that runs during startCpuCheck still clears
        // it afterwards rather than leaving it stuck at true.
        mIsCpuScanning = true;
        cpuDataUtils.startCpuCheck(false);

    }

}
