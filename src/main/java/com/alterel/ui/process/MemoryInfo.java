package com.alterel.ui.process;

import android.app.ActivityManager;
import android.content.Context;

import com.ixvatra.security.MoSecurityApplication;

/**
 * The memory figures of one moment, as the system reports them: total and available bytes and
 * the used share.
 */
public class MemoryInfo {
    private long mTotal;
    private long mAvailable;

    public static MemoryInfo newInstance() {
        MemoryInfo info = new MemoryInfo();
        ActivityManager am = (ActivityManager) MoSecurityApplication.getInstance()
                .getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null) {
            ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
            am.getMemoryInfo(mi);
            info.mTotal = mi.totalMem;
            info.mAvailable = mi.availMem;
        }
        return info;
    }

    /** Used memory in percent, 0 to 100; 0 when the total is unknown. */
    public int getPercent() {
        if (mTotal <= 0) {
            return 0;
        }
        long used = Math.max(0, mTotal - mAvailable);
        return (int) Math.min(100, used * 100 / mTotal);
    }
}
