/*
 * Report record for the low power mode page, with chained setters for status, frompage and op. The
 * STATUS constants are the sequential values 1 to 4.
 */
package com.alterel.common_transition.report;

import com.alterel.functionactivity.report.BaseTracer;

public class cmlite_lowpowermode_page extends BaseTracer {

    public final static int STATUS_ON = 1; // 低能省电模式开启时进入短期开发
    public final static int STATUS_OFF = 2; // 低能省电模式关闭时进入短期开发
    public final static int STATUS_ON_ABNORMALDATA = 3; // 低能省电模式是开启状态，但因为数据不准，关闭界面显示的是开启的状态
    public final static int STATUS_ON_CPU = 4; // 低能省电模式是开启状态，关闭界面是开启的状态，并且统计到有后台进程是超过15s/10min

    /**
     * Apart from OP_NO, the op values are distinct powers of two: 2, 4, 8 and 16.
     */
    public final static int OP_NO = 0; // 页面停留后按退出上报
    public final static int OP_ON = 2; // 页面停留点击开启按钮
    public final static int OP_OFF = 4; // 页面停留点击关闭按钮
    public final static int OP_OPTIMIZE = 8; // 点击上部立即优化或立即降低耗电按钮上报
    public final static int OP_BOTTOM = 16; // 点击底部“你有xx个应用消耗电”按钮上报

    public cmlite_lowpowermode_page() {
        super("cmlite_lowpowermode_page");
    }

    public cmlite_lowpowermode_page status(int status) {
        set("status", status);
        return this;
    }

    /**
     * frompage takes any caller-supplied int; no constants for it are declared here.
     */
    public cmlite_lowpowermode_page frompage(int frompage) {
        set("frompage", frompage);
        return this;
    }

    public cmlite_lowpowermode_page op(int op) {
        set("op", op);
        return this;
    }
}
