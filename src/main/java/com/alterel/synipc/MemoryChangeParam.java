package com.alterel.synipc;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A memory change that the UI reports to the service process after freeing memory: the type of
 * the clean (11 cpu cooler, 12 boost) and the bytes of memory available after it.
 */
public class MemoryChangeParam implements Parcelable {
    private final int mType;
    private final long mMemoryByte;

    public MemoryChangeParam(int type, long memoryByte) {
        mType = type;
        mMemoryByte = memoryByte;
    }

    public int getType() {
        return mType;
    }

    public long getMemoryByte() {
        return mMemoryByte;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mType);
        dest.writeLong(mMemoryByte);
    }

    public static final Parcelable.Creator<MemoryChangeParam> CREATOR = new Parcelable.Creator<MemoryChangeParam>() {
        public MemoryChangeParam createFromParcel(Parcel source) {
            return new MemoryChangeParam(source.readInt(), source.readLong());
        }

        public MemoryChangeParam[] newArray(int size) {
            return new MemoryChangeParam[size];
        }
    };
}
