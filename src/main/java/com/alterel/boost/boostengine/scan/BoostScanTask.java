/*
 * Subclasses return a result from scanSync, or report it through IScanTaskCallback from scan; the
 * setting's isUseDataManager flag tells them whether to hand the result to BoostDataManager.
 */
package com.alterel.boost.boostengine.scan;

import android.content.Context;

import com.alterel.boost.boostengine.data.BoostResult;

/**
 * One scan of the boost engine, of the type getType() names (a bit of BoostScanSetting.taskType).
 */
public abstract class BoostScanTask<T extends BaseScanSetting> {
    protected Context mContext;
    protected T mSetting;

    public BoostScanTask(Context context, T setting) {
        mContext = context;
        mSetting = setting;
    }

    public abstract int getType();

    public abstract BoostResult scanSync();

    public abstract void scan(IScanTaskCallback callback);

    /**
     * A task built with a null setting never uses the data manager.
     */
    public boolean isUseDataManager() {
        return mSetting != null && mSetting.isUseDataManager;
    }

    public interface IScanTaskCallback {
        void onScanStart();

        void onScanProgress(Object progress);

        void onScanPreFinish(Object result);

        void onScanFinish(Object result);
    }
}
