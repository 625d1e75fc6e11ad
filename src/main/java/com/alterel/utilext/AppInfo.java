package com.alterel.utilext;

/**
 * How an app has been used, as the power engine reads it: when it was last opened, how often and
 * for how long in all.
 */
public class AppInfo {
    private String mPackageName;
    private long mLastOpenTime;
    private long mTotalOpenTime;
    private int mTotalOpenCount;

    public String getPackageName() {
        return mPackageName;
    }

    public void setPackageName(String packageName) {
        mPackageName = packageName;
    }

    public long getLastOpenTime() {
        return mLastOpenTime;
    }

    public void setLastOpenTime(long lastOpenTime) {
        mLastOpenTime = lastOpenTime;
    }

    public void setTotalOpenTime(long totalOpenTime) {
        mTotalOpenTime = totalOpenTime;
    }

    public void setTotalOpenCount(int totalOpenCount) {
        mTotalOpenCount = totalOpenCount;
    }
}
