package com.ixvatra.security.main.engine.event;

import client.core.model.Event;

/**
 * Junk clean result: the junk still left after the clean (what the score counts) and the size
 * that was cleaned.
 */
public class MEJunkCleanEvent extends Event {
    private final boolean mIsFinished;
    private final long mJunkSize;
    private final long mCleanedSize;

    public MEJunkCleanEvent(boolean isFinished, long junkSize, long cleanedSize) {
        mIsFinished = isFinished;
        mJunkSize = junkSize;
        mCleanedSize = cleanedSize;
    }

    public boolean isFinished() {
        return mIsFinished;
    }

    public long getJunkSize() {
        return mJunkSize;
    }

    public long getCleanedSize() {
        return mCleanedSize;
    }
}
