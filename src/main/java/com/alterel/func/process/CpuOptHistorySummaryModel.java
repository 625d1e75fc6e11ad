package com.alterel.func.process;

/**
 * One app's row of the CPU optimisation summary: how often and when it was last optimised.
 */
public class CpuOptHistorySummaryModel {
    private String mPkgName;
    private String mTitle;
    private int mTotalTimes;
    private boolean mUninstalled;
    private long mRecentTime;

    public void setPkgName(String pkgName) {
        mPkgName = pkgName;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public void setTotalTimes(int totalTimes) {
        mTotalTimes = totalTimes;
    }

    public void setUninstalled(boolean uninstalled) {
        mUninstalled = uninstalled;
    }

    public void setRecentTime(long recentTime) {
        mRecentTime = recentTime;
    }
}
