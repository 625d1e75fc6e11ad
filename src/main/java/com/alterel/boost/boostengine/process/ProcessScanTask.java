/*
 * Process scan task whose reported type comes from its setting's taskType, such as 1 for boost or
 * 16 for power save.
 */
package com.alterel.boost.boostengine.process;

import android.content.Context;

import com.alterel.boost.boostengine.data.BoostResult;
import com.alterel.boost.boostengine.scan.BoostScanTask;

public class ProcessScanTask extends BoostScanTask<ProcessScanSetting>
{
    public ProcessScanTask(Context context, ProcessScanSetting setting) {
        super(context, setting);
    }

    @Override
    public int getType() {
        return mSetting.taskType;
    }

    @Override
    public BoostResult scanSync() {
        return null;
    }

    @Override
    public void scan(IScanTaskCallback callback) {
    }
}
