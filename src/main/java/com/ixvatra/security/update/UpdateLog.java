package com.ixvatra.security.update;

import com.alterel.util.OpLog;

/**
 * Log of the data and APK updates, kept through OpLog under its own tags.
 */
public class UpdateLog {
	private static final UpdateLog sInstance = new UpdateLog();

	public static UpdateLog getLogInstance() {
		return sInstance;
	}

	public void log(String msg) {
		OpLog.x("UpdateData", msg);
	}

	public void logapk(String msg) {
		OpLog.x("UpdateApk", msg);
	}
}
