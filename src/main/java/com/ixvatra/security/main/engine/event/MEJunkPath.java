package com.ixvatra.security.main.engine.event;

import client.core.model.Event;

/**
 * The item the junk scan is looking at, shown on the junk row while scanning.
 */
public class MEJunkPath extends Event {
    private final String mPath;
    private final boolean mIsScanning;

    public MEJunkPath(String path, boolean isScanning) {
        mPath = path;
        mIsScanning = isScanning;
    }

    public String getPath() {
        return mPath;
    }

    public boolean isScanning() {
        return mIsScanning;
    }
}
