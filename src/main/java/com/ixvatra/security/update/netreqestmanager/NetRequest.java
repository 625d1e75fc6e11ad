/*
 * Base for requests that restart a download when the network comes back. networkComing creates the
 * Handler on first use, bound to the calling thread's Looper, logs the event, and runs the
 * subclass's startDownload 20 seconds later.
 */
package com.ixvatra.security.update.netreqestmanager;

import android.content.Context;
import android.os.Handler;

import com.ixvatra.security.MoSecurityApplication;

public abstract class NetRequest {

	protected Handler 	mHandler = null;
	protected Context	mCtx = MoSecurityApplication.getInstance().getApplicationContext();
	protected static final long INTERVAL_WIFI_COMING_CHECK = 180 * 1000;
	/**
	 * 提供给需要1小时间隔的调用者
	 * */
	protected static final long ONE_HOUR_SECONDES = 60 * 60 * 1000;
	
	protected abstract void startDownload() ;
	
	public void networkComing(final boolean isWifi) {
		if (mHandler == null) {
			mHandler = new Handler();	
		}
		if (mHandler != null) {
			NetRetryLog.getLogInstance().log( "network comong" + getClass().toString() + isWifi);
			// Each call queues another run, so repeated network events within 20 seconds lead to
			// repeated downloads.
			mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				startDownload();
				}
			}, 20000L);	
		}
	}
}
