/*
 * Receives battery level and power plug/unplug broadcasts, keeps the latest percentage in a static
 * field and drives BatteryInfocClient's charge report. On unplug it stores the time and percentage
 * on the background handler and resets the client. On the next plug-in it passes both endpoints to
 * the client and sends the report, so a report needs an unplug to come first. Every broadcast then
 * goes on to low-battery handling: the notification is updated, or, where that mode is
 * unsupported, the mode is closed if config marks it as opened.
 */
package com.alterel.batteryinfoc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.alterel.boost.lowbatterymode.LowBatteryModeManager;
import com.alterel.boost.lowbatterymode.LowBatteryModeNotification;
import com.alterel.configmanager.ServiceConfigManager;
import com.alterel.watcher.BackgroundThread;
import com.ixvatra.security.MoSecurityApplication;

public class BatteryInfoReceiver extends BroadcastReceiver
{
	private final static String ACTION_POWER_DISCONNECTED = "android.intent.action.ACTION_POWER_DISCONNECTED";
	private final static String ACTION_POWER_CONNECTED = "android.intent.action.ACTION_POWER_CONNECTED";
	private final static String ACTION_BATTERY_CHANGED = "android.intent.action.BATTERY_CHANGED";
	/**
	 * Written on the broadcast thread and read by the runnables posted to the background handler,
	 * hence volatile.
	 */
	public volatile static int percentage = 100;
	private long mLastDisconnTime = 0;
	private int mLastDisconnPercent = 0;
	private long mReportTime = 0;
	/**
	 * Set by the unplug runnable and cleared on plug-in; a plug-in without an earlier unplug sends
	 * no report.
	 */
	private static boolean mbDataValid = false;
	
	private static long delayTime = 1000 * 60 * 5;
	
	private static long unplugTime = 1000 * 60 * 30;
	
	private static long reportInterval = 1000 * 60 * 60 * 24;
	
	private static BatteryInfoReceiver batteryInfoReceiver;

	@Override
	public void onReceive(Context ctx, Intent intent) {
		if(intent == null){
			return;
		}
		String action = intent.getAction();
		if(action == null){
			return;
		}
		if(ACTION_BATTERY_CHANGED.equals(action)){
			int level = intent.getIntExtra("level", 0);
			int scale = intent.getIntExtra("scale", 100);
			// Integer percent with truncation: level 3 with scale 4 gives 75, and level 45 with
			// scale 100 gives 45.
			percentage = ((level * 100) / scale);
			ServiceConfigManager.getInstanse(ctx).setCurrentBatteryPercentage(percentage); 
		}
		
		if(ACTION_POWER_DISCONNECTED.equals(action)){
			Runnable run = new Runnable() {
				@Override
				public void run() {
					// Stored in milliseconds; the plug-in runnable divides by 1000 to report
					// seconds.
					mLastDisconnTime = System.currentTimeMillis();
					mLastDisconnPercent = percentage;
					mbDataValid = true;
					BatteryInfocClient.getIns().resetData();
				}
			};			
			BackgroundThread.getHandler().post(run);
			
		}
		
		if(ACTION_POWER_CONNECTED.equals(action)){
			// This early return also skips the low-battery handling at the end of onReceive for
			// this broadcast.
			if(!mbDataValid){
				return;
			}
			mbDataValid = false;
			Runnable run = new Runnable(){
				@Override
				public void run(){					
					// The plug-in values are set first, then the saved unplug values, and report()
					// is called last because it sends the record and clears the client's counters.
					BatteryInfocClient.getIns().powerConnected(percentage);
					BatteryInfocClient.getIns().timeConnected(System.currentTimeMillis() / 1000);
					
					BatteryInfocClient.getIns().powerDisconnected(mLastDisconnPercent);
					BatteryInfocClient.getIns().timeDisconnected(mLastDisconnTime / 1000);
					
					BatteryInfocClient.getIns().report();
				}
			};
			BackgroundThread.getHandler().post(run);
		}	
		
		if(!LowBatteryModeManager.isLowBatteryModeSupported()) {
			boolean asus  =ServiceConfigManager.getInstanse(MoSecurityApplication.getInstance()).isLowBatteryModelAsusOpened();
			if(asus) {
				LowBatteryModeManager manager = LowBatteryModeManager.getInstance(MoSecurityApplication.getInstance());
				manager.closeLowBatteryMode();
			}
			return ;
		}
		
		LowBatteryModeNotification lowBatteryModeNotification = LowBatteryModeNotification.getInstance(MoSecurityApplication.getInstance());
		lowBatteryModeNotification.handleNotifyOrCancel(intent.getAction(), percentage);
	}
	
	/**
	 * Each call creates a new receiver and replaces the static reference; if registering throws,
	 * the exception is swallowed and the reference still points to the new instance.
	 */
	public static void register(Context ctx){
		IntentFilter iFilter = new IntentFilter();
		iFilter.addAction(ACTION_BATTERY_CHANGED);
		iFilter.addAction(ACTION_POWER_DISCONNECTED);
		iFilter.addAction(ACTION_POWER_CONNECTED);
		
		try {
			batteryInfoReceiver = new BatteryInfoReceiver();
			ctx.registerReceiver(batteryInfoReceiver, iFilter);
		} catch (Exception e) {
		}
	}
	
	/**
	 * Unregisters the instance stored by the last register call; the static reference is left as
	 * it is.
	 */
	public static void unregister(Context ctx){
		if(ctx != null && batteryInfoReceiver != null){
			ctx.unregisterReceiver(batteryInfoReceiver);
		}
	}
	
}
