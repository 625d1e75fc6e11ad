/*
 * Report record for leaving low power mode, with chained setters for the optype, modetime, power
 * and ischarge fields.
 */
package com.alterel.common_transition.report;

import com.alterel.functionactivity.report.BaseTracer;

public class cmlite_lowpowermode_disable extends BaseTracer {

    public static final int OPTYPE_HANDLE = 1;
    public static final int OPTYPE_AUTO = 2; // 4小时计时结束自动退出

    public cmlite_lowpowermode_disable() {
        super("cmlite_lowpowermode_disable");
    }

    /**
     * Each setter stores its argument under the field of the same name and returns this for
     * chaining.
     */
    public cmlite_lowpowermode_disable optype(int optype) {
        set("optype", optype);
        return this;
    }

    public cmlite_lowpowermode_disable modetime(int modetime) {
        set("modetime", modetime);
        return this;
    }

    public cmlite_lowpowermode_disable power(int power) {
        set("power", power);
        return this;
    }

    public cmlite_lowpowermode_disable ischarge(int ischarge) {
        set("ischarge", ischarge);
        return this;
    }
}
