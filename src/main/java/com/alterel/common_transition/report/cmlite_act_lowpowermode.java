/*
 * Report record for the low power mode act event, filled by chained setters that store named
 * fields through BaseTracer.set.
 */
package com.alterel.common_transition.report;

import com.alterel.functionactivity.report.BaseTracer;

public class cmlite_act_lowpowermode extends BaseTracer {

    public static final int START_TIME = 0; // 埋点的首次进来时刻
    public static final int START = 1; // 埋点第一次没有清理进来
    public static final int FOUR_HOUR = 2; // 埋点距离开启超过4小时第一次进来

    public cmlite_act_lowpowermode() {
        super("cmlite_act_lowpowermode");
    }

    /**
     * Each setter returns this, so calls can be chained before the record is sent.
     */
    public cmlite_act_lowpowermode s(int s) {
        set("s", s);
        return this;
    }

    public cmlite_act_lowpowermode enabletime(long enabletime) {
        set("enabletime", enabletime);
        return this;
    }
}
