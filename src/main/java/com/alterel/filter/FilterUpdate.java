/*
 * Works with the filter list version stored in ServiceConfigManager: converts its dotted version
 * string into one comparable int, and throttles a version report to once a day using a saved
 * timestamp.
 */
package com.alterel.filter;

import android.content.Context;

import com.alterel.common.Commons;
import com.alterel.configmanager.ServiceConfigManager;

public class FilterUpdate {
    private static final long TIME_OUT_FOR_WAIT = 5000;

    private static volatile boolean isUpdating = false;
    private static byte[] lock = new byte[0];
    private static long lastUpdateTime = 0;

    public static void reportDBVersion(Context appContext){
        final long lastReportTime = ServiceConfigManager.getInstanse(appContext).getLastFilterVersionReportTime(0);
        long now = System.currentTimeMillis();
        // 86,400,000 ms is one day; with the default stored time of 0 the first call always
        // passes, and saving now restarts the window.
        if( now - lastReportTime > 1000*60*60*24 ){
            final int filterVersion = FilterUpdate.getFilterVersionInt(appContext);
            final int dbVersion = Commons.getDataVersionInt();
            final String reportParams = "filterversion="+filterVersion+"&msver="+dbVersion;
            ServiceConfigManager.getInstanse(appContext).saveLastFilterVersionReportTime(now);
        }
    }

    // Packs a four-part "a.b.c.d" version into one int: aa bb cc dddd
    public static int getFilterVersionInt(Context appContext){
        int version = 0;
        String versionStr = ServiceConfigManager.getInstanse(appContext).getFilterListVersion(null);
        if( versionStr != null ){
            String[] ver = versionStr.split("\\.");
            if( ver != null && 4 == ver.length ){
                version = Integer.valueOf(ver[0])%100;
                version *= 100;
                version += Integer.valueOf(ver[1])%100;
                version *=100;
                version += Integer.valueOf(ver[2])%100;
                version *= 10000;
                version += Integer.valueOf(ver[3])%10000;
            }
        }
        return version;
    }
}
