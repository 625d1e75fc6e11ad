package com.alterel.func.process;

import com.alterel.activitymanagerhelper.utils.ProcUtils;
import com.alterel.activitymanagerhelper.utils.FileUtils;

import java.io.IOException;

/**
 * Out-of-memory adjustment of a process, on the old /proc oom_adj scale (-17..15): the higher,
 * the sooner the system kills it. -32 means it could not be read.
 */
public class ProcessOOMInfo {
    public static final int UNKNOWN_ADJ = -32;
    /** Adj from which a process only sits in the background cache. */
    public static final int CACHED_APP_MIN_ADJ = 9;

    public static int GetProcessOOM(int pid) {
        try {
            return ProcUtils.getOomAdj("/proc/" + pid + "/");
        } catch (IOException e) {
            return UNKNOWN_ADJ;
        }
    }

    /**
     * Reads oom_score_adj (-1000..1000) and scales it to oom_adj as the kernel does (x 17 / 1000).
     */
    public static int GetProcessOomFromOomScore(int pid) {
        try {
            String score = FileUtils.read("/proc/" + pid + "/oom_score_adj");
            return Integer.parseInt(score) * 17 / 1000;
        } catch (IOException | NumberFormatException e) {
            return UNKNOWN_ADJ;
        }
    }
}
