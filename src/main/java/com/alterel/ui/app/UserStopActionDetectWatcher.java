/*
 * Holds one lazily created watcher that starts detector threads. startCheckForceStop waits only
 * for pkgName to be force-stopped, with the disable check off and updated set so the installer
 * screen keeps polling, then opens cls. Each call starts a new thread and replaces the stored
 * reference, while earlier threads keep running.
 */
package com.alterel.ui.app;

import android.content.Context;

import com.ixvatra.security.MoSecurityApplication;

public class UserStopActionDetectWatcher {
	private static UserStopActionDetectWatcher mInstance = null;
	private Thread mMonitorUserStopActionThread = null;
	private Context mContext = null;
	public UserStopActionDetectWatcher () {
		mContext = MoSecurityApplication.getInstance();
	}
	public static UserStopActionDetectWatcher getInstance() {
		if (mInstance == null) {
			mInstance = new UserStopActionDetectWatcher();
		}
		return mInstance;
	}
	
	public void startCheckForceStop(String pkgName, Class<?> cls,
			UserStopActionDetectThread.UserStopActionDetectThreadCallback cb) {
		mMonitorUserStopActionThread = new UserStopActionDetectThread(
				mContext, pkgName, true, true, /* 是否升级，期望禁用 */
				true, /* 期望强制停止 */
				true, /* 是否检测强制停止 */
				false, /* 是否需要检测禁用 */
				cls,  /* 跳转界面 */
				cb    /* 当用户离开时 */
				);
		mMonitorUserStopActionThread.start();
	}
}
