package com.cmcm.sdk.utils;

import android.util.Log;

import com.cmcm.sdk.push.api.CMPushSDK;

/**
 * The push SDK's log: debug and info lines only in debug mode (CMPushSDK.setDebug), errors always.
 */
public class Logger2 {
    private static final String TAG = "CMPushSDK";

    public static void logD(String msg) {
        if (CMPushSDK.isDebug()) {
            Log.d(TAG, String.valueOf(msg));
        }
    }

    public static void logI(String msg) {
        if (CMPushSDK.isDebug()) {
            Log.i(TAG, String.valueOf(msg));
        }
    }

    public static void logE(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void debug(String msg) {
        logD(msg);
    }
}
