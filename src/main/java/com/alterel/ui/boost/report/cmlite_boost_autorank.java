/*
 * Builds one report row for the cmlite_boost_autorank table by writing key-value fields through
 * BaseTracer's set. The setters store positive counts, non-empty package names and click flags,
 * and each call overwrites the earlier value of its key. reset first runs the superclass reset,
 * then puts every key back to a default: 0, an empty string, the unclicked code, or the not-shown
 * uninstall state. onPreReport runs the superclass hook and then debug.
 */
package com.alterel.ui.boost.report;

import android.text.TextUtils;

import com.alterel.functionactivity.report.BaseTracer;

import java.util.HashSet;

public final class cmlite_boost_autorank extends BaseTracer {

    /**
     * mTableName is a compile-time constant, so it can be used here before its declaration, and it
     * gives BaseTracer the table name.
     */
    public cmlite_boost_autorank() { super(mTableName); }

    private static final String TAG = "Report";

    private static final boolean DEBUG = false;

    /**
     * Click flags use 0x01 for clicked and 0x02 for not clicked, and reset writes the 0x02 code
     * rather than 0.
     */
    private static final byte ACTION_CLICKED = 0x01;
    private static final byte ACTION_UNCLICKED = 0x02;

    private static final String mTableName = "cmlite_boost_autorank";

    private static final String KEY_DAY = "day";
    private static final String KEY_ALLSTARTNUM = "allstartnum";
    private static final String KEY_ISCLICKDETAIL = "isclickdetail";
    private static final String KEY_ISCLICKSTOP = "isclickstop";

    private static final String KEY_ISSHARE = "isshare";

    private static final String KEY_APP1 = "app1";
    private static final String KEY_APPNUM1 = "appnum1";

    private static final String KEY_APP2 = "app2";
    private static final String KEY_APPNUM2 = "appnum2";

    private static final String KEY_APP3 = "app3";
    private static final String KEY_APPNUM3 = "appnum3";

    private static final String KEY_ISCLICKBOOST = "isclickboost";

    private static final String KEY_IFUNINST = "ifuninstall";
    private static final String KEY_UNINSTNUM = "uninnum";
    private static final String KEY_UNINSTAPP = "uninapp";

    /**
     * Uninstall field states: 0x00 after reset, 0x02 once the button is shown, and 0x01 once an
     * uninstall is recorded.
     */
    private static final byte UNINSTALL_NOT_SHOW = 0x00;
    private static final byte UNINSTALL_CLICK = 0x01;
    private static final byte UNINSTALL_NOTCLICK = 0x02;

    /**
     * Holds the distinct package names passed to setUninstallPkg. reset does not clear it, so the
     * reported count keeps growing across resets of one instance.
     */
    private HashSet<String> msetUninstallPkgs = new HashSet<String>();

    /**
     * Zero or negative days are ignored and the key keeps its earlier value. setAllStartNum
     * follows the same rule.
     */
    public void setDay(int iday) {
        if (iday > 0) {
            this.set(KEY_DAY, iday);
        }
    }

    public void setAllStartNum(int iAllStartNum) {
        if (iAllStartNum > 0) {
            this.set(KEY_ALLSTARTNUM, iAllStartNum);
        }
    }

    public void setClickedDetail() {
        this.set(KEY_ISCLICKDETAIL, ACTION_CLICKED);
    }

    public void setClickedStop() {
        this.set(KEY_ISCLICKSTOP, ACTION_CLICKED);
    }

    /**
     * Passing "a", "b", "a" reports uninnum 2 and uninapp "a", because the set ignores the
     * duplicate and the last name wins. An empty name still marks the field as clicked.
     */
    public void setUninstallPkg(String strPkgName) {
        if (!TextUtils.isEmpty(strPkgName)) {
            msetUninstallPkgs.add(strPkgName);
            this.set(KEY_UNINSTAPP, strPkgName);
            this.set(KEY_UNINSTNUM, msetUninstallPkgs.size());
        }
        this.set(KEY_IFUNINST, UNINSTALL_CLICK);

    }

    public void setShowUninstallBtn() {
        this.set(KEY_IFUNINST, UNINSTALL_NOTCLICK);
    }

    public void setClickedBoost() {
        this.set(KEY_ISCLICKBOOST, ACTION_CLICKED);
    }

    /**
     * A rank is written only when the name is non-empty and the count is positive, so a name is
     * never stored without its count. setApp2 and setApp3 keep the same rule.
     */
    public void setApp1(String strPkgName, int iCount) {
        if (!TextUtils.isEmpty(strPkgName) && iCount > 0) {
            this.set(KEY_APP1, strPkgName);
            this.set(KEY_APPNUM1, iCount);
        }
    }

    public void setApp2(String strPkgName, int iCount) {
        if (!TextUtils.isEmpty(strPkgName) && iCount > 0) {
            this.set(KEY_APP2, strPkgName);
            this.set(KEY_APPNUM2, iCount);
        }
    }

    public void setApp3(String strPkgName, int iCount) {
        if (!TextUtils.isEmpty(strPkgName) && iCount > 0) {
            this.set(KEY_APP3, strPkgName);
            this.set(KEY_APPNUM3, iCount);
        }
    }

    @Override
    public void reset() {
        super.reset();

        this.set(KEY_DAY, 0);
        this.set(KEY_ALLSTARTNUM, 0);
        this.set(KEY_ISCLICKDETAIL, ACTION_UNCLICKED);
        this.set(KEY_ISCLICKSTOP, ACTION_UNCLICKED);
        this.set(KEY_ISSHARE, ACTION_UNCLICKED);

        this.set(KEY_APP1, "");
        this.set(KEY_APPNUM1, 0);

        this.set(KEY_APP2, "");
        this.set(KEY_APPNUM2, 0);

        this.set(KEY_APP3, "");
        this.set(KEY_APPNUM3, 0);

        this.set(KEY_ISCLICKBOOST, ACTION_UNCLICKED);
        this.set(KEY_IFUNINST, UNINSTALL_NOT_SHOW);
        this.set(KEY_UNINSTNUM, 0);
        this.set(KEY_UNINSTAPP, "");
    }

    @Override
    protected void onPreReport() {
        super.onPreReport();
        this.debug();
    }

    private void debug() {
    }
}
