/*
 * An immutable value for one cube config entry that can cross processes as a Parcelable, for
 * example in the reply of the config service's list call.
 */
package com.drarivik.cloudconfig.deepcloudconfig;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One entry of the cube config: a func type and section with its key_value JSON text.
 */
public class ConfigInfo implements Parcelable {
	private final int mFuncType;
	private final String mSection;
	private final String mData;

	public ConfigInfo(int funcType, String section, String data) {
		mFuncType = funcType;
		mSection = section;
		mData = data;
	}

	public int getFuncType() {
		return mFuncType;
	}

	public String getSection() {
		return mSection;
	}

	/** The key_value JSON text. */
	public String getData() {
		return mData;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The fields are written as int, string, string, and createFromParcel must read them in
		// exactly that order or every value shifts.
		dest.writeInt(mFuncType);
		dest.writeString(mSection);
		dest.writeString(mData);
	}

	public static final Creator<ConfigInfo> CREATOR = new Creator<ConfigInfo>() {
		@Override
		public ConfigInfo createFromParcel(Parcel source) {
			// Java evaluates arguments left to right, so the first readString yields the section
			// and the second the data, matching writeToParcel.
			return new ConfigInfo(source.readInt(), source.readString(), source.readString());
		}

		@Override
		public ConfigInfo[] newArray(int size) {
			return new ConfigInfo[size];
		}
	};
}
