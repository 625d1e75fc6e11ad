/*
 * Holds one package's cached-file record (a name, a size and two path lists) and flattens it to
 * and from a Parcel. The Parcel constructor must read the fields in exactly the order
 * writeToParcel writes them.
 */
package com.alterel.funcrecommend;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class AppSdCache implements Parcelable{
	public String		pkgName		= "";
	public long			size		= 0;
	public ArrayList<String> pathList = null;
	public ArrayList<String> pathListKeptTop = null;
	
	public AppSdCache(String pkgName) {
		this.pkgName = pkgName;
		pathList = new ArrayList<String>();
		pathListKeptTop = new ArrayList<String>();
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(pkgName);
		dest.writeLong(size);
		dest.writeList(pathList);
		dest.writeList(pathListKeptTop);
	}

	public static final Parcelable.Creator<AppSdCache> CREATOR = new Parcelable.Creator<AppSdCache>() {
		public AppSdCache createFromParcel(Parcel in)
		{
			return new AppSdCache(in);
		}

		public AppSdCache[] newArray(int size)
		{
			return new AppSdCache[size];
		}
	};
	
	public AppSdCache(Parcel in)
	{
		pkgName = in.readString();
		size = in.readLong();
		// A list written as null by writeList comes back as null here, not as an empty list.
		pathList = in.readArrayList(String.class.getClassLoader());
		pathListKeptTop = in.readArrayList(String.class.getClassLoader());
	}
}
