package com.alterel.watcher;

/**
 * A package on top: its name, the activity seen on top (may be null) and when it came on top.
 */
public class RunningTaskModel {
    public final String pkgName;
    public final String activityName;
    public final long startTime;

    public RunningTaskModel(String pkgName, String activityName, long startTime) {
        this.pkgName = pkgName;
        this.activityName = activityName;
        this.startTime = startTime;
    }
}
