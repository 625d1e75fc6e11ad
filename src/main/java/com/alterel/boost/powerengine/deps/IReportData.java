package com.alterel.boost.powerengine.deps;

/**
 * Where the engine reports its cloud query figures and failures to list running apps.
 */
public interface IReportData {
    void reportData(int nErrorCode, int appCount, long lQueryTimeMS, int nRetryCount, int nBaseUrlIdx);

    void reportGetRunningAppException(Exception e);
}
