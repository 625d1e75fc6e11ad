package com.alterel.boost.boostengine.data;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the latest result of each engine task type for this process, and which types are being
 * scanned right now. Callbacks registered for a type fire once, on its next updateResult.
 */
public class BoostDataManager {

    public interface DataUpdateCallback {
        void onDataUpdate(Object data);
    }

    private static BoostDataManager sInstance = null;

    private final SparseArray<BoostResult> mResults = new SparseArray<BoostResult>();
    private final SparseArray<Boolean> mScanning = new SparseArray<Boolean>();
    private final SparseArray<List<DataUpdateCallback>> mCallbacks = new SparseArray<List<DataUpdateCallback>>();

    public static synchronized BoostDataManager getInstance() {
        if (sInstance == null) {
            sInstance = new BoostDataManager();
        }
        return sInstance;
    }

    public synchronized BoostResult getResult(int type) {
        return mResults.get(type);
    }

    /**
     * Stores the result, ends the scanning state of the type and hands the result to the waiting
     * callbacks (outside the lock).
     */
    public void updateResult(int type, BoostResult result) {
        List<DataUpdateCallback> callbacks;
        synchronized (this) {
            mResults.put(type, result);
            mScanning.remove(type);
            callbacks = mCallbacks.get(type);
            mCallbacks.remove(type);
        }
        if (callbacks != null) {
            for (DataUpdateCallback cb : callbacks) {
                cb.onDataUpdate(result);
            }
        }
    }

    public synchronized boolean isScanning(int type) {
        Boolean b = mScanning.get(type);
        return b != null && b;
    }

    public synchronized void setScan(int type, boolean scanning) {
        if (scanning) {
            mScanning.put(type, true);
        } else {
            mScanning.remove(type);
        }
    }

    public synchronized boolean isDataValid(int type) {
        BoostResult result = mResults.get(type);
        return result != null && result.isDataValid();
    }

    /**
     * If the scan of the type already ended, the callback gets the stored result at once.
     */
    public void registerCallback(int type, DataUpdateCallback callback) {
        if (callback == null) {
            return;
        }
        BoostResult now;
        synchronized (this) {
            if (isScanning(type)) {
                List<DataUpdateCallback> list = mCallbacks.get(type);
                if (list == null) {
                    list = new ArrayList<DataUpdateCallback>();
                    mCallbacks.put(type, list);
                }
                list.add(callback);
                return;
            }
            now = mResults.get(type);
        }
        callback.onDataUpdate(now);
    }

    public synchronized void clearResult(int type) {
        mResults.remove(type);
    }
}
