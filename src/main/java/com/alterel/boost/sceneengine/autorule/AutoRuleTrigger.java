/*
 * A singleton that ignores screen-off events until init supplies its dependency. onScreenOff
 * replaces any pending clean with one delayed by the dependency's setting, and onScreenOn drops
 * it. When the clean fires, autoClean enforces the minimum interval on the elapsed-realtime clock
 * and asks the dependency to scan. On each scan finish it stops the models that pass the checks.
 * The dependency, the handler and the last run time are read and written under the object's lock.
 */
package com.alterel.boost.sceneengine.autorule;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.alterel.boost.powerengine.process.ProcessModel;
import com.alterel.boost.powerengine.process.ProcessResult;
import com.alterel.boost.powerengine.scan.BoostScanEngine;
import com.alterel.watcher.BackgroundThread;

/**
 * The screen-off clean: a while after the screen goes off (and no sooner than the minimum
 * interval after the last run) it scans and stops every shown, checked app. Turning the screen on
 * before then cancels it.
 */
public class AutoRuleTrigger {
    private static final String TAG = "AutoRuleTrigger";
    public static final long DEFAULT_TRIGGER_DELAY_S = 180L;
    public static final long DEFAULT_MIN_INTERVAL_S = 1800L;

    private static AutoRuleTrigger sInst;

    private IAutoRule.IAutoProcDependency mDependency = null;
    private Handler mHandler = null;
    /**
     * Elapsed-realtime milliseconds of the last clean that passed the interval check; 0 means none
     * has run yet, so the first clean is never skipped.
     */
    private long mLastRunTime = 0L;

    /**
     * A single Runnable instance, so removeCallbacks can find and drop the pending post.
     */
    private final Runnable mAutoClean = new Runnable() {
        @Override
        public void run() {
            autoClean();
        }
    };

    public static synchronized AutoRuleTrigger getInst() {
        if (sInst == null) {
            sInst = new AutoRuleTrigger();
        }
        return sInst;
    }

    public synchronized boolean isInited() {
        return mDependency != null;
    }

    /**
     * @param looper where the delayed clean runs; null for the app's background thread
     */
    public synchronized void init(IAutoRule.IAutoProcDependency dependency, Context context, Looper looper) {
        mDependency = dependency;
        mHandler = new Handler(looper != null ? looper : BackgroundThread.get().getLooper());
    }

    public synchronized void onScreenOff() {
        if (mDependency == null) {
            return;
        }
        // Removing the pending clean first makes repeated screen-off events restart the delay
        // instead of queueing several cleans.
        mHandler.removeCallbacks(mAutoClean);
        if (mDependency.isEnableScreenOffTriggerClean()) {
            long delayS = mDependency.getAutoProcessTriggerDelayTimeS(DEFAULT_TRIGGER_DELAY_S);
            // A negative delay is clamped to 0; with the default of 180 s, the clean is posted
            // 180000 ms later.
            mHandler.postDelayed(mAutoClean, Math.max(0L, delayS) * 1000L);
        }
    }

    public synchronized void onScreenOn() {
        // The handler is null until init, so a screen-on event before init does nothing.
        if (mHandler != null) {
            mHandler.removeCallbacks(mAutoClean);
        }
    }

    private void autoClean() {
        final IAutoRule.IAutoProcDependency dep;
        synchronized (this) {
            dep = mDependency;
            long now = SystemClock.elapsedRealtime();
            // With the default of 1800 s, minMS is 1800000; a clean firing 600000 ms after the
            // last run is logged and skipped.
            long minMS = dep.getAutoProcessMinIntervalTimeS(DEFAULT_MIN_INTERVAL_S) * 1000L;
            if (mLastRunTime != 0L && now - mLastRunTime < minMS) {
                dep.recordLog(TAG, "skipped, last run " + (now - mLastRunTime) + " ms ago");
                return;
            }
            // The time is stored before the scan starts, so a scan that finds nothing still counts
            // toward the interval.
            mLastRunTime = now;
        }
        // The scan is started outside the lock, so the trigger's monitor is not held while the
        // dependency works.
        dep.autoScan(new BoostScanEngine.IScanEngineCallback() {
            @Override
            public void onScanStart(int type) {
            }

            @Override
            public void onScanProgress(int type, Object progressData) {
            }

            @Override
            public void onScanPreFinish(int type, Object result) {
            }

            @Override
            public void onScanFinish(int type, Object result) {
                int count = 0;
                // A result of any other type stops nothing and logs a count of 0; each task's
                // finish logs its own count.
                if (result instanceof ProcessResult) {
                    for (ProcessModel model : ((ProcessResult) result).getData()) {
                        // Hidden or unchecked models are skipped, and a model that cleanProcess
                        // leaves alone is not counted.
                        if (model != null && !model.mIsHide && model.isChecked() && dep.cleanProcess(model)) {
                            count++;
                        }
                    }
                }
                dep.recordLog(TAG, "screen off clean stopped " + count);
            }
        });
    }
}
