/*
 * Holds one snapshot of device state in a plain mutable model with public fields: collect time,
 * Wi-Fi name, light level, USB and motion flags, plug state, charging details and screen on/off
 * times.
 */
package com.alterel.util;

public class SceneModel {
	public static enum PlugState {
		BATTERY_PLUGGED_AC,
		BATTERY_PLUGGED_USB
	}
	
	public static class ChargingInfo{
		public boolean mbIsCharging;
		public String mlElectricNow;
		public String mlVoltageNow;
		public int mnCapacity;
		public int mBatteryTemp;        // 电池温度
	}
	
	public static class ScreenInfo{
		public boolean mbIsScreenOn;	//屏幕是否开启
		public long mlScreenOnTime;		//最后一次屏幕开启时间
		public long mlScreenOffTime; 	//最后一次屏幕关闭时间		
	}
	
	public long mlCollectTime;		//数据收集的时间
	public String mSSIDName;		//当前连接的WIFI名
	public float mfLightValue;		//环境亮度值
	public boolean mbIsUsbIn;		//是否有USB线插入
	public boolean mbIsMove;		//是否在移动
	public PlugState mPlugState;	//充电设备状态
	public ChargingInfo mChargingInfo;	//充电状态
	public ScreenInfo mScreenInfo;		//屏幕状态



	/**
	 * Copies this snapshot into the given model and ignores a null target. ChargingInfo and
	 * ScreenInfo are copied by reference, so both models then share the same objects and a change
	 * made through one is seen through the other.
	 */
	public void setTo(SceneModel retSceneModel) {
		if (retSceneModel == null) {
			return;
		}

		retSceneModel.mlCollectTime = this.mlCollectTime;
		retSceneModel.mSSIDName = this.mSSIDName;
		retSceneModel.mfLightValue = this.mfLightValue;
		retSceneModel.mbIsUsbIn = this.mbIsUsbIn;
		retSceneModel.mbIsMove = this.mbIsMove;
		retSceneModel.mPlugState = this.mPlugState;
		retSceneModel.mChargingInfo = this.mChargingInfo;
		retSceneModel.mScreenInfo = this.mScreenInfo;
	}
}
