/*
 * Runs a set of boost scans on one background thread and forwards each scan's lifecycle to a
 * single IScanEngineCallback, tagged with the scan type. The constructor turns the bit mask in
 * BoostScanSetting into an ordered task list, and scan() then starts a thread that walks that
 * list. For tasks that use BoostDataManager, the thread replays a valid cached result, or attaches
 * to a scan already in progress, instead of starting a new one. Process scans go through
 * PowerEngineWrapper. Junk scans report through their own task callback and also publish progress
 * to a shared ProgressObserver, so attached callers see it.
 */
package com.alterel.boost.boostengine.scan;

import android.content.Context;

import com.alterel.boost.boostengine.data.BoostDataManager;
import com.alterel.boost.boostengine.junk.AdvFolderScanTask;
import com.alterel.boost.boostengine.junk.ApkScanTask;
import com.alterel.boost.boostengine.junk.SysCacheScanTask;
import com.alterel.boost.boostengine.process.ProcessScanSetting;
import com.alterel.boost.boostengine.process.ProcessScanTask;
import com.alterel.boost.powerengine.deps.PowerEngineWrapper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 *
 * scan
 *
 */
public class BoostScanEngine {
    private static final boolean IS_DEBUG = false;
    private static final String TAG = "BoostScanEngine";
    /**
     * Filled once by prepareTasks in the constructor and only read afterwards; its order is the
     * order in which the scan thread handles tasks.
     */
    private List<BoostScanTask> mTasks = new ArrayList<BoostScanTask>();
    /**
     * Caller tag copied from the setting and handed to PowerEngineWrapper for process scans.
     */
    private int mnFrom;
    /**
     * Set by scan() before the worker starts; every forwarded event, from any task, goes to this
     * one callback.
     */
    private IScanEngineCallback mCallback = null;
    private Context mContext = null;
    private BoostDataManager mDataManager;
    private ProgressObserver mObserver;

    public BoostScanEngine(Context ctx, BoostScanSetting setting) {
        mContext = ctx;
        prepareTasks(setting);
        mDataManager = BoostDataManager.getInstance();
        mObserver = ProgressObserver.getInstance();
    }

    /**
     * Returns at once and events are delivered off the calling thread, starting with the worker
     * thread, so the callback must not assume the UI thread.
     */
    public void scan(IScanEngineCallback callback) {
        mCallback = callback;
        ScanThread scanThread = new ScanThread();
        scanThread.setName("BoostScanEngine scan");
        scanThread.start();
    }

    private class ScanThread extends Thread {
        @Override
        public void run() {
            for (final BoostScanTask task : mTasks) {
                if (task.isUseDataManager()) {
                    // A scan of this type is already running elsewhere, so instead of starting a
                    // second one this reports start, attaches to the shared progress stream and
                    // waits for the data manager to deliver the result.
                    if (mDataManager.isScanning(task.getType())) {
                        // Another scan is already running: wait for its result once
                        mCallback.onScanStart(task.getType());
                        // Registering with the observer lets progress published by the other
                        // engine's scan reach this caller too.
                        mObserver.registerCallback(mCallback);
                        mDataManager.registerCallback(task.getType(), new BoostDataManager.DataUpdateCallback() {
                            // Guards against the data manager firing more than once: only the
                            // first update is forwarded and unregisters from the observer, and
                            // later ones are dropped.
                            private boolean mbCallBack = false;
                            private Object mLock = new Object();

                            @Override
                            public void onDataUpdate(Object data) {
                                synchronized (mLock) {
                                    if (mbCallBack) {
                                        return;
                                    } else {
                                        mbCallBack = true;
                                    }
                                }
                                mCallback.onScanPreFinish(task.getType(), data);
                                mCallback.onScanFinish(task.getType(), data);
                                mObserver.unregisterCallback(mCallback);
                            }
                        });
                        // Skips the local scan entirely; the result comes only through the
                        // callback registered above.
                        continue;
                    } else {
                        // A still-valid cached result is replayed as start, pre-finish and finish
                        // in one go, with no progress events.
                        if (mDataManager.isDataValid(task.getType())) {
                            mCallback.onScanStart(task.getType());
                            mCallback.onScanPreFinish(task.getType(), mDataManager.getResult(task.getType()));
                            mCallback.onScanFinish(task.getType(), mDataManager.getResult(task.getType()));
                            continue;
                        } else {
                            // Marks the type as scanning before starting, so a concurrent engine
                            // sees it in progress and attaches rather than scanning again.
                            mDataManager.setScan(task.getType(), true);
                        }
                    }
                }
                // Tasks that don't use the data manager, and those just marked as scanning, fall
                // through to a real scan.
                scan(task);
            }
        }
    }

    public int getTaskCount() {
        return mTasks.size();
    }

    /**
     *
     * @param setting
     *            taskType is a bit mask of the scan types to run
     */
    private void prepareTasks(BoostScanSetting setting) {
        if (setting != null) {
            mnFrom = setting.from;
        }
        // Each bit adds one task, in this fixed order: 1 and 0x10 process scans, then 0x80 system
        // cache, 0x20 APK and 0x40 ad folder. For taskType 0x21 the list becomes a process task
        // for bit 1 followed by an APK task.
        if ((setting.taskType & 1) != 0) {
            prepareProcTask(setting, 1);
        }
        if ((setting.taskType & 0x10) != 0) {
            prepareProcTask(setting, 16);
        }

        if ((setting.taskType & 0x80) != 0) {
            // The system cache task is skipped silently on API 23 and above, so getTaskCount can
            // be smaller than the number of bits set.
            if (ScanTaskHelper.canScanSysCache()) {
                BaseScanSetting junkSysCacheSetting = new BaseScanSetting();
                // All three junk tasks opt into the data manager, so they share cached results and
                // in-progress scans across engines.
                junkSysCacheSetting.isUseDataManager = true;
                SysCacheScanTask task = new SysCacheScanTask(mContext, junkSysCacheSetting);
                mTasks.add(task);
            }
        }
        /* apk */
        if ((setting.taskType & 0x20) != 0) {
            BaseScanSetting junkApkSetting = new BaseScanSetting();
            junkApkSetting.isUseDataManager = true;
            ApkScanTask task = new ApkScanTask(mContext, junkApkSetting);
            mTasks.add(task);
        }
        if ((setting.taskType & 0x40) != 0) {
            BaseScanSetting junkAdSetting = new BaseScanSetting();
            junkAdSetting.isUseDataManager = true;
            AdvFolderScanTask task = new AdvFolderScanTask(mContext, junkAdSetting);
            mTasks.add(task);
        }
    }

    private void prepareProcTask(BoostScanSetting setting, int singleTaskType) {
        ProcessScanSetting procSetting;

        // Per-type settings are looked up by the single bit value; a missing or non-process entry
        // falls back to a default ProcessScanSetting.
        Object obj = setting.mSettings.get(singleTaskType);
        if (obj != null && obj instanceof ProcessScanSetting) {
            procSetting = (ProcessScanSetting) obj;
        } else {
            procSetting = new ProcessScanSetting();
        }
        // Overwrites taskType with the single bit, which also changes a caller-supplied setting
        // stored in mSettings.
        procSetting.taskType = singleTaskType;
        ProcessScanTask task = new ProcessScanTask(mContext, procSetting);
        mTasks.add(task);
    }


    private void scan(final BoostScanTask task) {
        // Types 1 and 16 are the process scans; they bypass the task's own scan and report
        // straight to mCallback through PowerEngineWrapper, so the observer gets no progress from
        // them.
        if (task.getType() == 1 ||
                task.getType() == 16) {
            ProcessScanSetting setting = (ProcessScanSetting) task.mSetting;
            PowerEngineWrapper wrapper = new PowerEngineWrapper(mnFrom, mContext, setting, mCallback);
            wrapper.scan();
        } else {
            task.scan(new BoostScanTask.IScanTaskCallback() {
                @Override
                public void onScanStart() {
                    mCallback.onScanStart(task.getType());
                }

                @Override
                public void onScanProgress(Object data) {
                    mCallback.onScanProgress(task.getType(), data);
                    // Progress also goes to the shared observer, reaching callers of other engines
                    // that attached to this type while it runs.
                    mObserver.onProgress(task.getType(), data);
                }

                @Override
                public void onScanPreFinish(Object results) {
                    mCallback.onScanPreFinish(task.getType(), results);
                }

                @Override
                public void onScanFinish(Object results) {
                    mCallback.onScanFinish(task.getType(), results);
                }
            });
        }
    }

    /**
     * For each type, events arrive as start, any number of progress updates, pre-finish, then
     * finish; the cached path sends no progress.
     */
    public interface IScanEngineCallback {
        void onScanStart(int type);

        void onScanProgress(int type, Object progressData);

        void onScanPreFinish(int type, Object result);

        void onScanFinish(int type, Object result);
    }

    /**
     * Process-wide list of callbacks waiting on another engine's scan; all engines share one
     * instance, created through double-checked locking on the volatile field.
     */
    private static class ProgressObserver {
        private ArrayList<IScanEngineCallback> mCallbackList = new ArrayList<IScanEngineCallback>();
        private static volatile ProgressObserver sInstance;

        public static ProgressObserver getInstance() {
            if (sInstance == null) {
                synchronized (ProgressObserver.class) {
                    if (sInstance == null) {
                        sInstance = new ProgressObserver();
                    }
                }
            }
            return sInstance;
        }

        public void registerCallback(IScanEngineCallback callback) {
            synchronized (mCallbackList) {
                mCallbackList.add(callback);
            }
        }

        private void unregisterCallback(IScanEngineCallback callback) {
            synchronized (mCallbackList) {
                mCallbackList.remove(callback);
            }
        }

        /**
         * Callbacks run while the list lock is held, so a slow callback delays registration and
         * unregistration from other threads.
         */
        public void onProgress(int type, Object data) {
            synchronized (mCallbackList) {
                Iterator<IScanEngineCallback> itr = mCallbackList.iterator();
                while (itr.hasNext()) {
                    IScanEngineCallback callback = itr.next();
                    callback.onScanProgress(type, data);
                }
            }
        }
    }
}
