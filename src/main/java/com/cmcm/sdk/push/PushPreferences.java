/*
 * Wraps one private SharedPreferences file with typed get and put helpers and shares it through a
 * lazily created singleton. Each put saves with apply(), so a read in the same process sees the
 * new value at once while the disk write may lag.
 */
package com.cmcm.sdk.push;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The push SDK's own store (file "cmpush_sdk_pref"): report baselines and results, bind-login
 * params, and each channel's regid (FcmPushStore, HuaweiPushStore extend it).
 */
public class PushPreferences {
    private static final String PREF_NAME = "cmpush_sdk_pref";
    private static PushPreferences instance;
    private final SharedPreferences prefs;

    /**
     * Public, so subclasses and direct callers open the same file; the application context avoids
     * holding a caller's activity.
     */
    public PushPreferences(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Synchronized so concurrent first calls create one instance; later calls ignore the context
     * passed.
     */
    public static synchronized PushPreferences getInstance(Context context) {
        if (instance == null) {
            instance = new PushPreferences(context);
        }
        return instance;
    }

    public String getString(String key, String def) {
        return prefs.getString(key, def);
    }

    public void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public long getLong(String key, long def) {
        return prefs.getLong(key, def);
    }

    public void putLong(String key, long value) {
        prefs.edit().putLong(key, value).apply();
    }

    public boolean getBoolean(String key, boolean def) {
        return prefs.getBoolean(key, def);
    }

    public void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }
}
