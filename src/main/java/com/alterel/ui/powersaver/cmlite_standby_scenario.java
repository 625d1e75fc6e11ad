/*
 * Builds a report record under the name "cmlite_standby_scenario" through BaseTracer, and defines
 * byte operation codes 1 through 6 that this file declares but does not use itself.
 */
package com.alterel.ui.powersaver;

import com.alterel.functionactivity.report.BaseTracer;

public class cmlite_standby_scenario extends BaseTracer {

    public static final byte OP_SHOW		= 0x01;
    public static final byte OP_HANDLE	  	= 0x02;
    public static final byte OP_CANCEL	 	= 0x03;
    public static final byte OP_IGNORE     	= 0x04;
    public static final byte OP_PRESS_HOME  = 0x05;
    public static final byte OP_BY_OTHER_APP= 0x06;

    public cmlite_standby_scenario() {
        super("cmlite_standby_scenario");
    }

    /**
     * Each argument is stored with set under a fixed key, and the keys do not always match the
     * parameter names: resultpkg is stored as "resultpage" and pkgnames as "pkgname". Whoever
     * reads the record sees the key names, not the Java names.
     */
    public static cmlite_standby_scenario newIntance(byte popup, int frompage, int resultpkg, String pkgnames, byte txttype, byte chargebattery, int chargetime) {
        cmlite_standby_scenario inst = new cmlite_standby_scenario();
        inst.set("popup", popup);
        inst.set("frompage", frompage);
        inst.set("resultpage", resultpkg);
        inst.set("pkgname", pkgnames);
        inst.set("txttype", txttype);
        inst.set("chargebattery", chargebattery);
        inst.set("chargetime", chargetime);
        return inst;
    }
}
