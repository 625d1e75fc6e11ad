package com.alterel.boost.boostengine.process;

import com.alterel.boost.boostengine.data.BoostResult;
import com.alterel.func.process.ProcessInfoHelper;
import com.alterel.func.process.ProcessModel;

import java.util.Iterator;

/**
 * Running apps found by a process scan (task type 1 or 16), with the phone's available memory
 * when the list was taken and, after a clean, the memory the clean freed.
 */
public class ProcessResult extends BoostResult<ProcessModel> {
    /** Bytes freed by the last clean of this result. */
    public long mTotalCleanMem = 0L;
    /** Available memory in bytes, read when the data was set or after a clean. */
    public long mTotalAvailMem = 0L;

    private int mnScanTaskType = 1;

    public int getScanTaskType() {
        return mnScanTaskType;
    }

    public void setScanTaskType(int taskType) {
        mnScanTaskType = taskType;
    }

    @Override
    protected void updatePrivateDataLocked() {
        mTotalAvailMem = ProcessInfoHelper.getAvailableMemoryByteNoCache();
    }

    /**
     * Takes a ProcessModel or a package name and drops every entry of that package.
     */
    @Override
    protected void removeDataLocked(Object data) {
        String pkg = null;
        if (data instanceof ProcessModel) {
            pkg = ((ProcessModel) data).getPkgName();
        } else if (data instanceof String) {
            pkg = (String) data;
        }
        if (pkg == null || mData == null) {
            return;
        }
        for (Iterator<ProcessModel> it = mData.iterator(); it.hasNext(); ) {
            ProcessModel model = it.next();
            if (model != null && pkg.equals(model.getPkgName())) {
                it.remove();
            }
        }
    }

    @Override
    protected boolean isDataValidLocked() {
        return ProcessHelper.isScanDataVaild(mnScanTaskType);
    }

    /**
     * Drops the shown entries that are checked, the ones a clean stops.
     */
    @Override
    public void removeAllChecked() {
        synchronized (mLock) {
            if (mData == null) {
                return;
            }
            for (Iterator<ProcessModel> it = mData.iterator(); it.hasNext(); ) {
                ProcessModel model = it.next();
                if (model != null && !model.mIsHide && model.isChecked()) {
                    it.remove();
                }
            }
        }
    }
}
