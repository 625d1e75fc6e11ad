package com.alterel.func.process;

import android.app.ActivityManager;
import android.content.Context;
import android.os.SystemClock;

import com.alterel.synipc.MemoryChangeParam;
import com.ixvatra.security.MoSecurityApplication;

import java.io.BufferedReader;
import java.io.FileReader;

/**
 * Service-process side of ProcessInfoHelper. The phone's figures are read directly; after a clean
 * the UI reports the memory it freed, and that figure stands in for a lower direct reading (the
 * system lags behind killed processes) until the protection time ends or another app opens.
 */
public class ProcessInfoHelperImpl {
    /** Same span as the clean protection of the boost engine: 2 minutes. */
    private static final long CHANGE_VALID_TIME = 2 * 60 * 1000;
    private static final String MEMINFO_PATH = "/proc/meminfo";

    private static ProcessInfoHelperImpl sInst = null;

    private long mChangedAvailByte = 0;
    private long mChangeTime = 0;

    public static synchronized ProcessInfoHelperImpl getInst() {
        if (sInst == null) {
            sInst = new ProcessInfoHelperImpl();
        }
        return sInst;
    }

    public IPhoneMemoryInfo getProcMemoryInfo() {
        long total = getTotalMemoryByteDirect();
        long avail = getAvailableMemoryByteDirect();
        synchronized (this) {
            if (mChangedAvailByte > 0) {
                if (SystemClock.elapsedRealtime() - mChangeTime < CHANGE_VALID_TIME) {
                    long changed = total > 0 ? Math.min(mChangedAvailByte, total) : mChangedAvailByte;
                    avail = Math.max(avail, changed);
                } else {
                    mChangedAvailByte = 0;
                }
            }
        }
        return new PhoneMemoryInfo(avail, total);
    }

    /**
     * Returns 1 when the figure was taken, 0 for a missing param or one without a positive size.
     */
    public synchronized int setMemoryChange(MemoryChangeParam param) {
        if (param == null || param.getMemoryByte() <= 0) {
            return 0;
        }
        mChangedAvailByte = param.getMemoryByte();
        mChangeTime = SystemClock.elapsedRealtime();
        return 1;
    }

    /** Another app taking the front uses memory again, so the reported figure no longer holds. */
    public synchronized void onAppOpen(String pkgName) {
        if (pkgName == null || pkgName.equals(MoSecurityApplication.getInstance().getPackageName())) {
            return;
        }
        mChangedAvailByte = 0;
    }

    public static long getAvailableMemoryByteDirect() {
        ActivityManager.MemoryInfo mi = getSystemMemoryInfo();
        if (mi != null && mi.availMem > 0) {
            return mi.availMem;
        }
        long avail = readMemInfoKb("MemAvailable:");
        if (avail <= 0) {
            avail = readMemInfoKb("MemFree:") + readMemInfoKb("Cached:");
        }
        return avail * 1024;
    }

    public static long getTotalMemoryByteDirect() {
        ActivityManager.MemoryInfo mi = getSystemMemoryInfo();
        if (mi != null && mi.totalMem > 0) {
            return mi.totalMem;
        }
        return readMemInfoKb("MemTotal:") * 1024;
    }

    private static ActivityManager.MemoryInfo getSystemMemoryInfo() {
        try {
            ActivityManager am = (ActivityManager) MoSecurityApplication.getInstance()
                    .getSystemService(Context.ACTIVITY_SERVICE);
            if (am != null) {
                ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
                am.getMemoryInfo(mi);
                return mi;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /** The kB figure of the /proc/meminfo line starting with key, 0 when absent or unreadable. */
    private static long readMemInfoKb(String key) {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(MEMINFO_PATH), 8192);
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.startsWith(key)) {
                    String[] parts = line.substring(key.length()).trim().split("\\s+");
                    return Long.parseLong(parts[0]);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e) {
                }
            }
        }
        return 0;
    }
}
