/*
 * The constructor builds the task list once, in a fixed order: processes, then system cache, then
 * paths. clean runs those tasks in that order. It relays each task's callbacks to the engine
 * callback, tagged with the task's type. If a task throws or returns without finishing, runTask
 * sends the finish with a null result itself.
 */
package com.alterel.boost.boostengine.clean;

import android.content.Context;

import com.alterel.boost.boostengine.junk.PathCleanSetting;
import com.alterel.boost.boostengine.junk.PathCleanTask;
import com.alterel.boost.boostengine.junk.SysCacheCleanSetting;
import com.alterel.boost.boostengine.junk.SysCacheCleanTask;
import com.alterel.boost.boostengine.process.ProcessCleanSetting;
import com.alterel.boost.boostengine.process.ProcessCleanTask;
import com.alterel.boost.boostengine.scan.ScanTaskHelper;
import com.alterel.util.OpLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Cleans what the scans of the types in BoostCleanSetting.taskType found: processes (1, 16),
 * system cache (0x80, where it can be scanned), apk files (0x20) and ad folders (0x40). Tasks run
 * one after another on a thread of their own, and each one ends with exactly one onCleanFinish.
 */
public class BoostCleanEngine {
    private static final String TAG = "BoostCleanEngine";
    /**
     * Filled only by the constructor. It stays empty when the setting is null, and clean then
     * starts a thread that does nothing.
     */
    private final List<BoostCleanTask> mTasks = new ArrayList<BoostCleanTask>();
    private final Context mContext;

    public BoostCleanEngine(Context ctx, BoostCleanSetting setting) {
        mContext = ctx;
        if (setting != null) {
            prepareTasks(setting);
        }
    }

    public int getTaskCount() {
        return mTasks.size();
    }

    private void prepareTasks(BoostCleanSetting setting) {
        // Each set process bit gets its own task. A setting stored under that bit is reused and
        // changed in place, otherwise a default is made. Its taskType and mnFrom are always
        // overwritten.
        for (int type : new int[] {1, 16}) {
            if ((setting.taskType & type) != 0) {
                Object obj = setting.mSettings.get(type);
                ProcessCleanSetting procSetting = obj instanceof ProcessCleanSetting
                        ? (ProcessCleanSetting) obj : new ProcessCleanSetting();
                procSetting.taskType = type;
                procSetting.mnFrom = setting.from;
                mTasks.add(new ProcessCleanTask(mContext, procSetting));
            }
        }
        // The 0x80 bit is skipped when the system cache cannot be scanned, so getTaskCount can be
        // lower than the number of bits set.
        if ((setting.taskType & 0x80) != 0 && ScanTaskHelper.canScanSysCache()) {
            Object obj = setting.mSettings.get(0x80);
            mTasks.add(new SysCacheCleanTask(mContext, obj instanceof SysCacheCleanSetting
                    ? (SysCacheCleanSetting) obj : new SysCacheCleanSetting()));
        }
        for (int type : new int[] {0x20, 0x40}) {
            if ((setting.taskType & type) != 0) {
                Object obj = setting.mSettings.get(type);
                PathCleanSetting pathSetting = obj instanceof PathCleanSetting
                        ? (PathCleanSetting) obj : new PathCleanSetting();
                // dataType 0 cleans apk files, any other value ad folders.
                pathSetting.dataType = (type == 0x20) ? 0 : 1;
                mTasks.add(new PathCleanTask(mContext, pathSetting));
            }
        }
    }

    public void clean(final ICleanEngineCallback callback) {
        // Each call starts its own thread over the same task list.
        Thread thread = new Thread("BoostCleanEngine clean") {
            @Override
            public void run() {
                // runTask returns before the next task begins, so tasks do not overlap within one
                // thread.
                for (BoostCleanTask task : mTasks) {
                    runTask(task, callback);
                }
            }
        };
        thread.start();
    }

    private void runTask(BoostCleanTask task, final ICleanEngineCallback callback) {
        // PathCleanTask reports 32 for both kinds, so the type comes from its setting.
        final int type = (task instanceof PathCleanTask)
                ? (((PathCleanSetting) task.mSetting).dataType == 0 ? 0x20 : 0x40) : task.getType();
        // A one-element array, so the anonymous callback can set a flag that this method reads
        // afterwards.
        final boolean[] finished = {false};
        try {
            task.clean(new BoostCleanTask.ICleanTaskCallback() {
                @Override
                public void onCleanStart() {
                    if (callback != null) {
                        callback.onCleanStart(type);
                    }
                }

                @Override
                public void onCleanProgress(Object progress) {
                    if (callback != null) {
                        callback.onCleanProgress(type, progress);
                    }
                }

                @Override
                public void onCleanFinish(Object result) {
                    finished[0] = true;
                    if (callback != null) {
                        callback.onCleanFinish(type, result);
                    }
                }
            });
        } catch (Exception e) {
            // The failure is logged and not rethrown, so later tasks still run.
            OpLog.x(TAG, "clean " + type + " failed: " + e);
        }
        // Covers a task that threw or returned without calling onCleanFinish. The caller still
        // gets a finish, with a null result.
        if (!finished[0] && callback != null) {
            callback.onCleanFinish(type, null);
        }
    }

    /**
     * For path tasks taskType is 0x20 or 0x40. Other tasks report whatever their getType returns.
     */
    public interface ICleanEngineCallback {
        void onCleanStart(int taskType);

        void onCleanProgress(int taskType, Object progress);

        void onCleanFinish(int taskType, Object result);
    }
}
