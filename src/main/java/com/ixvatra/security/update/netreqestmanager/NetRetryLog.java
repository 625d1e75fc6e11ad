/*
 * Lazily created singleton that writes retry messages to the Android log at error level under the
 * NetRetryLog tag. Its creation time is kept in seconds.
 */
package com.ixvatra.security.update.netreqestmanager;

import android.util.Log;

public class NetRetryLog {
	
	private static NetRetryLog instance = null;
	long time = 0;
	
	private NetRetryLog(){
		time = System.currentTimeMillis()/1000;
	}
	
	public static NetRetryLog getLogInstance() {
		if (instance == null) {
			instance = new NetRetryLog();
		}
		return instance;
	}
	
	public void log(String sLog) {
		Log.e("NetRetryLog", sLog);
	}
}
