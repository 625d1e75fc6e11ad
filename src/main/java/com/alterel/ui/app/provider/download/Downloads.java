package com.alterel.ui.app.provider.download;

import android.net.Uri;

/**
 * Contract of the app's download table: its URI and the status codes of its rows (HTTP style:
 * 1xx pending or running, 2xx done, 4xx and 5xx failed).
 */
public class Downloads {
    public static final String AUTHORITY = "com.speed.booster.cn.downloads";

    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/my_downloads");

    /** Paused by the app, waiting to retry, for a network or for Wi-Fi. */
    public static final int STATUS_PAUSED_BY_APP = 193;
    public static final int STATUS_QUEUED_FOR_WIFI = 196;

    public static boolean isStatusSuccess(int status) {
        return status >= 200 && status < 300;
    }

    public static boolean isStatusError(int status) {
        return status >= 400 && status < 600;
    }

    public static boolean isStatusSuspended(int status) {
        return status >= STATUS_PAUSED_BY_APP && status <= STATUS_QUEUED_FOR_WIFI;
    }
}
