/*
 * Static pass-throughs from the libsinterface layer to app singletons: they report rows to the
 * KInfocClientAssist client, load the Kcmutil library, read and write string settings through
 * ServiceConfigManager, and forward throwables to MyCrashHandler. Each call looks up its singleton
 * on every invocation, and nothing is cached here.
 */
package com.alterel.libsinterface.common;

import android.content.Context;

import com.alterel.common.KcmutilSoLoader;
import com.alterel.configmanager.ServiceConfigManager;
import com.alterel.kinfoc.KInfocClientAssist;
import com.ixvatra.security.MoSecurityApplication;
import com.ixvatra.security.MyCrashHandler;

public class CommonBridge {
	/**
	 * 写K服务器数据
	 * @param tablename
	 * @param data
	 */
	public static void rp(final String tablename, final String data) {
		KInfocClientAssist.getInstance().reportData(tablename, data);
	}
	public static boolean doLoadKcmutil(boolean canDelByUser) {
		return KcmutilSoLoader.doLoad(canDelByUser);
	}
	public static Context getMoSecurityApplicationContext() {
		return MoSecurityApplication.getInstance().getApplicationContext();
	}
	public static String getServiceConfigValue(String name, String defaultValue) {
		// Both config accessors build the manager from the application context returned by
		// getMoSecurityApplicationContext.
		return ServiceConfigManager.getInstanse(getMoSecurityApplicationContext()).getStringValue(name, defaultValue);
	}
	public static void setServiceConfigValue(String name, String value) {
		ServiceConfigManager.getInstanse(getMoSecurityApplicationContext()).setStringValue(name, value);
	}
	public static void rpException(Throwable e) {
		MyCrashHandler.getInstance().throwOne(e, false);
	}
}
