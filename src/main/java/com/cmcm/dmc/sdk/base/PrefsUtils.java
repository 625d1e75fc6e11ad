/*
 * Opens the private SharedPreferences "dmc_" plus a name; sp() reads the SDK context on each call,
 * so ContextUtils.init must run first.
 */
package com.cmcm.dmc.sdk.base;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * One preferences file per name, "dmc_<name>".
 */
public class PrefsUtils {

	private final String mName;

	private PrefsUtils(String name) {
		mName = name;
	}

	public static PrefsUtils getConfig(String name) {
		return new PrefsUtils(name);
	}

	public SharedPreferences sp() {
		return ContextUtils.getContext().getSharedPreferences("dmc_" + mName, Context.MODE_PRIVATE);
	}
}
