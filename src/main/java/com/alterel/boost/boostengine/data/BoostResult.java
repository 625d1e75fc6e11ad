package com.alterel.boost.boostengine.data;

import java.util.ArrayList;
import java.util.List;

/**
 * Result of one engine task, kept by BoostDataManager under the task type. The list and the
 * subclass's own figures change only under mLock.
 */
public abstract class BoostResult<T> {
    protected List<T> mData = null;
    protected final Object mLock = new Object();

    /**
     * The list itself, not a copy: tasks and removeAllChecked work on it in place.
     */
    public List<T> getData() {
        synchronized (mLock) {
            return mData;
        }
    }

    /**
     * Takes a copy of data (null gives an empty list) and lets the subclass refresh its figures.
     */
    public void updateData(List<T> data) {
        synchronized (mLock) {
            mData = (data == null) ? new ArrayList<T>() : new ArrayList<T>(data);
            updatePrivateDataLocked();
        }
    }

    public void removeData(Object data) {
        synchronized (mLock) {
            removeDataLocked(data);
        }
    }

    public boolean isDataValid() {
        synchronized (mLock) {
            return mData != null && isDataValidLocked();
        }
    }

    protected abstract void updatePrivateDataLocked();

    protected abstract void removeDataLocked(Object data);

    protected abstract boolean isDataValidLocked();

    public abstract void removeAllChecked();
}
