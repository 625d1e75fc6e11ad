/*
 * Holds two fields for a cmlite_fb_share row: stype, a login and permission state from the TYPE
 * codes, and op, an outcome from the OP codes. The setters only store values, and sending the row
 * is left to callers through BaseTracer.
 */
package com.alterel.ui.boost.report;

import com.alterel.functionactivity.report.BaseTracer;

public class cmlite_fb_share extends BaseTracer {

    public final static byte OP_DEFAULT = 0;
    public final static byte OP_NULL = 1;
    public final static byte OP_SHARE_SUCCESS = 2;
    public final static byte OP_LOGIN_SUCCESS = 3;
    public final static byte OP_JSON_ERROR = 4;
    public final static byte OP_OTHER_ERROR = 5;

    public final static byte TYPE_NO_LOGIN_NO_PERMISSION = 1;
    public final static byte TYPE_LOGIN_NO_PERMISSION = 2;
    public final static byte TYPE_LOGIN_PERMISSION = 3;

    public cmlite_fb_share(){
        super("cmlite_fb_share");
    }

    public void setType(byte bType) {
        this.set("stype", bType);
    }

    public void setOp(byte bOP) {
        this.set("op", bOP);
    }
}
