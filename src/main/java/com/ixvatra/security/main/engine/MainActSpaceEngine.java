/*
 * Fills a storage-distribution map through SpaceCommonUtils and publishes the available-space
 * percentage in an MESpaceEvent sent as final. resume() just repeats start(), refilling the map
 * and publishing again.
 */
package com.ixvatra.security.main.engine;

import com.alterel.ui.space.item.SpaceCommonUtils;
import com.ixvatra.security.main.engine.event.MESpaceEvent;

import java.util.LinkedHashMap;

/**
 * 空间扫描 引擎
 */
public class MainActSpaceEngine {
    private static final String TAG = "MainActSpaceEngine";
    public static final int SPACESTATUS_ERROR = -1;
    /**
     * Key looked up in the distribution map to pick the entry whose available percentage is
     * reported.
     */
    private int mSpaceStatus = 1;
    private int mProgress = 0;

    private LinkedHashMap<Integer, SpaceCommonUtils.SpaceDistribute> mSpaceDistributeMap
            = new LinkedHashMap<Integer, SpaceCommonUtils.SpaceDistribute>();

    public void start() {
        SpaceCommonUtils.getStorageDistribution(mSpaceDistributeMap, true);
        MainActEngineManager.notifyEvent(true, new MESpaceEvent(getSpaceStatusPercentage(), 0), false);
    }

    public void resume() {
        start();
    }

    /**
     * 获取空间状态百分比
     */
    public int getSpaceStatusPercentage() {
        // Returns SPACESTATUS_ERROR (-1) until the map holds an entry for mSpaceStatus, for
        // example before start() has run.
        int availRatio = SPACESTATUS_ERROR;
        if (mSpaceDistributeMap.containsKey(mSpaceStatus)) {
            SpaceCommonUtils.SpaceDistribute spaceAvailStatus = mSpaceDistributeMap.get(mSpaceStatus);
            availRatio = spaceAvailStatus.calcAvailPercentage();
        }

        return availRatio;
    }

    public int getProgress() {
        return mProgress;
    }
}
