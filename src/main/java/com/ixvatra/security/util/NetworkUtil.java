/*
 * Answers connectivity questions through ConnectivityManager's per-type NetworkInfo states, where
 * a network counts as up when it is CONNECTED or CONNECTING. The mobile-only check is built from
 * the other two checks: some network is up and Wi-Fi is not. Exceptions and NoSuchMethodError from
 * the platform calls are caught, and any check that hits one reports false. One helper opens a
 * system settings screen chosen by device type.
 */
package com.ixvatra.security.util;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.os.Build;
import android.provider.Settings;

import com.alterel.common.Commons;

public class NetworkUtil {

    /**
     * Returns true only when mobile data is up and Wi-Fi is not, so a device on both reports
     * false.
     */
    public static boolean IsMobileNetworkAvailable (Context context) {
        return IsNetworkAvailable(context) && !IsWifiNetworkAvailable(context);
    }

    public static boolean IsWifiNetworkAvailable (Context context) {
        boolean ret = false;
        // With no connectivity service the method returns false.
        ConnectivityManager conmgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (conmgr != null) {
            try {
                NetworkInfo netwifi = conmgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                if (netwifi == null) {
                    return ret;
                }
                State wifi = netwifi.getState();
                if (wifi == State.CONNECTED || wifi == State.CONNECTING) {
                    ret = true;
                }
            } catch (Exception e) {
            } catch (NoSuchMethodError e) {
            }
        }
        return ret;
    }

    /**
     * Mobile is checked first and returns true at once, so the Wi-Fi lookup runs only when mobile
     * is absent, down or failed.
     */
    public static boolean IsNetworkAvailable (Context context) {
        boolean ret = false;
        ConnectivityManager conmgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (conmgr != null) {
            try {
                NetworkInfo net3g = conmgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                if (net3g != null) {
                    State mobile = net3g.getState();
                    if (mobile == State.CONNECTED || mobile == State.CONNECTING) {
                        return true;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } catch (NoSuchMethodError e) {
                e.printStackTrace();
            }
            // Kept in a separate try so a failure in the mobile lookup does not stop the Wi-Fi
            // check.
            try {
                NetworkInfo netwifi = conmgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                if (netwifi != null) {
                    State wifi = netwifi.getState();
                    if (wifi == State.CONNECTED || wifi == State.CONNECTING) {
                        ret = true;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } catch (NoSuchMethodError e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    public static void startNetworkSettting(Context c) {
        // On MIUI at API level 14 or above, the general settings screen opens; everywhere else the
        // wireless settings screen opens.
        if (!PhoneModelUtils.isMiui() || Build.VERSION.SDK_INT < 14) {
            Commons.startActivity(c, new Intent(Settings.ACTION_WIRELESS_SETTINGS));
        } else {
            Commons.startActivity(c, new Intent(Settings.ACTION_SETTINGS));
        }
    }

    /**
     *  判断网络是否可用
     */
    public static boolean isNetWorkingEnable(Context context) {
         boolean ret = false;
         try {
             ConnectivityManager cm = (ConnectivityManager) context
                     .getSystemService(Context.CONNECTIVITY_SERVICE);
             NetworkInfo[] infos;
             // Checks isAvailable rather than the connected state, so this can return true for a
             // network that is not connected; a null service or array ends up in the catch and
             // yields false.
             infos = cm.getAllNetworkInfo();
             for (NetworkInfo s : infos) {
                 if (s.isAvailable()) {
                    return true;
                 }
             }
         } catch (Exception e) {
             e.printStackTrace();
         } catch (NoSuchMethodError e) {
             e.printStackTrace();
         }
         return ret;
     }
}
