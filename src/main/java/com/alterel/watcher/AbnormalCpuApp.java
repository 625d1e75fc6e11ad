/*
 * Carries one app's CPU-abuse record across processes as a Parcelable. Identity rests only on
 * pkgName and envId, so equals and hashCode ignore every measured value, and a new record with
 * just those two fields matches a stored one in a set or map. writeToParcel and CREATOR must keep
 * the same field order, and the four booleans travel packed as bits of one int.
 */
package com.alterel.watcher;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * An app that the CPU watcher found over the limit in one measuring round. Two records are the
 * same app when package name and environment id match.
 */
public class AbnormalCpuApp implements Parcelable {
    public String pkgName;
    public String pkgVersion = "";
    public int versionCode;
    /** Percent of the whole CPU in the round, 0 to 100. */
    public int cpuUsage;
    public int avgCpu;
    public int maxCpu;
    public int oom;
    public int pid;
    public int envId;
    /** Starts at 1: a record only exists once the app was seen over the limit. */
    public int abnormalCount = 1;
    public long firstAbnormalTime;
    public long lastAbnormalTime;
    public long lastOpenTime;
    public boolean isTotalScreenOff;
    public boolean isIOApp;
    public boolean isCloud;
    public boolean isHighPriority;

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof AbnormalCpuApp)) {
            return false;
        }
        AbnormalCpuApp other = (AbnormalCpuApp) o;
        // TextUtils.equals counts two null package names as equal, which agrees with hashCode
        // using 0 for a null name.
        return envId == other.envId && TextUtils.equals(pkgName, other.pkgName);
    }

    @Override
    public int hashCode() {
        // Mixes the same two fields that equals compares, so equal records hash alike; for
        // example, a name hash of h and an envId of 2 give h * 31 + 2.
        return (pkgName == null ? 0 : pkgName.hashCode()) * 31 + envId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // createFromParcel reads the fields back in this order.
        dest.writeString(pkgName);
        dest.writeString(pkgVersion);
        dest.writeInt(versionCode);
        dest.writeInt(cpuUsage);
        dest.writeInt(avgCpu);
        dest.writeInt(maxCpu);
        dest.writeInt(oom);
        dest.writeInt(pid);
        dest.writeInt(envId);
        dest.writeInt(abnormalCount);
        dest.writeLong(firstAbnormalTime);
        dest.writeLong(lastAbnormalTime);
        dest.writeLong(lastOpenTime);
        // Bit 1 is screen off, 2 is IO app, 4 is cloud and 8 is high priority; with only isIOApp
        // and isCloud set, 6 is written.
        dest.writeInt((isTotalScreenOff ? 1 : 0) | (isIOApp ? 2 : 0) | (isCloud ? 4 : 0) | (isHighPriority ? 8 : 0));
    }

    public static final Parcelable.Creator<AbnormalCpuApp> CREATOR = new Parcelable.Creator<AbnormalCpuApp>() {
        @Override
        public AbnormalCpuApp createFromParcel(Parcel source) {
            // Starts with the default abnormalCount of 1 and an empty pkgVersion, and the reads
            // below overwrite both.
            AbnormalCpuApp app = new AbnormalCpuApp();
            app.pkgName = source.readString();
            app.pkgVersion = source.readString();
            app.versionCode = source.readInt();
            app.cpuUsage = source.readInt();
            app.avgCpu = source.readInt();
            app.maxCpu = source.readInt();
            app.oom = source.readInt();
            app.pid = source.readInt();
            app.envId = source.readInt();
            app.abnormalCount = source.readInt();
            app.firstAbnormalTime = source.readLong();
            app.lastAbnormalTime = source.readLong();
            app.lastOpenTime = source.readLong();
            // The mask is the last value written, so it is read last; each bit is tested alone, so
            // any mix of the four flags comes back intact.
            int flags = source.readInt();
            app.isTotalScreenOff = (flags & 1) != 0;
            app.isIOApp = (flags & 2) != 0;
            app.isCloud = (flags & 4) != 0;
            app.isHighPriority = (flags & 8) != 0;
            return app;
        }

        @Override
        public AbnormalCpuApp[] newArray(int size) {
            // Parcel uses this to build typed arrays, and every slot starts out null.
            return new AbnormalCpuApp[size];
        }
    };
}
