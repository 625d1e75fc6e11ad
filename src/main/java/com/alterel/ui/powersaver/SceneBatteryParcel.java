/*
 * Carries two int figures of a charging scene between components as a Parcelable.
 */
package com.alterel.ui.powersaver;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Charging scene data for PowerSceneDialogActivity: the minutes the charge has taken and the
 * battery percent reached.
 */
public class SceneBatteryParcel implements Parcelable {
    public int mTimeMins;
    public int mBatteryPercent;

    public SceneBatteryParcel(int timeMins, int batteryPercent) {
        mTimeMins = timeMins;
        mBatteryPercent = batteryPercent;
    }

    /**
     * Reads the ints in the same order writeToParcel writes them. Changing one order without the
     * other swaps the two values.
     */
    private SceneBatteryParcel(Parcel in) {
        mTimeMins = in.readInt();
        mBatteryPercent = in.readInt();
    }

    public static final Creator<SceneBatteryParcel> CREATOR = new Creator<SceneBatteryParcel>() {
        @Override
        public SceneBatteryParcel createFromParcel(Parcel in) {
            return new SceneBatteryParcel(in);
        }

        @Override
        public SceneBatteryParcel[] newArray(int size) {
            return new SceneBatteryParcel[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 because the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mTimeMins);
        dest.writeInt(mBatteryPercent);
    }
}
