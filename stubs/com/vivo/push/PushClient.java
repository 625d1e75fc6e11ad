package com.vivo.push;

import android.content.Context;

/**
 * Stand-in for Vivo's push client, which can't be had here: push is never supported.
 */
public class PushClient {
    private static final PushClient instance = new PushClient();

    public static PushClient getInstance(Context context) {
        return instance;
    }

    public boolean isSupport() {
        return false;
    }
}
