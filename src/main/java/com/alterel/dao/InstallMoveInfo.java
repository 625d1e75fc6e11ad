/*
 * Carries the package name, app name, size and three feature flags of an installed app across a
 * Parcel. writeToParcel and CREATOR must write and read the fields in exactly the same order,
 * because a Parcel stores no field names.
 */
package com.alterel.dao;

import android.os.Parcel;
import android.os.Parcelable;

public class InstallMoveInfo implements Parcelable{
	private boolean  mHasWidget = false;
	private boolean  mHasLiveWallpaper = false;
	private boolean  mHasBootComplete = false;
	private long	 mAppSize;
	
	/**
	 * Both strings start out empty, so an unset name is written to the Parcel as "" rather than
	 * null.
	 */
	private String mPackageName="";
	private String mAppName="";
	
	public InstallMoveInfo() {
	
	}
	
	public void setAppName(String name){
		mAppName = name;
	}
	
	public void setAppSize(long size){
		mAppSize=size;
	}

	public boolean hasWidget() {
		return mHasWidget;
	}

	public void setHasWidget(boolean hasWidget) {
		this.mHasWidget = hasWidget;
	}

	public boolean hasLiveWallpaper() {
		return mHasLiveWallpaper;
	}

	public void setHasLiveWallpaper(boolean hasLiveWallpaper) {
		this.mHasLiveWallpaper = hasLiveWallpaper;
	}

	public boolean hasBootComplete() {
		return mHasBootComplete;
	}

	public void setHasBootComplete(boolean hasBootComplete) {
		this.mHasBootComplete = hasBootComplete;
	}

	public void setPackageName(String pckName){
		mPackageName = pckName;
	}

	@Override
	public int describeContents() {
		// Returning 0 declares that no file descriptors are written into the Parcel.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mPackageName);
		dest.writeString(mAppName);
		// Booleans travel as ints, 1 for true and 0 for false, and the reader treats any value
		// other than 1 as false. The order is package, name, live wallpaper, widget, boot
		// complete, then size.
		dest.writeInt(mHasLiveWallpaper?1:0);
		dest.writeInt(mHasWidget?1:0);
		dest.writeInt(mHasBootComplete?1:0);
		dest.writeLong(mAppSize);
	}
	
	public static final Creator<InstallMoveInfo> CREATOR = new Creator<InstallMoveInfo>(){  
		 
		public InstallMoveInfo createFromParcel(Parcel source) {  
			InstallMoveInfo info = new InstallMoveInfo(); 
			  info.setPackageName(source.readString());
			  info.setAppName(source.readString());
			  info.setHasLiveWallpaper(source.readInt()==1);
			  info.setHasWidget(source.readInt()==1);
			  info.setHasBootComplete(source.readInt()==1);
			  info.setAppSize(source.readLong());
			  return  info;
	   }  
		 
	   public InstallMoveInfo[] newArray(int size) {  
		   return new InstallMoveInfo[size];  
	   }  
	 };  
	
}
