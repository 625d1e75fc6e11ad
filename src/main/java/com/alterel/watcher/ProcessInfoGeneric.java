/*
 * Process record passed over a Parcel with a name, a count N, and six oomAdj and six pss slots.
 * The underscore fields are in-memory working data and are not parceled, so a received copy has
 * them at their Java defaults. Equality compares the name only.
 */
package com.alterel.watcher;

import android.os.Parcel;
import android.os.Parcelable;

public class ProcessInfoGeneric implements Parcelable {
    public int         N;
    public String      name;
    /**
     * The reader fills as many slots as its own new arrays have, six each, so a sender must keep
     * both arrays at length 6 or the stream misaligns.
     */
    public int[]        oomAdj = new int[6];
    public long[]    pss = new long[6];

    ////////////////////////////////////////////////
    // hide
    public int[] _pids;
    public long[] _psses;
    public long _totalPss;
    public long _recyclablePss;
    public boolean _hasService;
    public boolean _hasRunningService;
    public int _nrRunningService;
    public int _minOomAdj;
    public int[] _oomAdjs;
    public boolean _isGame;

    @Override
    public boolean equals(Object another) {
        // Two records with null names are equal; any argument that is not a ProcessInfoGeneric,
        // including null, is not equal.
        if (another instanceof ProcessInfoGeneric) {
            String otherName = ((ProcessInfoGeneric) another).name;
            return name == null ? otherName == null : name.equals(otherName);
        }
        return false;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(N);
        dest.writeString(name);
        int i = 0;
        for (i = 0; i < oomAdj.length; i++)
            dest.writeInt(oomAdj[i]);
        for (i = 0; i < pss.length; i++)
            dest.writeLong(pss[i]);
    }

    public static Parcelable.Creator<ProcessInfoGeneric> CREATOR = new Parcelable.Creator<ProcessInfoGeneric>() {
        @Override
        public ProcessInfoGeneric createFromParcel(Parcel source) {
            ProcessInfoGeneric p = new ProcessInfoGeneric();
            p.N = source.readInt();
            p.name = source.readString();
            int i = 0;
            for (i = 0; i < p.oomAdj.length; i++)
                p.oomAdj[i] = source.readInt();
            for (i = 0; i < p.pss.length; i++)
                p.pss[i] = source.readLong();
            return p;
        }

        @Override
        public ProcessInfoGeneric[] newArray(int size) {
            return new ProcessInfoGeneric[size];
        }
    };

    @Override
    public String toString() {
        // Uses the name as the display text, which is null when no name was set.
        return name;
    }
}
