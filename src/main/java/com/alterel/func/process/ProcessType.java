/*
 * Describes how one process is classified: kill level, power info, a protection flag and two bit
 * sets keyed by enum ordinals. setUserSetting and setFeautre only OR bits in, so flags accumulate
 * and are never cleared. toString prints both sets as raw ints.
 */
package com.alterel.func.process;

public class ProcessType {

	static public enum KillLevel{
		UNKOWN
	};
	
	static public enum UserSetting{
		DEFAULT,//0
		CHECKED,//1
		UNCHECKED,//2 
		WHITELISK//3
	}
	/**
	 * 用户是否会看到 
	 */
	static public enum ViewType{
		CHECK,// 	可见,可手动勾选
		UNCHECK,// 	可见,不可手动勾选
		INVISABLE,// 	不可见
	}
	/**
	 * 不可屏蔽类型
	 */
	static public enum Feature{
		LAUNCHER,//0
		INPUT,//1
		FOREGROUND,//2
		PERSISTENT,//3
		PROVIDER,//4
		STICKY,//5
		UID_SYSTEM,
		UID_DAEMON,
		LIVE_WALLPAPER,//服务标记为壁纸服务
		IGNORE_SCREEN_OFF,//标记服务为息屏忽略服务
		SELF,
	}
	
	KillLevel killLevel = KillLevel.UNKOWN;	
	PowerInfo powerInfo;
	//手动设置，按UserSetting序号记录的位标记
	private int userSetting;
	
	//是否保护
	private boolean bProtected;
	
	//按Feature序号记录的位标记
	private int mFeautureData;
	
	public void setUserSetting(UserSetting set){
		// CHECKED has ordinal 1, so it sets the value 2; setting UNCHECKED afterwards adds 4,
		// leaving 6 with both bits set.
		this.userSetting |= 1<<(set.ordinal());
	}
	
	/**
	 * Feature has 11 constants, so bits 0 to 10 fit in the int; SELF sets 1<<10, which is 1024.
	 */
	public void setFeautre(Feature type){
		this.mFeautureData |= 1<<(type.ordinal());
	}
	
	public void setProtected(boolean aFlag){
		bProtected = aFlag;
	}

	@Override
	public String toString() {
		return "ProcessType [killLevel=" + killLevel + ", powerInfo="
				+ powerInfo + ", userSetting=" + userSetting + ", ignoreLevel="
				+ "" + ", bProtected=" + bProtected + ", mFeautureData="
				+ mFeautureData + "]";
	}
	
	
}
