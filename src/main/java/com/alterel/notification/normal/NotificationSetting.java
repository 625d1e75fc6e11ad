/*
 * Carries a notification id across processes. The id is the only field written and read, so
 * writeToParcel and createFromParcel must keep the same order if fields are added.
 */
package com.alterel.notification.normal;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * How a notification is posted: for now its id, which also names the kind of notification.
 */
public class NotificationSetting implements Parcelable {
    /**
     * Must be positive for checkNotifyID to allow a post. 0 is the unset default.
     */
    public int mNotifyId;

    public NotificationSetting() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mNotifyId);
    }

    public static final Parcelable.Creator<NotificationSetting> CREATOR = new Parcelable.Creator<NotificationSetting>() {
        public NotificationSetting createFromParcel(Parcel source) {
            NotificationSetting setting = new NotificationSetting();
            setting.mNotifyId = source.readInt();
            return setting;
        }

        public NotificationSetting[] newArray(int size) {
            return new NotificationSetting[size];
        }
    };
}
