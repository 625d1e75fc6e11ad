/*
 * Records per-package usage: an id, the last open time, the total open time and the open count. It
 * passes between components as a Parcelable. writeToParcel emits a marker int followed by the
 * fields, and readFromParcel reads them back in the same order only when that marker matches. The
 * class can also go through Java serialization.
 */
package com.alterel.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class AppInfo implements Parcelable, Serializable
{
    private static final long serialVersionUID = 7429860549992076500L;
    private long id;
    private String packageName;
    private long lastOpenTime;
    private long totalOpenTime;
    private int  totalOpenCount;
    
    /**
     * Marker written first in every parcel; as a non-static, non-transient field it is also part
     * of the serialized form.
     */
    private int MAGIC_CODE = 0x00004149 ;
    
    public AppInfo()
    {
        clearInfo();
    }
    
    /**
     * Copies field by field; packageName shares the same String reference, which is harmless
     * because strings are immutable.
     */
    public AppInfo(AppInfo i)
    {
        this.id=i.id;
        this.packageName=i.packageName;
        this.lastOpenTime=i.lastOpenTime;
        this.totalOpenTime=i.totalOpenTime;
        this.totalOpenCount=i.totalOpenCount;
    }
    
    public long getLastOpenTime()
    {
        return lastOpenTime;
    }

    public void setLastOpenTime(long lastOpenTime)
    {
        this.lastOpenTime = lastOpenTime;
    }
    
    public long getTotalOpenTime()
    {
        return totalOpenTime;
    }
    
    public void setTotalOpenTime(long totalOpenTime)
    {
        this.totalOpenTime = totalOpenTime;
    }
    
    public int getTotalOpenCount()
    {
        return totalOpenCount;
    }
    
    public void setTotalOpenCount(int totalOpenCount)
    {
        this.totalOpenCount = totalOpenCount;
    }
    
    public String getPackageName()
    {
        return packageName;
    }
    
    public void setPackageName(String packageName)
    {
        this.packageName = packageName;
    }
    

    public void clearInfo()
    {
        // id has no accessor here; -1 is the reset value it carries through parcels and copies.
        id = -1;
        packageName = null;
        lastOpenTime = 0;
        totalOpenCount = 0;
        totalOpenTime = 0;
    }
    
    @Override
    public int describeContents()
    {
        return 0;
    }
    
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // The order here must match readFromParcel exactly: int marker, long id, string, long,
        // long, int.
        dest.writeInt(MAGIC_CODE);
        dest.writeLong(id);
        dest.writeString(packageName);
        dest.writeLong(lastOpenTime);
        dest.writeLong(totalOpenTime);
        dest.writeInt(totalOpenCount);
    }
    
    public void readFromParcel(Parcel source)
    {
        int magicCode = source.readInt();
        // On a marker mismatch nothing more is read, so the fields keep their earlier values;
        // through the Parcel constructor that means id 0 and a null package, because clearInfo is
        // not called there.
        if( magicCode == MAGIC_CODE )
        {
            id = source.readLong();
            packageName = source.readString();
            lastOpenTime = source.readLong();
            totalOpenTime = source.readLong();
            totalOpenCount = source.readInt();
        }
    }
    
    public AppInfo(Parcel in)
    {
        readFromParcel(in);
    }
    
    public static final Parcelable.Creator<AppInfo> CREATOR = new Parcelable.Creator<AppInfo>()
    {
        @Override
        public AppInfo createFromParcel(Parcel source)
        {
            return new AppInfo(source);
        }
        
        @Override
        public AppInfo[] newArray(int size)
        {
            return new AppInfo[size];
        }
    };

}
