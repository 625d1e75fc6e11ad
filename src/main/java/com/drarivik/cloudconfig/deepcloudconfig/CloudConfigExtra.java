/*
 * Turns one cube config entry into typed values. entry() fetches the key_value text through
 * CloudConfig and parses it, and each getter picks one key, falling back to its default. Every
 * result then goes through PushDataHelper.getMergeValue before it is returned.
 */
package com.drarivik.cloudconfig.deepcloudconfig;

import android.text.TextUtils;

import com.drarivik.cloudconfig.push.PushDataHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Typed reads of one key of a cube config entry (its key_value JSON). A pushed A/B override for
 * the same entry and key wins over the stored value; a missing or mistyped value gives the
 * default.
 */
public class CloudConfigExtra {

	/**
	 * Returns null when funcType is null, when no entry matches, or when the entry's text is empty
	 * or not a JSON object; every getter then starts from its own default.
	 */
	private static JSONObject entry(Integer funcType, String section) {
		if (funcType == null) {
			return null;
		}
		String data = CloudConfig.getInstance().getData(funcType, section);
		if (TextUtils.isEmpty(data)) {
			return null;
		}
		try {
			return new JSONObject(data);
		} catch (JSONException e) {
			return null;
		}
	}

	public static String getStringValue(Integer funcType, String section, String key, String defValue) {
		JSONObject json = entry(funcType, section);
		// A key absent from the entry gives defValue. A present value of any JSON type comes back
		// in its string form, so 5 becomes "5".
		String value = json != null && json.has(key) ? json.optString(key, defValue) : defValue;
		// The merge step runs even when no stored entry exists; in that case the value passed to
		// it is simply defValue.
		return PushDataHelper.getMergeValue(funcType, section, key, value);
	}

	public static int getIntValue(Integer funcType, String section, String key, int defValue) {
		JSONObject json = entry(funcType, section);
		// optInt also accepts a number stored as text and truncates fractions, so "42" gives 42
		// and 3.9 gives 3. Any other value gives defValue.
		int value = json != null ? json.optInt(key, defValue) : defValue;
		return PushDataHelper.getMergeValue(funcType, section, key, value);
	}

	public static long getLongValue(Integer funcType, String section, String key, long defValue) {
		JSONObject json = entry(funcType, section);
		long value = json != null ? json.optLong(key, defValue) : defValue;
		return PushDataHelper.getMergeValue(funcType, section, key, value);
	}

	public static boolean getBooleanValue(Integer funcType, String section, String key, boolean defValue) {
		JSONObject json = entry(funcType, section);
		// optBoolean accepts a JSON boolean or the strings "true"/"false" in any letter case;
		// anything else gives defValue.
		boolean value = json != null ? json.optBoolean(key, defValue) : defValue;
		return PushDataHelper.getMergeValue(funcType, section, key, value);
	}

	public static double getDoubleValue(Integer funcType, String section, String key, double defValue) {
		JSONObject json = entry(funcType, section);
		double value = json != null ? json.optDouble(key, defValue) : defValue;
		return PushDataHelper.getMergeValue(funcType, section, key, value);
	}
}
