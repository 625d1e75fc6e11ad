/*
 * Parcelable snapshot of one wake lock: flags, three strings, owner uid and pid, and a notified
 * flag. writeToParcel and the private constructor must use the same field order. toString renders
 * the lock as one readable line made of a level name, the tag, flag names and the owner ids. The
 * level and flag names come from masking and testing mFlags against local constants.
 */
package com.britenor.power;

import android.os.Parcel;
import android.os.Parcelable;

public class CM_WakeLock implements Parcelable
{
	public int										mFlags;
	public String									mTag;
	public String									mPackageName;
	public String									mHistoryTag;
	public int										mOwnerUid;
	public int										mOwnerPid;
	public boolean									mNotifiedAcquired;
	
	public static final Parcelable.Creator<CM_WakeLock>	CREATOR	= new Parcelable.Creator<CM_WakeLock>()
																{
																	@Override
																	public CM_WakeLock createFromParcel(Parcel source)
																	{
																		return new CM_WakeLock(source);
																	}
																	
																	@Override
																	public CM_WakeLock[] newArray(int size)
																	{
																		return new CM_WakeLock[size];
																	}
																};
	
	public CM_WakeLock()
	{
		
	}
	
	@Override
	public int describeContents()
	{
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeInt(mFlags);
		// writeString accepts null and readString then returns null, so the tag and names may be
		// absent on the receiving side.
		dest.writeString(mTag);
		dest.writeString(mPackageName);
		dest.writeString(mHistoryTag);
		dest.writeInt(mOwnerUid);
		dest.writeInt(mOwnerPid);
		// Sent as 1 or 0, and the reader treats only 1 as true.
		if(mNotifiedAcquired)
			dest.writeInt(1);
		else
			dest.writeInt(0);
	}
	
	private CM_WakeLock(Parcel s)
	{
		mFlags = s.readInt();
		mTag = s.readString();
		mPackageName = s.readString();
		mHistoryTag = s.readString();
		mOwnerUid = s.readInt();
		mOwnerPid = s.readInt();
		mNotifiedAcquired = s.readInt() == 1;
	}
	
	@Override
	public String toString()
	{
		// For mFlags 0x1000000a, tag x, uid 1000 and pid 42, this gives the padded
		// SCREEN_BRIGHT_WAKE_LOCK name, then 'x', then " ACQUIRE_CAUSES_WAKEUP (uid=1000,
		// pid=42)". mNotifiedAcquired is not shown.
		return getLockLevelString() + " '" + mTag + "'" + getLockFlagsString() + " (uid=" + mOwnerUid + ", pid=" + mOwnerPid + ")";
	}
	
	private String getLockLevelString()
	{
		String result;
		final int PowerManager_PARTIAL_WAKE_LOCK        = 0x00000001;
		final int PowerManager_SCREEN_DIM_WAKE_LOCK     = 0x00000006;
		final int PowerManager_SCREEN_BRIGHT_WAKE_LOCK  = 0x0000000a;
		final int PowerManager_FULL_WAKE_LOCK           = 0x0000001a;
		final int PowerManager_PROXIMITY_SCREEN_OFF_WAKE_LOCK = 0x00000020;
		final int PowerManager_WAKE_LOCK_LEVEL_MASK     = 0x0000ffff;
		// Only the low 16 bits pick the level. Higher bits such as 0x10000000 are masked off here
		// and reported by getLockFlagsString instead. Any level not listed gives the ??? text.
		switch (mFlags & PowerManager_WAKE_LOCK_LEVEL_MASK)
		{
			case PowerManager_PARTIAL_WAKE_LOCK:
				// Each name is padded to 30 characters, the length of the longest name, so the
				// tags that follow line up across lines.
				result = "PARTIAL_WAKE_LOCK             ";
				break;
			case PowerManager_SCREEN_DIM_WAKE_LOCK:
				result = "SCREEN_DIM_WAKE_LOCK          ";
				break;
			case PowerManager_SCREEN_BRIGHT_WAKE_LOCK:
				result = "SCREEN_BRIGHT_WAKE_LOCK       ";
				break;
			case PowerManager_FULL_WAKE_LOCK:
				result = "FULL_WAKE_LOCK                ";
				break;
			case PowerManager_PROXIMITY_SCREEN_OFF_WAKE_LOCK:
				result = "PROXIMITY_SCREEN_OFF_WAKE_LOCK";
				break;
			default:
				result = "???                           ";
				break;
		}
		return result;
	}
	
	private String getLockFlagsString()
	{
		final int PowerManager_ACQUIRE_CAUSES_WAKEUP          = 0x10000000;
		final int PowerManager_ON_AFTER_RELEASE               = 0x20000000;
		// Each flag that is set appends its name with a leading space. With neither flag set the
		// result is empty, and nothing appears between the tag and the owner ids.
		String result = "";
		if ((mFlags & PowerManager_ACQUIRE_CAUSES_WAKEUP) != 0)
		{
			result += " ACQUIRE_CAUSES_WAKEUP";
		}
		if ((mFlags & PowerManager_ON_AFTER_RELEASE) != 0)
		{
			result += " ON_AFTER_RELEASE";
		}
		return result;
	}
}
