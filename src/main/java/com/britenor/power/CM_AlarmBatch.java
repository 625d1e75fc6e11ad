package com.britenor.power;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * One batch of alarms the ROM power service delivers together: the window it may fire in and its
 * alarms. The field order matches the service's side of the parcel.
 */
public class CM_AlarmBatch implements Parcelable
{
	public long					start	= 0;
	public long					end		= 0;
	public ArrayList<CM_Alarm>	alarms	= new ArrayList<CM_Alarm>();
	
	public CM_AlarmBatch()
	{
	}
	
	public CM_AlarmBatch(Parcel s)
	{
		start = s.readLong();
		end = s.readLong();
		alarms = s.createTypedArrayList(CM_Alarm.CREATOR);
	}
	
	public static final Parcelable.Creator<CM_AlarmBatch>	CREATOR	= new Parcelable.Creator<CM_AlarmBatch>()
																	{
																		@Override
																		public CM_AlarmBatch createFromParcel(Parcel source)
																		{
																			return new CM_AlarmBatch(source);
																		}
																		
																		@Override
																		public CM_AlarmBatch[] newArray(int size)
																		{
																			return new CM_AlarmBatch[size];
																		}
																	};
	
	@Override
	public int describeContents()
	{
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeLong(start);
		dest.writeLong(end);
		dest.writeTypedList(alarms);
	}
}
