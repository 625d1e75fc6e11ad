/*
 * Carries a uid, an int array and a long array through a Parcel, and rebuilds a BitSet from the
 * long array when it is read. writeToParcel and the private Parcel constructor must use the same
 * order: uid, the status count and array, then the indexIntent count and array.
 */
package com.britenor.power;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.BitSet;

public class CMPolicyItem implements Parcelable
{
	public int			uid			= -1;
	public int[]		status		= null;
	public long[]		indexIntent	= null;
	/**
	 * Never written to the Parcel. The reading side derives it from indexIntent, setting bit n
	 * when bit n%64 of indexIntent[n/64] is set, so {5L} gives bits 0 and 2.
	 */
	public BitSet		bitset		= null;
	
	public CMPolicyItem()
	{
		uid = -1;
		status = null;
		bitset = null;
	}
	
	public static final Parcelable.Creator<CMPolicyItem> CREATOR = new Parcelable.Creator<CMPolicyItem>()
													{
														@Override
														public CMPolicyItem createFromParcel(Parcel source)
														{
															return new CMPolicyItem(source);
														}
														
														@Override
														public CMPolicyItem[] newArray(int size)
														{
															return new CMPolicyItem[size];
														}
													};
	
	private CMPolicyItem(Parcel s)
	{
		uid = s.readInt();
		int size = s.readInt();
		// A zero count leaves the array null, so an empty array that is sent arrives as null
		// rather than as an empty array.
		if(size > 0)
		{
			status = new int[size];
			s.readIntArray(status);
		}
		size = s.readInt();
		if(size > 0)
		{
			indexIntent = new long[size];
			s.readLongArray(indexIntent);
			bitset = BitSet.valueOf(indexIntent);
		}
	}
	
	@Override
	public int describeContents()
	{
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeInt(uid);
		int size = status != null ? status.length : 0;
		dest.writeInt(size);
		if(size > 0)
			dest.writeIntArray(status);
		size = indexIntent != null ? indexIntent.length : 0;
		dest.writeInt(size);
		if(size > 0)
		{
			dest.writeLongArray(indexIntent);
		}
	}
	
}
