/*
 * Reports one cleaned boost item as an Event. The type and finish flag come from the constructor
 * but, unlike the all-items event, can still be changed through setters. Size and clean percent
 * are set afterwards.
 */
package com.ixvatra.security.main.engine.event;

import client.core.model.Event;

import com.alterel.ui.boost.BoostScanWrapper;

/**
 * One boost item cleaned. The size is the used memory percentage for MEMORY and the current
 * temperature for CPU.
 */
public class MEBoostCleanEvent extends Event {
    private BoostScanWrapper.SCAN_TYPE mType;
    private boolean mIsFinish;
    /**
     * Its meaning depends on mType, so read it together with getType; it is 0 until setSize is
     * called.
     */
    private int mSize;
    /**
     * It is 0 until setCleanPercent is called, and no range is enforced here.
     */
    private int mCleanPercent;

    public MEBoostCleanEvent(BoostScanWrapper.SCAN_TYPE type, boolean isFinish) {
        mType = type;
        mIsFinish = isFinish;
    }

    public BoostScanWrapper.SCAN_TYPE getType() {
        return mType;
    }

    public void setType(BoostScanWrapper.SCAN_TYPE type) {
        mType = type;
    }

    public boolean isFinish() {
        return mIsFinish;
    }

    public void setFinish(boolean isFinish) {
        mIsFinish = isFinish;
    }

    public int getSize() {
        return mSize;
    }

    public void setSize(int size) {
        mSize = size;
    }

    public int getCleanPercent() {
        return mCleanPercent;
    }

    public void setCleanPercent(int cleanPercent) {
        mCleanPercent = cleanPercent;
    }
}
