/*
 * Carries the outcome of cleaning every boost item as an Event. The finish flag is fixed when the
 * event is built, and the cleaned flag and memory percentage are filled in afterwards through
 * setters.
 */
package com.ixvatra.security.main.engine.event;

import client.core.model.Event;

/**
 * All boost items cleaned, with the used memory percentage after the clean.
 */
public class MEBoostCleanAllFinishEvent extends Event {
    private final boolean mIsFinish;
    /**
     * Defaults to false until setCleaned is called.
     */
    private boolean mIsCleaned;
    /**
     * Defaults to 0 until setCurrentMemoryPercentage is called.
     */
    private int mCurrentMemoryPercentage;

    public MEBoostCleanAllFinishEvent(boolean isFinish) {
        mIsFinish = isFinish;
    }

    public boolean isFinish() {
        return mIsFinish;
    }

    public boolean isCleaned() {
        return mIsCleaned;
    }

    public void setCleaned(boolean isCleaned) {
        mIsCleaned = isCleaned;
    }

    public int getCurrentMemoryPercentage() {
        return mCurrentMemoryPercentage;
    }

    public void setCurrentMemoryPercentage(int percentage) {
        mCurrentMemoryPercentage = percentage;
    }
}
