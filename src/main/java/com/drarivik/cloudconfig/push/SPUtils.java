/*
 * Wraps the cube_push_data preferences in one lazily created object, opened with CloudConfigEnv's
 * context on first use. Flags are stored under caller-given string keys, and every write goes
 * through apply().
 */
package com.drarivik.cloudconfig.push;

import android.content.Context;
import android.content.SharedPreferences;

import com.drarivik.cloudconfig.init.CloudConfigEnv;

/**
 * Which pushed experiments were already reported as merged, by exp_id (preferences file
 * "cube_push_data").
 */
public class SPUtils {
	private static SPUtils sInstance;
	private final SharedPreferences mPrefs;

	private SPUtils(Context context) {
		mPrefs = context.getSharedPreferences("cube_push_data", Context.MODE_PRIVATE);
	}

	/**
	 * Synchronized so that threads racing on first use share a single instance.
	 */
	public static synchronized SPUtils getInstanse() {
		if (sInstance == null) {
			sInstance = new SPUtils(CloudConfigEnv.getContext());
		}
		return sInstance;
	}

	public boolean getBoolean(String key, boolean def) {
		return mPrefs.getBoolean(key, def);
	}

	public void putBoolean(String key, boolean value) {
		mPrefs.edit().putBoolean(key, value).apply();
	}

	public void remove(String key) {
		mPrefs.edit().remove(key).apply();
	}

	/**
	 * Removes every key in the file at once, not just a single exp_id.
	 */
	public void clear() {
		mPrefs.edit().clear().apply();
	}
}
