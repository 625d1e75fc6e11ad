package com.alterel.boost.powerengine.scan;

/**
 * One scan run by the power engine.
 */
public abstract class BoostScanTask {

    public abstract int getType();

    /**
     * Runs on the engine's thread and reports to the engine's callback under getType().
     */
    public abstract void scan(BoostScanEngine.IScanEngineCallback callback);

    /**
     * Reports of a scan step without a type, such as the cloud step of a process scan.
     */
    public interface IScanTaskCallback {
        void onScanStart();

        void onScanProgress(Object progress);

        void onScanPreFinish(Object result);

        void onScanFinish(Object result);
    }
}
