/*
 * Fills one "cmlite_lag_pkgdetails" report record through the inherited set call, with each setter
 * writing one fixed key. reset restores defaults for every key. Setters keep no fields, so the
 * record's values live only in what set stored.
 */
package com.alterel.process.abnormaldetection;

import android.text.TextUtils;

import com.alterel.functionactivity.report.BaseTracer;

public final class cmlite_lag_pkgdetails extends BaseTracer {

    private static final boolean DEBUG = false;

    private static final String TAG = "Report";

    private static final String KEY_SOURCE = "pagesource";
    private static final String KEY_PN = "pn";
    private static final String KEY_APPTYPE = "apptype";
    private static final String KEY_SYSCPU = "syscpu";
    private static final String KEY_LAGTYPE = "lagtype";
    private static final String KEY_SENSE = "sense";
    private static final String KEY_ENV = "env";
    private static final String KEY_PKGCPU = "pkgcpu";
    private static final String KEY_RESTARTNUM = "restartnum";
    private static final String KEY_ISROOT = "isroot";
    private static final String KEY_OP = "op";
    private static final String KEY_ISFIX = "isfix";

    /**
     * Lag codes for setLagType; the values match those in cmlite_lag_push.
     */
    public static final int LAG_FREQSTART = 1;
    public static final int LAG_CPU = 2;

    /**
     * Codes for setRoot.
     */
    public static final int ROOT_CM = 1;
    public static final int ROOT_MOBILE = 2;
    public static final int ROOT_NONE = 3;

    /**
     * Codes for setOP.
     */
    public static final int OP_HANDLE = 1;
    public static final int OP_FORCESTOP = 2;
    public static final int OP_IGNORE = 3;
    public static final int OP_UNINSTALL = 4;

    public cmlite_lag_pkgdetails() {
        super("cmlite_lag_pkgdetails");
    }

    public void setSource(int source) {
        set(KEY_SOURCE, source);
    }

    /**
     * A null or empty name is ignored, keeping the previous value ("" after reset).
     */
    public void setPkgName(String name) {
        if (!TextUtils.isEmpty(name)) {
            set(KEY_PN, name);
        }
    }

    /**
     * 1 for system, 2 otherwise; 0 after reset means not set.
     */
    public void setAppType(boolean isSystem) {
        set(KEY_APPTYPE, isSystem ? 1 : 2);
    }

    public void setLagType(int lag) {
        set(KEY_LAGTYPE, lag);
    }

    /**
     * Maps scenes 0–8 to report codes 1–5, with scene n and n+4 sharing a code. Note 2/6 map to 4
     * and 3/7 map to 3. For example, scene 6 sends 4. An out-of-range scene returns early, leaving
     * the key unchanged.
     */
    public void setScene(int scene) {
        int sense = 0;
        switch (scene) {
            case 0: case 4: {
                sense = 1;
            } break;
            case 1: case 5: {
                sense = 2;
            } break;
            case 2: case 6: {
                sense = 4;
            } break;
            case 3: case 7: {
                sense = 3;
            } break;
            case 8: {
                sense = 5;
            } break;
            default:
                return;
        }
        set(KEY_SENSE, sense);
    }

    public void setEnvID(int envID) {
        set(KEY_ENV, envID);
    }

    public void setAppCPU(int usage) {
        set(KEY_PKGCPU, usage);
    }

    public void setFreqstartCount(int count) {
        set(KEY_RESTARTNUM, count);
    }

    public void setRoot(int root) {
        set(KEY_ISROOT, root);
    }

    public void setOP(int op) {
        set(KEY_OP, op);
    }

    /**
     * Same 1/2 coding as setAppType, with 0 meaning not set.
     */
    public void setFixed(boolean fixed) {
        set(KEY_ISFIX, fixed ? 1 : 2);
    }

    @Override
    protected void onPreReport() {
        super.onPreReport();
        debug();
    }

    /**
     * env defaults to -1 while every other key defaults to 0.
     */
    @Override
    public void reset() {
        super.reset();
        set(KEY_SOURCE, 0);
        set(KEY_PN, "");
        set(KEY_APPTYPE, 0);
        set(KEY_SYSCPU, 0);
        set(KEY_LAGTYPE, 0);
        set(KEY_SENSE, 0);
        set(KEY_ENV, -1);
        set(KEY_PKGCPU, 0);
        set(KEY_RESTARTNUM, 0);
        set(KEY_ISROOT, 0);
        set(KEY_OP, 0);
        set(KEY_ISFIX, 0);
    }

    private void debug() {
    }

}
