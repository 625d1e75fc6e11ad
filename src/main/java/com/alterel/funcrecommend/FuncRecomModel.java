/*
 * Carries the recommendation state for one function type (size, count, display flags and cloud
 * text) and round-trips it through a Parcel. writeToParcel and readFromParcel must keep the same
 * field order. The eight flags are packed into one boolean array, and both methods share its index
 * order.
 */
package com.alterel.funcrecommend;

import android.os.Parcel;
import android.os.Parcelable;

public class FuncRecomModel implements Parcelable {

    public static final String ISFROMRECOMEND = "IsFromRecomender";

    public static final int FuncTypeJunkStandard = 0;
    public static final int FuncTypeJunkAdvanced = 1;
    public static final int FuncTypeApk = 2;
    public static final int FuncTypeMove = 3;
    public static final int FuncTypeUninstall = 4;
    public static final int FuncTypeTask = 5;
    public static final int FuncTypeOneTap = 6;
    public static final int FuncTypeBigFile = 7;
    public static final int FuncTypeUnknown = 8;

    private int mFuncType = FuncTypeUnknown;
    private long mSize = 0;

    private int mCount = 0;

    private boolean mbHaveRecom = false;
    private boolean mbHaveClick = false;
    private boolean mbScanFinish = false;
    private boolean mbHaveCleaned = false;
    private boolean mbHaveShow = false;
    private boolean mbReport = false;

    private static final long ONEDAY_INTERVAL = 1 * 24 * 60 * 60 * 1000;
    private long mMinRecomSize = 0;
    private int mShowRecomTimes = 0;

    private int mRecomFrom = FuncTypeUnknown;

    private boolean mbHaveShowNoUse = false;
    private boolean mNotShowNoUseText = false;

    // OneTap
    private String mOneTapCloudText = "";

    /**
     * Only the task type gets a nonzero minimum size here, 50 × 1024 × 1024 = 52428800 bytes;
     * every other type keeps 0.
     */
    public FuncRecomModel(int type) {
        mFuncType = type;

        if (FuncTypeTask == mFuncType) {
            // 50 MB
            mMinRecomSize = 52428800L;
        }
    }

    /**
     * Field initializers run before readFromParcel, so any flag the Parcel fails to supply stays
     * false.
     */
    public FuncRecomModel(Parcel in) {
        readFromParcel(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mFuncType);
        dest.writeLong(mSize);
        dest.writeInt(mCount);

        dest.writeLong(mMinRecomSize);
        dest.writeInt(mShowRecomTimes);
        dest.writeInt(mRecomFrom);
        dest.writeString(mOneTapCloudText);

        // Sending the booleans as one array lets the reader check them all with a single length
        // test.
        dest.writeBooleanArray(new boolean[] { mbHaveRecom, mbHaveClick, mbScanFinish,
                mbHaveCleaned, mbHaveShow, mbReport, mbHaveShowNoUse, mNotShowNoUseText });
    }

    public void readFromParcel(Parcel in) {
        mFuncType = in.readInt();
        mSize = in.readLong();
        mCount = in.readInt();

        mMinRecomSize = in.readLong();
        mShowRecomTimes = in.readInt();
        mRecomFrom = in.readInt();
        // Yields null if null was written, which replaces the empty-string default.
        mOneTapCloudText = in.readString();

        // If the array is missing or is not exactly eight long, all flags are left unchanged
        // rather than partly assigned. Adding a flag means updating the length check and both
        // index orders.
        boolean[] booleanArry = in.createBooleanArray();
        if (booleanArry != null && booleanArry.length == 8) {
            mbHaveRecom = booleanArry[0];
            mbHaveClick = booleanArry[1];
            mbScanFinish = booleanArry[2];
            mbHaveCleaned = booleanArry[3];
            mbHaveShow = booleanArry[4];
            mbReport = booleanArry[5];
            mbHaveShowNoUse = booleanArry[6];
            mNotShowNoUseText = booleanArry[7];
        }
    }

    public static final Parcelable.Creator<FuncRecomModel> CREATOR = new Parcelable.Creator<FuncRecomModel>() {
        public FuncRecomModel createFromParcel(Parcel in) {
            return new FuncRecomModel(in);
        }

        public FuncRecomModel[] newArray(int size) {
            return new FuncRecomModel[size];
        }
    };

}
