/*
 * Passes the host's app details to SDK code through static getters, and keeps reads made before
 * any callback is registered from failing.
 */
package com.drarivik.cloudconfig.callback;

/**
 * Static access to the registered InnerCallBack; each getter gives "" while none is registered.
 */
public class InnerCallBackHelper {
	private static InnerCallBack sCallBack = null;

	/**
	 * Only the first non-null callback is kept and later calls are ignored; passing null leaves
	 * the slot empty so that a later call can still set it.
	 */
	public static void initCallBack(InnerCallBack callback) {
		if (sCallBack == null) {
			sCallBack = callback;
		}
	}

	public static String getApkVersion() {
		return sCallBack == null ? "" : sCallBack.getApkVersion();
	}

	public static String getPkgName() {
		return sCallBack == null ? "" : sCallBack.getPkgName();
	}

	public static String getLanParams() {
		return sCallBack == null ? "" : sCallBack.getLanParams();
	}

	public static String getChannelId() {
		return sCallBack == null ? "" : sCallBack.getChannelId();
	}
}
