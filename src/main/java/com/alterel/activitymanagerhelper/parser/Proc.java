/*
 * Holds a process id and its /proc directory path. Each getter hands that path to ProcUtils, so
 * every call reads afresh and passes on any IOException it throws.
 */
package com.alterel.activitymanagerhelper.parser;

import com.alterel.activitymanagerhelper.utils.ProcUtils;

import java.io.IOException;

/**
 * One /proc/&lt;pid&gt; entry; each value is read from its file when asked for.
 */
public class Proc {
    private final int mPid;
    private final String mDir;

    public Proc(int pid) {
        mPid = pid;
        // Built once, with a trailing slash: pid 1234 gives /proc/1234/.
        mDir = "/proc/" + pid + "/";
    }

    public int getPid() {
        return mPid;
    }

    public String getProcessName() throws IOException {
        return ProcUtils.getCmdline(mDir);
    }

    public int getPPid() throws IOException {
        return ProcUtils.getPPid(mDir);
    }

    public int getUid() throws IOException {
        return ProcUtils.getUid(mDir);
    }

    public int getOomAdj() throws IOException {
        return ProcUtils.getOomAdj(mDir);
    }
}
