/*
 * Holds one package's start statistics (first and last start time, counts, flags, environment id,
 * CPU usage) as a Parcelable value whose identity is the package name alone. equals and hashCode
 * look only at pkgName, so two records for the same package match in hash sets whatever their
 * counts. compareTo sorts by totalCount, highest first. writeToParcel and CREATOR must read and
 * write the fields in the same order.
 */
package com.alterel.autostarts.core;

import android.os.Parcel;
import android.os.Parcelable;

public class FreqStartApp implements Parcelable, Comparable<FreqStartApp> {
	public String pkgName;
	public long firstTime; // first start time
	public long lastTime; // last start time
	public int totalCount; // total start count
	public int newCount; // new start count 
	public boolean newUpdate; // if new update
	public boolean isUserApp; // if user apk
	public boolean isWhiteApp;
	public int envId;
	public long cpuUsage;	// usage of cpu
	
	@Override
	public boolean equals(Object o) {
		boolean equal = false;
		if (pkgName != null) {
			FreqStartApp tmp = (o instanceof FreqStartApp) ? (FreqStartApp)o : null;
			if (tmp != null && tmp.pkgName != null) {
				equal = pkgName.equals(tmp.pkgName);
			}
		}
		return equal;
	}
	
	@Override
	public int hashCode() {
		return pkgName != null ? pkgName.hashCode() : 0;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	// persistence
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Booleans travel as 1/0 ints; createFromParcel reads each field back in exactly this
		// order, so adding a field means changing both places at the same position.
		dest.writeString(pkgName);
		dest.writeLong(firstTime);
		dest.writeLong(lastTime);
		dest.writeInt(totalCount);
		dest.writeInt(newCount);
		dest.writeInt(newUpdate ? 1 : 0);
		dest.writeInt(isUserApp ? 1 : 0);
		dest.writeInt(isWhiteApp ? 1 : 0);
		dest.writeInt(envId);
		dest.writeLong(cpuUsage);
	}
	
	public static final Parcelable.Creator<FreqStartApp> CREATOR 
			= new Creator<FreqStartApp>() {
		@Override
		public FreqStartApp[] newArray(int size) {
			return new FreqStartApp[size];
		}
		
		@Override
		public FreqStartApp createFromParcel(Parcel source) {
			FreqStartApp freqApp = new FreqStartApp();
			freqApp.pkgName = source.readString();
			freqApp.firstTime = source.readLong();
			freqApp.lastTime = source.readLong();
			freqApp.totalCount = source.readInt();
			freqApp.newCount = source.readInt();
			int nCurrUpdate = source.readInt();
			// Any int other than 1 reads back as false.
			freqApp.newUpdate = (1 == nCurrUpdate) ? true : false;
			int nCurrApk =  source.readInt();
			freqApp.isUserApp = (1 == nCurrApk) ? true : false;
			
			int nWhiteApk =  source.readInt();
			freqApp.isWhiteApp = (1 == nWhiteApk) ? true : false;
			freqApp.envId = source.readInt();
			freqApp.cpuUsage = source.readLong();
			return freqApp;
		}
	};

	@Override
	public int compareTo(FreqStartApp another) {
		// Descending order by totalCount: with this=5 and another=9 the result is 4, which is
		// positive, so this record sorts after the busier one.
		return (another.totalCount - totalCount);
	}
}
