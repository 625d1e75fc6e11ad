/*
 * Wraps the SDK's own settings file in one lazily created object. It is opened with whatever
 * context CloudConfigEnv returns on first use. Typed getters fall back to a caller default, and
 * putters write in the background.
 */
package com.drarivik.cloudconfig.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.drarivik.cloudconfig.init.CloudConfigEnv;

/**
 * The cube SDK's own settings (preferences file "cube_common_config").
 */
public class CommonConfig {
	private static CommonConfig sInstance;
	private final SharedPreferences mPrefs;

	private CommonConfig(Context context) {
		mPrefs = context.getSharedPreferences("cube_common_config", Context.MODE_PRIVATE);
	}

	/**
	 * Synchronized so that threads racing on first use build a single instance. The context it
	 * captures is the one CloudConfigEnv returns at that moment and is never replaced.
	 */
	public static synchronized CommonConfig getInstanse() {
		if (sInstance == null) {
			sInstance = new CommonConfig(CloudConfigEnv.getContext());
		}
		return sInstance;
	}

	public boolean getBoolean(String key, boolean def) {
		return mPrefs.getBoolean(key, def);
	}

	public void putBoolean(String key, boolean value) {
		// apply() updates the in-memory copy at once and writes to disk in the background, so a
		// read straight after sees the new value, but a process kill before the write lands can
		// lose it.
		mPrefs.edit().putBoolean(key, value).apply();
	}

	public String getString(String key, String def) {
		return mPrefs.getString(key, def);
	}

	public void putString(String key, String value) {
		mPrefs.edit().putString(key, value).apply();
	}

	public long getLong(String key, long def) {
		return mPrefs.getLong(key, def);
	}

	public void putLong(String key, long value) {
		mPrefs.edit().putLong(key, value).apply();
	}
}
