/*
 * Carries an app's package name, title and clean strategy through a Parcel so it can travel in an
 * intent.
 */
package com.alterel.boost.process.util;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An app the low battery mode screen stops, passed to it in an intent.
 */
public class PowerLowAppInfo implements Parcelable {
    public String pkgName;
    public String title;
    public int mCleanStrategy;

    public PowerLowAppInfo() {
    }

    /**
     * Reads the fields in the order writeToParcel writes them (string, string, int), so a change
     * to one method must be matched in the other.
     */
    private PowerLowAppInfo(Parcel in) {
        pkgName = in.readString();
        title = in.readString();
        mCleanStrategy = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(pkgName);
        dest.writeString(title);
        dest.writeInt(mCleanStrategy);
    }

    public static final Creator<PowerLowAppInfo> CREATOR = new Creator<PowerLowAppInfo>() {
        @Override
        public PowerLowAppInfo createFromParcel(Parcel in) {
            return new PowerLowAppInfo(in);
        }

        @Override
        public PowerLowAppInfo[] newArray(int size) {
            return new PowerLowAppInfo[size];
        }
    };
}
