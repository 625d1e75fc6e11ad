package com.ixvatra.security.main.engine.event;

import client.core.model.Event;

import com.alterel.ui.boost.BoostScanWrapper;
import com.ixvatra.security.main.engine.MainActBoostEngine;

/**
 * Boost scan result. Problem and normal items are kept as bit sets of the MainActBoostEngine
 * TYPE_* codes.
 */
public class MEBoostScanEvent extends Event {
    private final boolean mIsFinish;
    private int mProblem = MainActBoostEngine.TYPE_NONE;
    private int mNormal = MainActBoostEngine.TYPE_NONE;
    private BoostScanWrapper.ScanResultLagging mLagging;
    private BoostScanWrapper.ScanResultMemeory mMemory;
    private BoostScanWrapper.ScanResultCPU mCpu;

    public MEBoostScanEvent(boolean isFinish) {
        mIsFinish = isFinish;
    }

    public boolean isFinish() {
        return mIsFinish;
    }

    public void addProblem(int type) {
        mProblem |= type;
    }

    public void addNormal(int type) {
        mNormal |= type;
    }

    public boolean isProblem() {
        return mProblem != MainActBoostEngine.TYPE_NONE;
    }

    /**
     * Lagging is reported through the auto-start (TYPE_APP) and CPU-lagging (TYPE_CPU) codes.
     */
    public boolean isLaggingProblem() {
        return (mProblem & (MainActBoostEngine.TYPE_APP | MainActBoostEngine.TYPE_CPU)) != 0;
    }

    /**
     * The running apps the boost would stop: the memory result's app list, when it has memory to
     * clean.
     */
    public int getBoostCountForScoreCalculate() {
        if (mMemory == null || !mMemory.mHasMemoryToClean || mMemory.mMemoryList == null) {
            return 0;
        }
        return mMemory.mMemoryList.size();
    }

    public BoostScanWrapper.ScanResultLagging getScanResultLagging() {
        return mLagging;
    }

    public void setScanResultLagging(BoostScanWrapper.ScanResultLagging lagging) {
        mLagging = lagging;
    }

    public BoostScanWrapper.ScanResultMemeory getScanResultMemory() {
        return mMemory;
    }

    public void setScanResultMemory(BoostScanWrapper.ScanResultMemeory memory) {
        mMemory = memory;
    }

    public BoostScanWrapper.ScanResultCPU getScanResultCPU() {
        return mCpu;
    }

    public void setScanResultCPU(BoostScanWrapper.ScanResultCPU cpu) {
        mCpu = cpu;
    }
}
