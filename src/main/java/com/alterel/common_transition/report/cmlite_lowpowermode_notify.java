/*
 * Report record for low power mode notifications, with chained setters for the notifytype and op
 * fields.
 */
package com.alterel.common_transition.report;

import com.alterel.functionactivity.report.BaseTracer;

public class cmlite_lowpowermode_notify extends BaseTracer {

    public static final int SHOW = 0; // 触发后弹通知栏
    public static final int CLICK = 2; // 点击通知打开应用详情界面上报
    public static final int NOTIFY_ABNORMAL = 3; // 触发后不允许弹通知栏，上报原因
    /**
     * These values overlap with the ones above; for example NOTIFY_NOT_FIRST and CLICK are both 2,
     * so the field a constant is passed to decides what it means.
     */
    public static final int NOTIFY_FIRST = 1;
    public static final int NOTIFY_NOT_FIRST = 2;

    public cmlite_lowpowermode_notify() {
        super("cmlite_lowpowermode_notify");
    }

    public cmlite_lowpowermode_notify notifytype(int notifytype) {
        set("notifytype", notifytype);
        return this;
    }

    public cmlite_lowpowermode_notify op(int op) {
        set("op", op);
        return this;
    }
}
