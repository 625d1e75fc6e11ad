/*
 * Shared constants for broadcast action names. ACTION_AUTOSTART lists the actions in a fixed order
 * that the ACTION_IDX constants index into. ACTION_PARSE_PKG repeats the package actions found at
 * positions 4 to 7 there. AutostartResult is a plain holder for counts tied to one package.
 */
package com.alterel.autostarts.core;

public final class AutostartDefine {

    public static final String ACTION_PARSE_PKG[] = {
            "android.intent.action.PACKAGE_CHANGED",
            "android.intent.action.PACKAGE_ADDED",
            "android.intent.action.PACKAGE_REMOVED",
            "android.intent.action.PACKAGE_REPLACED",
    };

    /**
     * Each index must match the position of its action in ACTION_AUTOSTART, so inserting or
     * reordering entries there shifts these values; e.g. 9 is NEW_OUTGOING_CALL.
     */
    public static final int ACTION_IDX_NEW_OUTGOING_CALL = 9;
    public static final int ACTION_IDX_PHONE_STATE = 10;
    public static final int ACTION_IDX_USER_PRESENT = 11;

    public static final String ACTION_AUTOSTART[] = {
            "android.intent.action.BOOT_COMPLETED",//0
            "android.net.conn.CONNECTIVITY_CHANGE",//1,
            "android.intent.action.MEDIA_EJECT",//2,
            "android.intent.action.MEDIA_MOUNTED",//3,

            "android.intent.action.PACKAGE_CHANGED",//4,
            "android.intent.action.PACKAGE_ADDED",//5,
            "android.intent.action.PACKAGE_REMOVED",//6,
            "android.intent.action.PACKAGE_REPLACED",//7
            "android.intent.action.ANY_DATA_STATE",//8
            "android.intent.action.NEW_OUTGOING_CALL",//9
            "android.intent.action.PHONE_STATE",//10
            "android.intent.action.USER_PRESENT",//11

            "android.net.wifi.STATE_CHANGE", // 12
            "android.net.wifi.WIFI_STATE_CHANGED",//13
            "android.intent.action.TIME_SET",

            "android.bluetooth.adapter.action.STATE_CHANGED",
            "android.intent.action.ACTION_POWER_CONNECTED",
            "android.intent.action.ACTION_POWER_DISCONNECTED",

            "com.sec.android.intent.action.HOME_RESUME",
            "android.intent.action.MEMO_VERIFY_SAMSUNGACCOUNT"
    };

    /**
     * Fields are public and mutable with no validation; the counts start at zero.
     */
    public static class AutostartResult {

        /**
         * package name
         */
        public String mstrPkgName;

        /**
         * background start count
         */
        public int mnBGStartCount;

        public int mnDisableRepairCount;
    }
}
