package com.alterel.activitymanagerhelper;

import android.app.ActivityManager;
import android.content.ComponentName;

/**
 * A running process as ActivityManagerHelper lists it, whichever source it came from; the fields
 * mirror ActivityManager.RunningAppProcessInfo, plus the process state (-1 when unknown).
 */
public class RunningAppProcessInfo {
    public String processName;
    public int pid;
    public int uid;
    public String[] pkgList;
    public int lastTrimLevel;
    public int importance;
    public int lru;
    public int importanceReasonCode;
    public int importanceReasonPid;
    public ComponentName importanceReasonComponent;
    public int processState = -1;

    /**
     * Maps a /proc oom_adj value (the old -17..15 scale) to an importance, the way the framework
     * ranks the adj bands.
     */
    public static int oomAdjToImportance(int oomAdj) {
        if (oomAdj <= 0) {
            return ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        } else if (oomAdj == 1) {
            return ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE;
        } else if (oomAdj == 2) {
            return ActivityManager.RunningAppProcessInfo.IMPORTANCE_PERCEPTIBLE;
        } else if (oomAdj <= 5) {
            return ActivityManager.RunningAppProcessInfo.IMPORTANCE_SERVICE;
        }
        return ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
    }
}
