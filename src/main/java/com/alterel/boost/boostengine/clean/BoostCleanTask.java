package com.alterel.boost.boostengine.clean;

import android.content.Context;

import com.alterel.boost.boostengine.data.BoostResult;

/**
 * One clean of the boost engine, of the type getType() names; it works on the result the scan of
 * that type left in BoostDataManager, or on the items its setting lists.
 */
public abstract class BoostCleanTask<T> {
    protected Context mContext;
    protected T mSetting;

    public BoostCleanTask(Context context, T setting) {
        mContext = context;
        mSetting = setting;
    }

    public abstract int getType();

    public abstract BoostResult cleanSync();

    public abstract void clean(ICleanTaskCallback callback);

    public interface ICleanTaskCallback {
        void onCleanStart();

        void onCleanProgress(Object progress);

        void onCleanFinish(Object result);
    }
}
