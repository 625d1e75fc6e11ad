package com.ixvatra.security.main.engine.event;

import client.core.model.Event;

/**
 * Storage status: the free percentage of the scanned storage (-1 when unknown) and the number of
 * similar photos found, which the storage row can point to.
 */
public class MESpaceEvent extends Event {
    private final int mPercentage;
    private final int mSimilarPhotoCount;

    public MESpaceEvent(int percentage, int similarPhotoCount) {
        mPercentage = percentage;
        mSimilarPhotoCount = similarPhotoCount;
    }

    public int getPercentage() {
        return mPercentage;
    }

    public int getSimilarPhotoCount() {
        return mSimilarPhotoCount;
    }
}
