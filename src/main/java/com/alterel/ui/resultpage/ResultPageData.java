/*
 * Collects the boost and junk-clean results into one process-wide ResultHelper.MainResult, which
 * the result page reads back through getMainResult. setBoostResult and setJunkResult each write
 * only their own fields, so either may be called first. reset clears the data between runs, and
 * every getMainResult call logs the current values first.
 */
package com.alterel.ui.resultpage;

import com.alterel.security.utils.Logg;
import com.alterel.ui.boost.BoostCleanResult;
import com.alterel.ui.resultpage.lite.ResultHelper;

public class ResultPageData {

    /**
     * This object is created once and never replaced; setters change it in place, so a reference
     * returned earlier sees later updates.
     */
    private ResultHelper.MainResult mMainResult = new ResultHelper.MainResult();

    private static ResultPageData mInstance = null;

    /**
     * Synchronized so that two first calls at the same moment cannot create two instances; no
     * other method is synchronized.
     */
    synchronized public static ResultPageData getInstance() {
        if (mInstance == null) {
            mInstance = new ResultPageData();
        }
        return mInstance;
    }

    public ResultHelper.MainResult getMainResult() {
        print();
        return mMainResult;
    }

    public void setBoostResult(BoostCleanResult boostCleanResult) {
        // Fields are copied one by one, and the two lists are assigned by reference; a null
        // argument throws before anything is written.
        mMainResult.mCleanedMemorySize = boostCleanResult.mBoostedMemorySize;
        mMainResult.mBoostPercent = boostCleanResult.mBoostedPercent;
        mMainResult.mBoostedTemp = boostCleanResult.mBoostedTemp;
        mMainResult.mCurTemp = boostCleanResult.mCurrentTemp;
        mMainResult.laggingAutoStartList = boostCleanResult.mLaggingAutoStartList;
        mMainResult.laggingCPUList = boostCleanResult.mLaggingCpuList;
    }

    public void setJunkResult(long cleanJunkSize) {
        mMainResult.mCleanedJunkSize = cleanJunkSize;
    }

    // 完成结果页数据的重置
    public void reset() {
        mMainResult.reset();
    }

    public void print() {
        StringBuilder stringBuilder = new StringBuilder("MainResult # ");
        // Only memory size, boost percent and the two temperatures are logged; junk size and the
        // lists are left out.
        stringBuilder.append("memorySize=").append(mMainResult.mCleanedMemorySize)
                .append(",boostPercent=").append(mMainResult.mBoostPercent)
                .append(",boostTemp=").append(mMainResult.mBoostedTemp)
                .append(",nowTemp=").append(mMainResult.mCurTemp);

        Logg.d(stringBuilder.toString());
    }
}
