package com.ixvatra.security.main.engine.event;

import client.core.model.Event;

/**
 * Combined scan or clean progress of the main-page engines, 0..100.
 */
public class MEProgressEvent extends Event {
    private final int mProgress;
    private final boolean mIsCleaned;

    public MEProgressEvent(int progress, boolean isCleaned) {
        mProgress = progress;
        mIsCleaned = isCleaned;
    }

    public int getProgress() {
        return mProgress;
    }

    /**
     * True while the progress counts the clean phase, false for the scan phase.
     */
    public boolean isCleaned() {
        return mIsCleaned;
    }
}
