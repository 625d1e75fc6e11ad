/*
 * Serializable outcome of a process clean: a result code that starts as UNKNOW, the number of
 * killed processes and the released memory as a float, each set by the caller.
 */
package com.alterel.func.process;

import java.io.Serializable;

public class ProcessCleanModel implements Serializable {

    /**
     * A fixed serialVersionUID keeps serialized instances readable as long as the class stays
     * compatible.
     */
    private static final long serialVersionUID = -2089291366515665201L;

    private CLEAN_RESULT mResultCode = CLEAN_RESULT.UNKNOW;

    private int mKillProcessesCount;

    private float mReleaseMemory;
    
    public CLEAN_RESULT getResultCode() {
        return mResultCode;
    }

    public void setResultCode(CLEAN_RESULT code) {
        this.mResultCode = code;
    }

    public ProcessCleanModel() {

    }

    /**
     * ZERO_PROCESS stands apart from FAIL: the clean ran, but filtering left no process that could
     * be killed.
     */
    public static enum CLEAN_RESULT {

        UNKNOW, // don't know
        FAIL, // fail
        TIMELIMIT, // time limit

        /**
         * 经过筛选，可杀进程为0
         */
        ZERO_PROCESS,

        /**
         * 成功
         */
        SUCCESS;
    }

    public void setKillProcessesCount(int nCount) {
        mKillProcessesCount = nCount;
    }

    public float getReleaseMemory() {
        return mReleaseMemory;
    }

    public void setReleaseMemory(float nMemory) {
        mReleaseMemory = nMemory;
    }
}
