package com.alterel.boost.powerengine.process;

import android.text.TextUtils;

/**
 * A running app as the power engine sees it: the app's model plus the scan result it was given
 * and the names of the importance reasons.
 */
public class ProcessModel extends com.alterel.func.process.ProcessModel {
    private int mResult = RESULT_UNKNOWN;
    private int mResultFrom = RESULT_FROM_ONE_KEY;
    private long mRecentestlastActivityTime = 0L;

    @Override
    public void setResult(int result, int resultFrom) {
        super.setResult(result, resultFrom);
        mResult = result;
        mResultFrom = resultFrom;
    }

    @Override
    public void setRecentestlastActivityTime(long time) {
        super.setRecentestlastActivityTime(time);
        mRecentestlastActivityTime = time;
    }

    public long getRecentestlastActivityTime() {
        return mRecentestlastActivityTime;
    }

    public int getResult() {
        return mResult;
    }

    public int getResultFrom() {
        return mResultFrom;
    }

    /**
     * The component the system named as the reason, when the scan found one; else the reason's
     * own name.
     */
    public String getImportanceReasonName(int nImportanceReason) {
        String name = getImportanceReasonName();
        if (!TextUtils.isEmpty(name)) {
            return name;
        }
        switch (nImportanceReason) {
            case REASON_IMPORTANCE_SERVICE_IN_USE:
                return "service";
            case REASON_IMPORTANCE_PROVIDER_IN_USE:
                return "provider";
            case REASON_IMPORTANCE_PROCESS_IN_USE:
                return "process";
            default:
                return "unknown";
        }
    }

    @Override
    public String toString() {
        return "pkg:" + getPkgName() + ", checked:" + isChecked() + ", hide:" + mIsHide
                + ", mem:" + getMemory() + ", importance:" + getImportanceValue()
                + ", check:" + getCheckReason() + ", keep:" + getKeepReason();
    }
}
