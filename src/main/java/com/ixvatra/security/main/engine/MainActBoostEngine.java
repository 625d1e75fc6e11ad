/*
 * Wraps a BoostScanWrapper that scans and cleans memory, CPU and lag issues, and turns its
 * callbacks into main-screen events sent through MainActEngineManager.notifyEvent. start()
 * installs a scan callback and then starts the scan. Each per-type finish adds 25 to mProgress,
 * and finishAll forces it to 100 and publishes one MEBoostScanEvent carrying problem and normal
 * flags. clean() resets progress and the finish flag, installs a clean callback and starts
 * cleaning. Per-type clean results are forwarded only until the all-finished event sets
 * isNotifyCleanFinish. The manager reads mProgress and weights it at half of the overall progress.
 */
package com.ixvatra.security.main.engine;

import android.content.Context;

import client.core.model.Event;

import com.alterel.common.CMLogWrapper;
import com.alterel.func.process.ProcessInfoHelper;
import com.alterel.ui.boost.BoostCleanResult;
import com.alterel.ui.boost.BoostCleanWrapper;
import com.alterel.ui.boost.BoostEngineSetting;
import com.alterel.ui.boost.BoostScanWrapper;
import com.ixvatra.security.MoSecurityApplication;
import com.ixvatra.security.main.engine.event.MEBoostCleanAllFinishEvent;
import com.ixvatra.security.main.engine.event.MEBoostCleanEvent;
import com.ixvatra.security.main.engine.event.MEBoostScanEvent;
import com.ixvatra.security.main.engine.event.MEBoostStartEvent;

/**
 * app 加速
 */
public class MainActBoostEngine implements IMainActEngine {

    public static final int UNKNOW = 0;
    /**
     * Each category flag is a distinct single bit, so several can be combined. TYPE_NONE is zero,
     * like UNKNOW.
     */
    public static final int TYPE_NONE = 0x00000000;
    public static final int TYPE_MEMEORY = 0x00000001;
    public static final int TYPE_CPU = 0x00000002;
    public static final int TYPE_GAME = 0x00000004;
    public static final int TYPE_APP = 0x00000008;
    public static final int TYPE_CPUTEMP = 0x00000010;
    public static final int TYPE_AUTOSTART = 0x00000020;

    private static final String TAG = "MainActBoostEngine";
    /**
     * Each per-type scan finish adds 100 / 4 = 25 to the progress.
     */
    private static final int TOTALL_TASK_NUM = 4;

    private int mProgress = 0;
    /**
     * Once true, per-type clean events are dropped, so nothing is published after the all-finished
     * event.
     */
    private boolean isNotifyCleanFinish = false;
    private BoostScanWrapper mBoostScanEngine = null;
    /**
     * Makes checking the flag and publishing atomic with respect to the all-finished path.
     */
    private Object mLock = new Object();

    public MainActBoostEngine() {
        Context mContext = MoSecurityApplication.getInstance().getApplicationContext();
        BoostEngineSetting setting = new BoostEngineSetting();
        setting.mCleanSource = 0;
        mBoostScanEngine = new BoostScanWrapper(mContext, true);
        mBoostScanEngine.setBoostSetting(setting);
    }

    @Override
    public void start() {
        // Progress restarts at zero so the manager's combined value reflects only this scan.
        mProgress = 0;
        CMLogWrapper.mainEngineLog("boost scan start");
        mBoostScanEngine.setCallback(new BoostScanWrapper.ScanCallback() {

            @Override
            public void start(BoostScanWrapper.SCAN_TYPE type) {
                // Passing isFinish true makes the manager recompute and publish combined progress
                // at the start of each type.
                MainActEngineManager.notifyEvent(true, new MEBoostStartEvent(type), false);
            }

            @Override
            public void quickShow(BoostScanWrapper.SCAN_TYPE type, BoostScanWrapper.ScanResult result) {

            }

            @Override
            public void finish(BoostScanWrapper.SCAN_TYPE type, BoostScanWrapper.ScanResult result) {
                addScanProgress();
            }

            @Override
            public void finishAll() {

                CMLogWrapper.mainEngineLog("boost engine finished");

                // Progress is forced to 100 here even if fewer than four per-type finishes
                // arrived.
                setScanFinishedProgress();
                MEBoostScanEvent meBoostScanEvent = new MEBoostScanEvent(true);
                meBoostScanEvent.setScanResultLagging(mBoostScanEngine.getLaggingResult());
                // A lagging problem adds TYPE_APP when it comes from autostart and TYPE_CPU when
                // it comes from the CPU. Otherwise TYPE_NONE is passed.
                if (mBoostScanEngine.getLaggingResult().isProblem()) {
                    meBoostScanEvent.addProblem(mBoostScanEngine.getLaggingResult().isAutoStartProblem() ? TYPE_APP
                            : TYPE_NONE);
                    meBoostScanEvent
                            .addProblem(mBoostScanEngine.getLaggingResult().isCPUProblem() ? TYPE_CPU : TYPE_NONE);
                }
                meBoostScanEvent.setScanResultMemory(mBoostScanEngine.getMemoryResult());
                // Memory is flagged as a problem, or otherwise as normal. If it is neither, no
                // memory flag is added.
                if (mBoostScanEngine.getMemoryResult().isProblem()) {
                    meBoostScanEvent.addProblem(TYPE_MEMEORY);
                } else if (mBoostScanEngine.getMemoryResult().isNormal()) {
                    meBoostScanEvent.addNormal(TYPE_MEMEORY);
                }
                meBoostScanEvent.setScanResultCPU(mBoostScanEngine.getCpuResult());
                if (mBoostScanEngine.getCpuResult().isProblem()) {
                    meBoostScanEvent.addProblem(TYPE_CPUTEMP);
                } else if (mBoostScanEngine.getCpuResult().isNormal()) {
                    meBoostScanEvent.addNormal(TYPE_CPUTEMP);
                }

                // Sent after progress is set to 100, so the manager's recomputation includes a
                // full boost share.
                MainActEngineManager.notifyEvent(true, meBoostScanEvent, false);
            }
        });

        mBoostScanEngine.startScan();
    }

    @Override
    public void clean() {
        mProgress = 0;
        isNotifyCleanFinish = false;
        mBoostScanEngine.setCleanCallback(new BoostCleanWrapper.BoostCleanCallback() {

            @Override
            public void startSingle(BoostScanWrapper.SCAN_TYPE type) {
            }

            @Override
            public void start() {
            }

            @Override
            public void finishSingle(BoostScanWrapper.SCAN_TYPE type) {
                // The UNKNOWN type given here is overwritten by setType just below.
                MEBoostCleanEvent meBoostCleanEvent = new MEBoostCleanEvent(BoostScanWrapper.SCAN_TYPE.UNKNOWN, false);
                meBoostCleanEvent.setFinish(true);
                meBoostCleanEvent.setType(type);
                // For memory, size is the used-memory percentage and the boosted percent is
                // attached. For CPU, size carries the current temperature. Other types send only
                // the type.
                if (BoostScanWrapper.SCAN_TYPE.MEMORY == type) {
                    meBoostCleanEvent.setSize(ProcessInfoHelper.getUsedMemoryPercentage());
                    meBoostCleanEvent.setCleanPercent(BoostCleanResult.getInstance().mBoostedPercent);
                } else if (BoostScanWrapper.SCAN_TYPE.CPU == type) {
                    meBoostCleanEvent.setSize(BoostCleanResult.getInstance().mCurrentTemp);

                }
                // Routed through the guard so single results arriving after finishAll are
                // suppressed.
                notifyBoostEvent(meBoostCleanEvent, true);
            }

            @Override
            public void finishAll(int cleanedCount) {
                CMLogWrapper.mainEngineLog("boost engine clean finished");
                MEBoostCleanAllFinishEvent meBoostCleanAllFinishEvent = new MEBoostCleanAllFinishEvent(true);
                meBoostCleanAllFinishEvent.setCleaned(true);
                meBoostCleanAllFinishEvent.setCurrentMemoryPercentage(BoostCleanResult.getInstance().mCurMemPercent);
                notifyBoostAllFinishedEvent(meBoostCleanAllFinishEvent);
            }

            @Override
            public void cleaningSingle(BoostScanWrapper.SCAN_TYPE type) {
            }
        });

        mBoostScanEngine.startClean();
    }

    /**
     * Holds both the instance monitor and mLock, so the flag read and the push cannot interleave
     * with notifyBoostAllFinishedEvent.
     */
    private synchronized void notifyBoostEvent(Event ev, boolean isFinished) {
        synchronized (mLock) {
            if (!isNotifyCleanFinish) {
                MainActEngineManager.notifyEvent(isFinished, ev, true);
            }
        }
    }

    private synchronized void notifyBoostAllFinishedEvent(Event ev) {
        synchronized (mLock) {
            // The flag is set first to block later single events. Progress reaches 100 before the
            // push so the manager sees the finished boost share.
            isNotifyCleanFinish = true;
            cleanFinishProgress();
            MainActEngineManager.notifyEvent(true, ev, true);
        }
    }

    @Override
    public void stop() {

    }

    @Override
    public void resume() {

    }

    @Override
    public void pause() {

    }

    @Override
    public void destroy() {
        if (mBoostScanEngine != null) {
            mBoostScanEngine.destroy(true);
        }
    }

    public void setProgress(int progress) {
        mProgress = progress;
    }

    public int getProgress() {
        return mProgress;
    }

    private void addScanProgress() {
        // With four tasks progress goes 0, 25, 50, 75, 100. Any extra finish would give 125, which
        // is clamped to 100.
        int temp = mProgress + 100 / TOTALL_TASK_NUM;
        if (temp > 100) {
            temp = 100;
        }
        mProgress = temp;
    }

    private void setScanFinishedProgress() {
        mProgress = 100;
    }

    private void cleanFinishProgress() {
        mProgress = 100;
    }

}
