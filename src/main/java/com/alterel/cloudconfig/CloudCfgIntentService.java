/*
 * Drives the periodic cloud-config refresh. startUpdateCloudCfgTimer registers a repeating wakeup
 * alarm that first fires about 5 seconds later and then every 6 hours, delivering
 * ACTION_UPDATE_CLOUD_CFG to this IntentService. On that action a non-forced update starts only
 * when running in the service process, while CloudMsgManager is initialised in any process.
 */
package com.alterel.cloudconfig;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.format.DateUtils;

import com.alterel.cloudconfig.cloudmsg.CloudMsgManager;
import com.ixvatra.security.MoSecurityApplication;
import com.ixvatra.security.RuntimeCheck;

/**
 * 云控：定时更新
 */
public class CloudCfgIntentService extends IntentService{
	private static final long CLOUD_CFG_UPDATE_INTERVAL = DateUtils.HOUR_IN_MILLIS * 6L;
	public static final String ACTION_UPDATE_CLOUD_CFG = "com.alterel.service.ACTION_UPDATE_CLOUD_CFG";

	public static void startUpdateCloudCfgTimer(){
		//就定时RTC 形式向底层注册定时事件
		try{
			Context ctx = MoSecurityApplication.getInstance().getApplicationContext();
			Intent serviceIntent = new Intent(ctx, CloudCfgIntentService.class);
			serviceIntent.setAction(ACTION_UPDATE_CLOUD_CFG);
			PendingIntent pendingIntent = PendingIntent.getService(ctx, 0, serviceIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			AlarmManager am = (AlarmManager)ctx.getSystemService(Context.ALARM_SERVICE);
			// The same intent and request code 0 identify the same PendingIntent, so cancelling
			// first makes repeated calls replace the alarm instead of stacking schedules.
			am.cancel(pendingIntent);
			am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()+5000, CLOUD_CFG_UPDATE_INTERVAL, pendingIntent);
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	public CloudCfgIntentService() {
		super("CloudCfgService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if(intent != null){
			String action = intent.getAction();
			//下载类
			if(ACTION_UPDATE_CLOUD_CFG.equals(action)){
				// Downloads run only from the service process; in other processes the alarm still
				// reaches CloudMsgManager.init below.
				if(RuntimeCheck.IsServiceProcess()){
					CloudCfgManager.getInstance().startUpdateCloudCfg( false );
				}
				//推送
				CloudMsgManager.getInstance().init();
			}
		}
	}
}
