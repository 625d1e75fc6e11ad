/*
 * Collects boost-operation values in fields, then initAndReport copies them into columns, adds a
 * root status from SuExec and reports, all in one call. The pb level, mid and number setters keep
 * only their first value, so the earliest caller wins even if the tracer is reused. The other
 * setters overwrite. String columns fall back to an empty string when they are unset or empty.
 */
package com.alterel.functionactivity.report;

import android.text.TextUtils;

import com.ixvatra.security.malware.SuExec;

public class cmlite_boost_op extends BaseTracer {
    public static final String PROCESS = "a";
    public static final String CPU = "b";
    public static final String AUTOSTART = "c";
    public static final String GAME = "d";
    public static final String LAGGING = "e";
    public static final String LAGGING_AUTOSTAET = "f";
    public static final String LAGGING_CPU = "g";

    public int getFrom() {
        // Returns the value last given to setFrom, or 0 if it was never set.
        return mFrom;
    }

    private int mFrom;
    private int mPbLevel;
    private int mPbNum;
    private int mCpuTemp;
    private boolean mHasSetId;
    private boolean mHasSetNum;
    private boolean mHasSetLevel;
    private boolean mIsButtonClick;
    private int mRamPerOptimie;
    private int mRamPer;
    private String mPbMid;
    private String mPBackNum;

    /**
     * Instance codes written to root2 and op, kept apart from the public constants.
     */
    private final int ROOT_CM = 1;
    private final int ROOT_MOBILE = 2;
    private final int ROOT_NONE = 3;
    private final int BUTTON_CLICK = 1;
    private final int BUTTON_NO_CLICK = 2;

    public cmlite_boost_op() {
        this("cmlite_boost_op");
    }

    public cmlite_boost_op(String tableName) {
        super(tableName);
    }

    public void setFrom(int from) {
        mFrom = from;
    }

    public static final int LEVEL_BLUE = 1;
    public static final int LEVEL_YELLOW = 2;
    public static final int LEVEL_RED = 3;
    public static final int LEVEL_NONE = 4;

    /**
     * 
     * @param level 1：蓝色，2：黄色，3：红色
     */
    public void setPbLevel(int level) {
        // The guard flag makes this first-call-wins, so setPbLevel(2) followed by setPbLevel(3)
        // leaves 2.
        if (!mHasSetLevel) {
            mPbLevel = level;
            mHasSetLevel = true;
        }
    }

    public void setPbMid(String pbMid) {
        if (!mHasSetId) {
            mPbMid = pbMid;
            mHasSetId = true;
        }
    }

    public void setPbNum(int num) {
        if (!mHasSetNum) {
            mPbNum = num;
            mHasSetNum = true;
        }
    }

    public void setButtonClick(boolean isClick) {
        this.mIsButtonClick = isClick;
    }

    /**
     * ramper and ramoptimie are sent as given, with no range check.
     */
    public void setRamPer(int ramper) {
        mRamPer = ramper;
    }

    public void setRamPerOptimie(int ramper) {
        mRamPerOptimie = ramper;
    }

    public void setCpuTemp(int cpuTemp) {
        this.mCpuTemp = cpuTemp;
    }

    public void setBackPidNum(String num) {
        mPBackNum = num;
    }

    public void initAndReport() {
        set("f", mFrom);
        set("pblevel", mPbLevel);
        // TextUtils.isEmpty covers both null and empty, and both are sent as an empty string.
        if (!TextUtils.isEmpty(mPbMid))
            set("pbmid", mPbMid);
        else
            set("pbmid", "");
        set("pbnum", mPbNum);
        set("op", mIsButtonClick ? BUTTON_CLICK : BUTTON_NO_CLICK);
        boolean isMobileRoot = SuExec.getInstance().isMobileRoot();
        boolean isCmRoot = SuExec.getInstance().checkRoot();
        // The SuExec checkRoot result takes precedence: if both checks pass, root2 is 1, not 2,
        // and if neither passes it stays 3.
        int root = ROOT_NONE;
        if (isCmRoot) {
            root = ROOT_CM;
        } else if (isMobileRoot) {
            root = ROOT_MOBILE;
        }
        this.set("root2", root);

        set("ramper", mRamPer);
        set("ramoptimie", mRamPerOptimie);
        set("temp", mCpuTemp);

        if (!TextUtils.isEmpty(mPBackNum)) {
            set("pbbacknum", mPBackNum);
        } else {
            set("pbbacknum", "");
        }
        // Reporting happens only after every column above has been set.
        report();
    }

}
