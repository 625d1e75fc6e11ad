package com.alterel.cleancloud.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

/**
 * The clean cloud's own settings (preferences file "cleancloud_pref"), including the query
 * servers: "server_root_<host>" replaces the scheme and host of a built-in server address.
 */
public class KCleanCloudPref {
	private static final String KEY_INSTALLED_VERSION = "installed_version";
	private static final String KEY_LAST_DO_FALSE_TIME = "last_do_false_time";
	private static final String KEY_SERVER_ROOT = "server_root_";
	private static KCleanCloudPref sInstance;
	private final SharedPreferences mPrefs;
	private final int mVersionCode;

	private KCleanCloudPref(Context context) {
		mPrefs = context.getSharedPreferences("cleancloud_pref", Context.MODE_PRIVATE);
		int code = 0;
		try {
			code = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (Exception e) {
		}
		mVersionCode = code;
	}

	public static synchronized KCleanCloudPref getInstanse() {
		if (sInstance == null) {
			sInstance = new KCleanCloudPref(AppGlobalData.getApplicationContext());
		}
		return sInstance;
	}

	/** True the first time it is asked after this version was installed, over nothing or an older one. */
	public synchronized boolean isNewInstall() {
		if (mPrefs.getInt(KEY_INSTALLED_VERSION, -1) == mVersionCode) {
			return false;
		}
		mPrefs.edit().putInt(KEY_INSTALLED_VERSION, mVersionCode).apply();
		return true;
	}

	public long getLastDoFalseTime() {
		return mPrefs.getLong(KEY_LAST_DO_FALSE_TIME, 0L);
	}

	public void setLastDoFalseTime(long time) {
		mPrefs.edit().putLong(KEY_LAST_DO_FALSE_TIME, time).apply();
	}

	/** url itself, or with the root set for its host in place of its scheme and host. */
	public String getServerUrl(String url) {
		Uri uri = Uri.parse(url);
		String root = mPrefs.getString(KEY_SERVER_ROOT + uri.getHost(), null);
		if (root == null) {
			return url;
		}
		String path = uri.getEncodedPath();
		return root + (path == null ? "" : path);
	}
}
