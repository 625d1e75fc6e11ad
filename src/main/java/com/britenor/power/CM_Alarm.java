/*
 * Parcelable snapshot of one alarm: seven scalar fields plus an optional PendingIntent. The Parcel
 * constructor and writeToParcel read and write these in one fixed order, and a change to one must
 * be mirrored in the other.
 */
package com.britenor.power;

import android.app.PendingIntent;
import android.os.Parcel;
import android.os.Parcelable;

public class CM_Alarm implements Parcelable
{
	public int				type		= 0;
	public boolean			wakeup		= false;
	public int				count		= 0;
	public long				when		= 0;
	public long				whenElapsed	= 0;
	public long				maxWhen		= 0;
	public int				userId		= 0;
	
	public PendingIntent	operation	= null;
	
	public CM_Alarm()
	{
		type = 0;
		wakeup = false;
		count = 0;
		maxWhen = 0;
		whenElapsed = 0;
		when = 0;
		operation = null;
	}
	
	public static final Parcelable.Creator<CM_Alarm>	CREATOR	= new Parcelable.Creator<CM_Alarm>()
																{
																	@Override
																	public CM_Alarm createFromParcel(Parcel source)
																	{
																		return new CM_Alarm(source);
																	}
																	
																	@Override
																	public CM_Alarm[] newArray(int size)
																	{
																		return new CM_Alarm[size];
																	}
																};
	
	public CM_Alarm(Parcel s)
	{
		type = s.readInt();
		// Booleans travel as ints, and only exactly 1 reads as true, matching the 1 or 0 that
		// writeToParcel emits.
		wakeup = (s.readInt() == 1 ? true : false);
		count = s.readInt();
		when = s.readLong();
		whenElapsed = s.readLong();
		maxWhen = s.readLong();
		userId = s.readInt();
		// A presence marker comes before the PendingIntent. A 0 means null and no PendingIntent
		// data follows, while any other value means its data comes next.
		if(s.readInt() != 0)
			operation = PendingIntent.CREATOR.createFromParcel(s);
		else
			operation = null;
	}
	
	@Override
	public int describeContents()
	{
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeInt(type);
		dest.writeInt(wakeup ? 1 : 0);
		dest.writeInt(count);
		dest.writeLong(when);
		dest.writeLong(whenElapsed);
		dest.writeLong(maxWhen);
		dest.writeInt(userId);
		if(operation != null)
		{
			dest.writeInt(1);
			operation.writeToParcel(dest, flags);
		}
		else
			dest.writeInt(0);
	}
	
	@Override
	public String toString()
	{
		// Leaves out operation, so two alarms that differ only in their PendingIntent print the
		// same.
		return "type = "+type+" , wakeup = "+wakeup+" , count = "+count+" , when = "+when+" , whenElapsed = "+whenElapsed+" , maxWhen = "+maxWhen+" , userId = "+userId;
	}
}
