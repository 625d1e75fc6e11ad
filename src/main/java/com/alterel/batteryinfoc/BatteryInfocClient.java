/*
 * A singleton that adds up screen-on and screen-off time over one unplugged period and sends it as
 * one cmlite_charge_info record, together with charge endpoints, abnormal flags, the
 * running-process count, the time zone and low-battery-mode values. resetData opens a period and
 * enables tracking. screenOn and screenOff add the time spent in the state being left. report
 * closes the open interval, fills and sends the record, and clears the counters. Durations use
 * elapsedRealtime, so wall-clock changes do not distort them.
 */
package com.alterel.batteryinfoc;

import android.content.Context;
import android.os.PowerManager;
import android.os.SystemClock;

import com.alterel.activitymanagerhelper.RunningAppProcessInfo;
import com.alterel.configmanager.ServiceConfigManager;
import com.alterel.func.process.ProcessUtils;
import com.alterel.security.utils.Logg;
import com.ixvatra.security.MoSecurityApplication;

import java.util.List;
import java.util.TimeZone;

public class BatteryInfocClient {
	
	/**
	 * Bit flags for setAbnormalLevel; once both kinds have been seen the level becomes 3 (1|2).
	 */
	public final static byte AB_CPU = 1;
	public final static byte AB_FRE = 1<<1;
	
	private static BatteryInfocClient mIns = null;
	private long mScreenChangeTime = 0;
	private long mScreenOnTime = 0;
	private long mScreenOffTime = 0;
	private byte mAbnormalLevel = 0;
	private boolean mbInited  = false;
	private boolean mbScreenOn = true;
	
	private BatteryInfocClient(){}
	
	private cmlite_charge_info infoc = new cmlite_charge_info();
	
	/**
	 * Created lazily under the class lock.
	 */
	public static BatteryInfocClient getIns() {
		if (mIns == null) {
			synchronized(BatteryInfocClient.class) {
				if (mIns == null) {
					mIns = new BatteryInfocClient();
				}
			}
		}
		return mIns;
	}
	
	public void screenOn(){
		// Ignored until resetData has run, and a repeated screenOn while already on adds nothing.
		if(mbInited){
			if(!mbScreenOn){
				mScreenOffTime += (SystemClock.elapsedRealtime() - mScreenChangeTime);
				Logg.d("screen off : time : "+mScreenOffTime/1000);
				mScreenChangeTime = SystemClock.elapsedRealtime();
				mbScreenOn = true;
			}
		}
	}
	
	public void screenOff(){
		if(mbInited){
			if(mbScreenOn){
				mScreenOnTime += (SystemClock.elapsedRealtime() - mScreenChangeTime);
				Logg.d("screen on : time : "+mScreenOnTime/1000);
				mScreenChangeTime = SystemClock.elapsedRealtime();
				mbScreenOn = false;
			}
		}
	}
	
	public void resetData(){
		// Start of the first interval; screenOn/screenOff and report measure from here.
		mScreenChangeTime = SystemClock.elapsedRealtime();
		mbInited = true;
		Logg.d("disconnect power");
		PowerManager pm = (PowerManager)(MoSecurityApplication.getInstance().getSystemService(Context.POWER_SERVICE));
        // The current screen state seeds mbScreenOn, so the first screen event adds time to the
        // right counter.
        if (pm.isScreenOn()){
        	mbScreenOn = true;
        }else{
        	mbScreenOn = false;
        }
	}
	
	public void powerDisconnected(int power){
		infoc.unchargepower(power);
	}
	
	public void timeDisconnected(long time){
		infoc.unchargetime(time);
	}
	
	public void powerConnected(int power){
		infoc.chargepower(power);
	}
	
	public void timeConnected(long time){
		infoc.chargetime(time);
	}
	
	public void setAbnormalLevel(byte abLevel){
		if(mbInited){
			// The first flag is kept as is. A different later flag turns it into 3, and 3 never
			// changes again: CPU(1) then FRE(2) gives 3, and a further CPU(1) leaves it at 3.
			if(mAbnormalLevel == 0){
				mAbnormalLevel  = abLevel;
			}else if(mAbnormalLevel != abLevel){
				mAbnormalLevel = 3;
			}
		}
	}
	
	public void report(){
		// With both counters at 0 the whole period was one screen state; = and += give the same
		// value here.
		if(mScreenOffTime == 0 && mScreenOnTime == 0){
			Logg.d("do not change the screen and keep on :" + mbScreenOn);
			if(mbScreenOn){
				mScreenOnTime = SystemClock.elapsedRealtime() - mScreenChangeTime;
			}else{
				mScreenOffTime = SystemClock.elapsedRealtime() - mScreenChangeTime;
			}
		}else{
			if(mbScreenOn){
				mScreenOnTime += (SystemClock.elapsedRealtime() - mScreenChangeTime);
			}else{
				mScreenOffTime += (SystemClock.elapsedRealtime() - mScreenChangeTime);
			}
		}
		
		// Milliseconds are cut down to whole seconds.
		infoc.screenontime(mScreenOnTime/1000);
		infoc.locktime(mScreenOffTime/1000);
		infoc.abnormal(mAbnormalLevel);
		infoc.appnum(getRunningApps());
		
		//时区
		int timeZone = 0;

		TimeZone tZone = TimeZone.getDefault();
		if (tZone != null)
		{
			String strCurTimeZone = tZone.getID();

			TimeZone timeZoneEntry = TimeZone.getTimeZone(strCurTimeZone);
			if (timeZoneEntry != null)
			{
				int rawoffset = timeZoneEntry.getRawOffset();
				// Raw offset in whole hours (DST ignored, fraction dropped) plus 100: UTC+5:30
				// gives 5 and so 105, UTC-8 gives 92; with no default zone the value stays 0.
				int rawoffset_hours = rawoffset / 3600000;
				timeZone = 100 + rawoffset_hours;
			}
		}

		infoc.setTimeZone(timeZone);
		
		ServiceConfigManager scm = ServiceConfigManager.getInstanse(MoSecurityApplication.getInstance());
		String lowBatteryModeOP = scm.getLowBatteryModeOP();
		// The config string is comma-separated: [op, enable power, enable time, disable power,
		// disable time]. Op 2 takes all four stored values; op 1, and op 0 when the Asus mode is
		// open, use the current percentage and time as the disable values. With fewer than five
		// fields only the power keys are set, to 0.
		String[] opString = lowBatteryModeOP.split(",");
		if (null != opString && opString.length >= 5) {
			int op = Integer.parseInt(opString[0]);
			switch (op) {
			case 0:
				boolean asusOpened = ServiceConfigManager.getInstanse(MoSecurityApplication.getInstance()).isLowBatteryModelAsusOpened();
				if(asusOpened){
					infoc.lpmpowerenable(Integer.valueOf(opString[1]));
					infoc.lpmpowerdisable(scm.getCurrentBatteryPercentage());
					infoc.lpmtimeenable(Integer.valueOf(opString[2]));
					infoc.lpmtimedisable((int)(System.currentTimeMillis() / 1000));
				}else{
					infoc.lpmpowerenable(0);
					infoc.lpmpowerdisable(0);
					infoc.lpmtimeenable(0);
					infoc.lpmtimedisable(0);
				}
				break;
			case 1:
				infoc.lpmpowerenable(Integer.valueOf(opString[1]));
				infoc.lpmpowerdisable(scm.getCurrentBatteryPercentage());
				infoc.lpmtimeenable(Integer.valueOf(opString[2]));
				infoc.lpmtimedisable((int)(System.currentTimeMillis() / 1000));
				break;
			case 2:
				infoc.lpmpowerenable(Integer.valueOf(opString[1]));
				infoc.lpmpowerdisable(Integer.valueOf(opString[3]));
				infoc.lpmtimeenable(Integer.valueOf(opString[2]));
				infoc.lpmtimedisable(Integer.valueOf(opString[4]));
				break;
			default:
				break;
			}
		}else{
			infoc.lpmpowerenable(0);
			infoc.lpmpowerdisable(0);
		}
		
		Logg.i("For Testing : " + infoc.toString());
		
		infoc.report();
		// After sending, the period is over: mbInited=false makes screen and abnormal calls no-ops
		// until the next resetData.
		mScreenOffTime = 0;
		mScreenOnTime = 0;
		mAbnormalLevel = 0;
		mbInited = false;		
	}
	
    /**
     * Number of running app processes from ProcessUtils, or 0 when the list is null.
     */
    private int getRunningApps() {
        List<RunningAppProcessInfo> list = ProcessUtils.getRunningAppProcesses();
        return list != null ? list.size() : 0;
    }	
	
}
