package com.drarivik.cloudconfig.callback;

/**
 * App details the host supplies to the cube SDK for its requests.
 */
public interface InnerCallBack {
	String getApkVersion();

	String getPicksVersion();

	String getPkgName();

	String getLanParams();

	String getGaid();

	String getChannelId();
}
