/*
 * Records the last CPU optimization applied to one abnormal app: when it happened, its type code
 * and the AbnormalCpuApp it concerns. Plain getters and setters store these without any checks.
 */
package com.alterel.func.process;

import com.alterel.watcher.AbnormalCpuApp;

/**
 * CPU优化历史类型
 *
 */
public class CpuOptHistoryModel {

    /**
     * 上次优化时间
     */
    private long mLastOptTime;

    /**
     * 上次优化的类型
     */
    private int mLastOptType;

    /**
     * 对应的abnormalCpuApp
     */
    private AbnormalCpuApp mAbnormalCpuApp;

    public long getLastOptTime() {
        return mLastOptTime;
    }

    public void setLastOptTime(long mLastOptTime) {
        this.mLastOptTime = mLastOptTime;
    }

    public AbnormalCpuApp getAbnormalCpuApp() {
        return mAbnormalCpuApp;
    }

    public void setAbnormalCpuApp(AbnormalCpuApp abnormalCpuApp) {
        mAbnormalCpuApp = abnormalCpuApp;
    }

    public int getLastOptType() {
        return mLastOptType;
    }

    public void setLastOptType(int mLastOptType) {
        this.mLastOptType = mLastOptType;
    }


}
