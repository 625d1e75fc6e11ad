/*
 * Every typed getter reads through getRawValue, which trims the stored text and treats blank text
 * as missing, and then parses it. A failed parse is logged with its section and key before the
 * default is returned. The localized string reads build per-language keys with
 * CloudDocEntry.getKey, trying the language with its country first. They can be gated on the
 * string_version number that the cloud config itself carries.
 */
package com.alterel.cloudconfig;

import android.content.Context;
import android.text.TextUtils;

import com.alterel.common.CMLogWrapper;
import com.alterel.configmanager.ServiceConfigManager;
import com.alterel.settings.LanguageCountry;
import com.ixvatra.security.MoSecurityApplication;

/**
 * Typed reads of cloud config values by (section, key). The stored text comes from
 * CloudCfgManager; a missing value or one that does not parse gives the caller's default.
 */
public class CloudCfgDataWrapper {

    /**
     * Section and key of the cloud strings' version, checked by the localized reads against
     * minStringVersion.
     */
    private static final String STRING_INFO_SECTION = "string_info";
    private static final String STRING_VERSION_KEY = "string_version";

    /**
     * Returns the stored text untouched, so unlike the typed getters it neither trims nor turns
     * blank text into defValue.
     */
    public static String getCloudCfgStringValue(String section, String key, String defValue) {
        return CloudCfgManager.getInstance().getCloudCfgStringValue(section, key, defValue);
    }

    /**
     * " 42 " gives 42 after the trim, while "4.2" or a number beyond the int range is logged and
     * gives defValue.
     */
    public static int getCloudCfgIntValue(String section, String key, int defValue) {
        String value = getRawValue(section, key);
        if (value != null) {
            try {
                return Integer.parseInt(value);
            } catch (NumberFormatException e) {
                CMLogWrapper.cloudCfgLog("not an int: " + section + "/" + key + "=" + value);
            }
        }
        return defValue;
    }

    /**
     * Same rules as the int read, with the long range.
     */
    public static long getCloudCfgLongValue(String section, String key, long defValue) {
        String value = getRawValue(section, key);
        if (value != null) {
            try {
                return Long.parseLong(value);
            } catch (NumberFormatException e) {
                CMLogWrapper.cloudCfgLog("not a long: " + section + "/" + key + "=" + value);
            }
        }
        return defValue;
    }

    /**
     * Accepts "true"/"false" in any case, or a whole number where 0 is false and any other is true.
     */
    public static boolean getCloudCfgBooleanValue(String section, String key, boolean defValue) {
        String value = getRawValue(section, key);
        if (value != null) {
            if ("true".equalsIgnoreCase(value)) {
                return true;
            }
            if ("false".equalsIgnoreCase(value)) {
                return false;
            }
            try {
                // After the words fail, "2" or "-1" give true and "0" gives false, while "yes" is
                // logged and gives defValue.
                return Long.parseLong(value) != 0;
            } catch (NumberFormatException e) {
                CMLogWrapper.cloudCfgLog("not a boolean: " + section + "/" + key + "=" + value);
            }
        }
        return defValue;
    }

    public static String getCloudStringOfLocalLanguage(String section, String key, String defValue,
            boolean fallbackToLanguage) {
        return getCloudStringOfLocalLanguage(section, key, defValue, fallbackToLanguage, 0L);
    }

    /**
     * Reads key for the selected language with country, then (when fallbackToLanguage) for the bare
     * language. Cloud text is used only when string_info/string_version is at least minStringVersion.
     */
    public static String getCloudStringOfLocalLanguage(String section, String key, String defValue,
            boolean fallbackToLanguage, long minStringVersion) {
        // A minStringVersion of 0 or less skips the gate. A missing version reads as 0, so any
        // positive minimum then returns defValue, and stored 2 against minimum 3 does the same.
        if (minStringVersion > 0
                && getCloudCfgLongValue(STRING_INFO_SECTION, STRING_VERSION_KEY, 0L) < minStringVersion) {
            return defValue;
        }
        Context context = MoSecurityApplication.getInstance();
        LanguageCountry language = ServiceConfigManager.getInstanse(context).getLanguageSelected(context);
        // The key becomes "<key>_<language with country>", or key alone when that language text is
        // empty.
        String value = getCloudCfgStringValue(section, CloudDocEntry.getKey(key, language.getLanguageWithCountry()), null);
        // An empty country-specific value counts as missing, so it also falls back to the bare
        // language key.
        if (TextUtils.isEmpty(value) && fallbackToLanguage) {
            value = getCloudCfgStringValue(section, CloudDocEntry.getKey(key, language.getLanguage()), null);
        }
        return TextUtils.isEmpty(value) ? defValue : value;
    }

    /**
     * Null for a missing or whitespace-only value, otherwise the trimmed text that the parsers
     * get.
     */
    private static String getRawValue(String section, String key) {
        String value = getCloudCfgStringValue(section, key, null);
        if (value == null) {
            return null;
        }
        value = value.trim();
        return value.length() == 0 ? null : value;
    }
}
