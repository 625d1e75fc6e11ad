package com.alterel.boost.boostengine.process;

import android.content.Context;

import com.alterel.boost.boostengine.clean.BoostCleanTask;
import com.alterel.boost.boostengine.data.BoostDataManager;
import com.alterel.boost.boostengine.data.BoostResult;
import com.alterel.func.process.ProcessInfoHelper;
import com.alterel.func.process.ProcessModel;
import com.alterel.func.process.ProcessUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Stops running apps: those in cleanData, or else the shown and checked ones of the scan result
 * of the task type (all shown ones with mbAllDataToClean). Stopped apps leave the stored result,
 * which then carries the memory freed and the memory available afterwards.
 */
public class ProcessCleanTask extends BoostCleanTask<ProcessCleanSetting> {

    public ProcessCleanTask(Context context, ProcessCleanSetting setting) {
        super(context, setting);
    }

    @Override
    public int getType() {
        return mSetting.taskType;
    }

    @Override
    public BoostResult cleanSync() {
        BoostResult stored = BoostDataManager.getInstance().getResult(getType());
        ProcessResult result = (stored instanceof ProcessResult) ? (ProcessResult) stored : new ProcessResult();
        result.setScanTaskType(getType());

        List<ProcessModel> toClean = new ArrayList<ProcessModel>();
        if (mSetting.cleanData != null && !mSetting.cleanData.isEmpty()) {
            toClean.addAll(mSetting.cleanData);
        } else {
            List<ProcessModel> data = result.getData();
            if (data != null) {
                synchronized (data) {
                    for (ProcessModel model : data) {
                        if (model != null && !model.mIsHide && (model.isChecked() || mSetting.mbAllDataToClean)) {
                            toClean.add(model);
                        }
                    }
                }
            }
        }

        long cleaned = 0L;
        List<ProcessModel> stopped = new ArrayList<ProcessModel>();
        for (ProcessModel model : toClean) {
            if (model == null || model.getKillLevel() == ProcessModel.KILL_LEVEL.UNABLE) {
                continue;
            }
            if (ProcessUtils.kill(model)) {
                cleaned += model.getMemory();
                stopped.add(model);
            }
        }
        // The list handed to postCleanHandler names the stopped apps, so it sees them checked.
        ProcessResult done = new ProcessResult();
        done.setScanTaskType(getType());
        done.updateData(stopped);
        done.mTotalCleanMem = cleaned;
        ProcessHelper.postCleanHandler(done);

        for (ProcessModel model : stopped) {
            result.removeData(model);
        }
        result.mTotalCleanMem = cleaned;
        result.mTotalAvailMem = done.mTotalAvailMem;
        return result;
    }

    @Override
    public void clean(ICleanTaskCallback callback) {
        if (callback != null) {
            callback.onCleanStart();
        }
        BoostResult result = cleanSync();
        if (callback != null) {
            callback.onCleanFinish(result);
        }
    }
}
