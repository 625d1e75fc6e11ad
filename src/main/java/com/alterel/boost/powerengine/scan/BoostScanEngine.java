/*
 * Builds process scan tasks from the setting's type mask when constructed, and each scan call runs
 * those tasks in a fixed order on a new thread, handing the same callback to every task.
 * waitComplete joins the thread that scan last started. The task list is filled only in the
 * constructor, so a null setting gives an engine whose scan runs no task.
 */
package com.alterel.boost.powerengine.scan;

import android.content.Context;

import com.alterel.boost.powerengine.process.ProcessScanSetting;
import com.alterel.boost.powerengine.process.ProcessScanTask;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs the process scans of BoostScanSetting.taskType one after another on a thread of its own;
 * waitComplete blocks until they are done.
 */
public class BoostScanEngine {
    private final List<BoostScanTask> mTasks = new ArrayList<BoostScanTask>();
    private Thread mThread = null;

    public BoostScanEngine(Context context, BoostScanSetting setting) {
        if (setting == null) {
            return;
        }
        // Only these three bits are read, in this order; for example, taskType 0x11 builds the
        // type 1 task first and then the 0x10 task, and any other bit is ignored.
        for (int type : new int[] {1, 0x10, 0x20}) {
            if ((setting.taskType & type) != 0) {
                Object obj = setting.mSettings.get(type);
                // A missing entry, or one that is not a ProcessScanSetting, gets a default
                // setting; either way its taskType is then set to the single type.
                ProcessScanSetting procSetting = obj instanceof ProcessScanSetting
                        ? (ProcessScanSetting) obj : new ProcessScanSetting();
                procSetting.taskType = type;
                mTasks.add(new ProcessScanTask(context, procSetting));
            }
        }
    }

    /**
     * Each call starts another thread over the same task list and replaces mThread, so
     * waitComplete follows the latest call only.
     */
    public synchronized void scan(final IScanEngineCallback callback) {
        mThread = new Thread("PowerEngine scan") {
            @Override
            public void run() {
                for (BoostScanTask task : mTasks) {
                    task.scan(callback);
                }
            }
        };
        mThread.start();
    }

    /**
     * Returns at once when scan was never called; on interrupt it sets the flag again and returns
     * without waiting.
     */
    public void waitComplete() {
        Thread thread;
        synchronized (this) {
            thread = mThread;
        }
        if (thread == null) {
            return;
        }
        try {
            thread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public interface IScanEngineCallback {
        void onScanStart(int type);

        void onScanProgress(int type, Object progressData);

        void onScanPreFinish(int type, Object result);

        void onScanFinish(int type, Object result);
    }
}
