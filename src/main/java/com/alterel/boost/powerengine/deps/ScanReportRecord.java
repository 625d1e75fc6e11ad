/*
 * Accumulates cloud query attempts for one scan: times are summed, and the latest non-zero error
 * code and latest positive retry count are kept. For example, (100, 0, 0) then (50, 3, 2) gives
 * 150 ms, error 3, retry 2.
 */
package com.alterel.boost.powerengine.deps;

public class ScanReportRecord {
    private long mlTimeMS = 0L;
    private int mnCount = 0;
    private int mnErrCode = 0;
    private int mnRetryCount = 0;

    public ScanReportRecord() {
    }

    public void addScanTime(long lTimeMS, int nErrCode, int nRetryCount) {
        mlTimeMS += lTimeMS;
        ++mnCount;
        if (nErrCode != 0) {
            mnErrCode = nErrCode;
        }

        if (nRetryCount > 0) {
            mnRetryCount = nRetryCount;
        }
    }

    public int getRetryCount() {
        return mnRetryCount;
    }

    public long getScanTime() {
        return mlTimeMS;
    }

    public int getLastErrCode() {
        return mnErrCode;
    }
}
