package com.ixvatra.security.main.engine.event;

import client.core.model.Event;

/**
 * Junk found so far (running total), or the final total once the scan has finished.
 */
public class MEJunkScanEvent extends Event {
    private final boolean mIsFinished;
    private final long mJunkSize;

    public MEJunkScanEvent(boolean isFinished, long junkSize) {
        mIsFinished = isFinished;
        mJunkSize = junkSize;
    }

    public boolean isFinished() {
        return mIsFinished;
    }

    public long getJunkSize() {
        return mJunkSize;
    }
}
