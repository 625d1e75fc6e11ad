/*
 * Wraps the platform's RunningAppProcessInfo so it can travel over binder under this package's own
 * type. The parcel holds exactly the wrapped object's layout, written by its own writeToParcel and
 * read back by its own CREATOR.
 */
package com.cmcm.rtstub;

import android.app.ActivityManager;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * A running process as the root service reports it, carried over binder.
 */
public class RTRunningAppProcessInfo implements Parcelable {
    private final ActivityManager.RunningAppProcessInfo mInfo;

    public RTRunningAppProcessInfo(ActivityManager.RunningAppProcessInfo info) {
        mInfo = info;
    }

    public ActivityManager.RunningAppProcessInfo get() {
        return mInfo;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Delegating in both directions keeps the format identical to the platform class; mInfo
        // has to be non-null here or the call throws.
        mInfo.writeToParcel(dest, flags);
    }

    public static final Creator<RTRunningAppProcessInfo> CREATOR = new Creator<RTRunningAppProcessInfo>() {
        @Override
        public RTRunningAppProcessInfo createFromParcel(Parcel in) {
            return new RTRunningAppProcessInfo(ActivityManager.RunningAppProcessInfo.CREATOR.createFromParcel(in));
        }

        @Override
        public RTRunningAppProcessInfo[] newArray(int size) {
            return new RTRunningAppProcessInfo[size];
        }
    };
}
