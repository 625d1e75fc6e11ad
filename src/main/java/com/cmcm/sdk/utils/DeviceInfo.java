package com.cmcm.sdk.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.Locale;
import java.util.TimeZone;

/**
 * Device and app facts for the report params. A fact that can't be read is "PARAM_ERROR", which
 * ReportData leaves out of the params.
 */
public class DeviceInfo {
    private static final String PARAM_ERROR = "PARAM_ERROR";

    /** The SIM operator's first three digits, "" without a SIM. */
    public static String getMcc(Context context) {
        String op = getSimOperator(context);
        return op == null ? PARAM_ERROR : (op.length() >= 3 ? op.substring(0, 3) : "");
    }

    /** The SIM operator's digits after the mcc, "" without a SIM. */
    public static String getMnc(Context context) {
        String op = getSimOperator(context);
        return op == null ? PARAM_ERROR : (op.length() > 3 ? op.substring(3) : "");
    }

    private static String getSimOperator(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String op = tm.getSimOperator();
            return op == null ? "" : op;
        } catch (Exception e) {
            return null;
        }
    }

    /** The system language as "zh_CN". */
    public static String getLanguage(Context context) {
        try {
            Locale locale = Locale.getDefault();
            return locale.getLanguage() + "_" + locale.getCountry();
        } catch (Exception e) {
            return PARAM_ERROR;
        }
    }

    /** The app's version name, or its version code when name is false; "" if unreadable. */
    public static String getVersion(Context context, boolean name) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return name ? info.versionName : String.valueOf(info.versionCode);
        } catch (Exception e) {
            return "";
        }
    }

    public static String getApiLevel(Context context) {
        return String.valueOf(Build.VERSION.SDK_INT);
    }

    public static String getOsVersion(Context context) {
        return Build.VERSION.RELEASE;
    }

    public static String getBuildNum(Context context) {
        return Build.DISPLAY;
    }

    /** 0 offline, 1 wifi, 2 mobile, 3 another network. */
    public static int getNetworkType(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            if (info == null || !info.isConnected()) {
                return 0;
            }
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                return 1;
            }
            return info.getType() == ConnectivityManager.TYPE_MOBILE ? 2 : 3;
        } catch (Exception e) {
            return 0;
        }
    }

    public static String getBrand(Context context) {
        return Build.BRAND;
    }

    public static String getModel(Context context) {
        return Build.MODEL;
    }

    /** The Android ID. */
    public static String getAid(Context context) {
        try {
            return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            return PARAM_ERROR;
        }
    }

    public static String getTimezone() {
        return TimeZone.getDefault().getID();
    }
}
