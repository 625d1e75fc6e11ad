/*
 * Carries a byte array across binder as a Parcelable: writeToParcel writes the array and CREATOR
 * rebuilds an instance from the bytes it reads back, so both sides rely on that one-field layout.
 */
package com.cmcm.rtstub;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The system's battery statistics as the root service reads them: the raw bytes of the stats.
 */
public class RTBatteryStats implements Parcelable {
    private final byte[] mData;

    public RTBatteryStats(byte[] data) {
        mData = data;
    }

    public byte[] getData() {
        return mData;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeByteArray also records the length, or -1 for null, which createByteArray reads
        // back, so a null array arrives as null.
        dest.writeByteArray(mData);
    }

    public static final Creator<RTBatteryStats> CREATOR = new Creator<RTBatteryStats>() {
        @Override
        public RTBatteryStats createFromParcel(Parcel in) {
            return new RTBatteryStats(in.createByteArray());
        }

        @Override
        public RTBatteryStats[] newArray(int size) {
            return new RTBatteryStats[size];
        }
    };
}
