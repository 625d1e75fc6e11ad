/*
 * Carries one abnormal-memory record across a Parcel: a timestamp, free and total memory, a
 * package name, three pss values with three matching oomAdj values, and two single-byte flags.
 * writeToParcel, readFromParcel and CREATOR.createFromParcel each handle the same twelve fields in
 * the same order, and all three must stay in step.
 */
package com.alterel.watcher;

import android.os.Parcel;
import android.os.Parcelable;

public class ProcessInfoAbnormalPss implements Parcelable {
    public long ts;
    public long memoryFree;
    public long memoryTotal;
    public String packageName;
    public long pss1;
    public long pss2;
    public long pss3;
    public int oomAdj1;
    public int oomAdj2;
    public int oomAdj3;
    public byte pssType;
    public byte screenLocked;


    /**
     * Returning 0 declares that no file descriptors are written into the parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order written here is the wire format. A reader that differs in order or type reads
        // shifted data; for example, swapping a long and an int misaligns every later field.
        dest.writeLong(ts);
        dest.writeLong(memoryFree);
        dest.writeLong(memoryTotal);
        dest.writeString(packageName);
        dest.writeLong(pss1);
        dest.writeLong(pss2);
        dest.writeLong(pss3);
        dest.writeInt(oomAdj1);
        dest.writeInt(oomAdj2);
        dest.writeInt(oomAdj3);
        dest.writeByte(pssType);
        dest.writeByte(screenLocked);
    }

    /**
     * Fills an existing instance from a Parcel in the same sequence CREATOR uses, for callers that
     * reuse an object.
     */
    public void readFromParcel(Parcel in) {
        ts = in.readLong();
        memoryFree = in.readLong();
        memoryTotal = in.readLong();
        packageName = in.readString();
        pss1 = in.readLong();
        pss2 = in.readLong();
        pss3 = in.readLong();
        oomAdj1 = in.readInt();
        oomAdj2 = in.readInt();
        oomAdj3 = in.readInt();
        pssType = in.readByte();
        screenLocked = in.readByte();
    }


    public static final Parcelable.Creator<ProcessInfoAbnormalPss> CREATOR = new Parcelable.Creator<ProcessInfoAbnormalPss>() {
        @Override
        public ProcessInfoAbnormalPss createFromParcel(Parcel source) {
            ProcessInfoAbnormalPss pn = new ProcessInfoAbnormalPss();
            pn.ts = source.readLong();
            pn.memoryFree = source.readLong();
            pn.memoryTotal = source.readLong();
            pn.packageName = source.readString();
            pn.pss1 = source.readLong();
            pn.pss2 = source.readLong();
            pn.pss3 = source.readLong();
            pn.oomAdj1 = source.readInt();
            pn.oomAdj2 = source.readInt();
            pn.oomAdj3 = source.readInt();
            pn.pssType = source.readByte();
            pn.screenLocked = source.readByte();

            return pn;
        }

        @Override
        public ProcessInfoAbnormalPss[] newArray(int size) {
            return new ProcessInfoAbnormalPss[size];
        }
    };

}
