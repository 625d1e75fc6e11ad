package com.coloros.mcssdk;

import android.content.Context;

/**
 * Stand-in for Oppo's push manager, which can't be had here: push is never supported.
 */
public class PushManager {

    public static boolean isSupportPush(Context context) {
        return false;
    }
}
