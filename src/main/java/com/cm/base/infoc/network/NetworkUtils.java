/*
 * Answers whether batched reports may be sent now, combining the network policy from InfocSDK with
 * ConnectivityManager checks. isBatchReportAllowed picks the Wi-Fi-only check or the any-network
 * check. Both return false when the context, the service or the network info is missing.
 */
package com.cm.base.infoc.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.cm.base.infoc.InfocSDK;

public final class NetworkUtils {

    /**
     * Wi-Fi is checked for connection, not mere availability; a missing service or Wi-Fi info also
     * yields false.
     */
    private static boolean isWifiAvailable(Context context) {
        if (null != context) {
            ConnectivityManager connectivity = (ConnectivityManager)
                    context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (null != connectivity) {
                NetworkInfo info = connectivity
                        .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                if (null != info) {
                    return info.isConnected();
                }
            }
        }
        return false;
    }

    /**
     * Is networkConnected boolean.
     *
     * @param context the context
     * @return the boolean
     */
    public static boolean isNetworkConnected(Context context) {
        boolean result = false;
        // A null context gives false.
        if (context != null) {
            try {
                ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo activeNetwork = null;
                if (cm != null) {
                    // Only the active network is examined here, not each interface.
                    activeNetwork = cm.getActiveNetworkInfo();
                }

                // No active network leaves the result false, and a network that exists but is not
                // yet connected also yields false.
                if (activeNetwork != null) {// connected to the internet
                    if (activeNetwork.isConnected()) {
                        result = true;
                    } else {
                        result = false;
                    }
                }
            } catch (Exception e) {
                // Any failure, such as a SecurityException when the network-state permission is
                // missing, is logged and treated as not connected.
                InfocLogger.logException(e);
            }
        }
        return result;
    }

    /**
     * 批量上报时判断是否允许上报
     *
     * @param context 上下文
     * @return 是否允许
     */
    public static boolean isBatchReportAllowed(Context context) {
        // Example: with ONLY_WIFI and only mobile data connected, isWifiAvailable is false, the
        // case breaks and false is returned. With All, the same state returns true.
        switch (InfocSDK.getBatchReportNetState()) {
            case ONLY_WIFI:
                if (isWifiAvailable(context)) {
                    return true;
                }
                break;
            case All:
                if (isNetworkConnected(context)) {
                    return true;
                }
                break;
        }
        // Any other policy value, or a failed check, means not allowed.
        return false;
    }
}
