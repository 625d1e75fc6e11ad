/*
 * Describes one running process: its name, packages, pid, uid, oom value, extra info, and
 * suggested clean handling.
 */
package com.alterel.boost.boostengine.process;

import java.util.ArrayList;

public class ProcessInfo
{
    public String procName = null;
    public ArrayList<String> pkgList = null;
    public int pid = 0;
    public int oom = 20;
    public int uid = 0;
    public ArrayList<ProcessAdvInfo> advanceInfo = null;
    public ProcessImportanceInfo mProcessImportanceInfo = null;
    /**
     * Holds one of the PROC_SUGGEST_* values.
     */
    public int cleanSuggest = PROC_SUGGEST_CLEAN;
    public static final int PROC_SUGGEST_CLEAN = 0;
    public static final int PROC_SUGGEST_ADVICE_KEEP = 1;
    public static final int PROC_SUGGEST_DONT_CLEAN = 2;
    public int cleanStrategy = PROC_STRATEGY_NORMAL;
    public static final int PROC_STRATEGY_NORMAL = 0;
    public static final int PROC_STRATEGY_KILL = 1;
    public static final int PROC_STRATEGY_FORCESTOP = 2;
    public int mnProcessState = -1;

    /**
     * Replaces the null field initializers, so pkgList and advanceInfo start as empty lists.
     */
    public ProcessInfo() {
        pkgList = new ArrayList<String>();
        advanceInfo = new ArrayList<ProcessAdvInfo>();
    }
}
