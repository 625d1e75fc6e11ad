package com.ixvatra.security;

import android.content.Context;

import com.alterel.configmanager.ServiceConfigManager;

/**
 * Knows the app version that was installed before this one. The first call in a process
 * compares the stored version code with the running one; when they differ the stored one
 * becomes the previous version. A fresh install has none.
 */
public class VersionReplaceUtils {
	private static final String KEY_CUR_VERSION = "version_replace_cur_version";
	private static final String KEY_PRE_VERSION = "version_replace_pre_version";

	private static boolean sLoaded = false;
	private static int sPreVersion = 0;

	public static synchronized boolean IsPreVerionNull() {
		if (!sLoaded) {
			Context ctx = MoSecurityApplication.getInstance();
			ServiceConfigManager cfg = ServiceConfigManager.getInstanse(ctx);
			int cur = Env.getVersionCode(ctx);
			int stored = cfg.getIntValue(KEY_CUR_VERSION, 0);
			sPreVersion = cfg.getIntValue(KEY_PRE_VERSION, 0);
			if (stored != cur) {
				sPreVersion = stored;
				cfg.setIntValue(KEY_PRE_VERSION, stored);
				cfg.setIntValue(KEY_CUR_VERSION, cur);
			}
			sLoaded = true;
		}
		return sPreVersion == 0;
	}
}
