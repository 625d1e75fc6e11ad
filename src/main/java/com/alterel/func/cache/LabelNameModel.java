/*
 * Parcelable record of an id, package name, label and last update time; CREATOR rebuilds instances
 * through the Parcel constructor.
 */
package com.alterel.func.cache;

import android.os.Parcel;
import android.os.Parcelable;

public final class LabelNameModel implements Parcelable {
	public long mId;
    public String msPkgName;
    public String msLabelName;
    public Long mLastUpdateTime;

    public LabelNameModel() {
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Fields are read back by position, so this order must match readFromParcel exactly.
     */
    public void writeToParcel(Parcel dest, int flags) {
    	dest.writeLong(mId);
        dest.writeString(msPkgName);
        dest.writeString(msLabelName);
        dest.writeLong(mLastUpdateTime);
    }

    public void readFromParcel(Parcel in) {
    	mId            = in.readLong();
        msPkgName      = in.readString();
        msLabelName    = in.readString();
        mLastUpdateTime = in.readLong();
    }

    public static final Parcelable.Creator<LabelNameModel> CREATOR = new Creator<LabelNameModel>() {
        public LabelNameModel createFromParcel(Parcel source) {
            return new LabelNameModel(source);
        }

        public LabelNameModel[] newArray(int size) {
            return new LabelNameModel[size];
        }
    };

    public LabelNameModel(Parcel in) {
        readFromParcel(in);
    }
}
