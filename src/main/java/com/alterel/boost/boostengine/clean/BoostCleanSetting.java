/*
 * Carries the options for a clean task: an integer task type and origin, plus integer-keyed extra
 * settings.
 */
package com.alterel.boost.boostengine.clean;

import android.util.ArrayMap;

import java.util.Map;

public class BoostCleanSetting {
	public int taskType = 0;
	public int from = 0;

	public Map< Integer , Object> mSettings = new ArrayMap< Integer , Object>();
	
}
