/*
 * Keeps an extended callback in a static field and exposes its values through static getters. Each
 * getter returns an empty string while no callback is stored. initCallBack also hands the callback
 * to the base helper.
 */
package com.drarivik.cloudconfig.callback;

import com.drarivik.cloudconfig.util.CloudLog;

public class InnerExtendCallBackHelper extends InnerCallBackHelper {
    /**
     * Assigned only while still null, so once a callback is stored, later initCallBack calls do
     * not replace it here.
     */
    private static InnerExtendCallBack sRcmdCallBack = null;

    public static void initCallBack(InnerExtendCallBack callback) {
        CloudLog.d("initCallBack");
        // The base helper is updated on every call, even when this class keeps its earlier
        // callback.
        InnerCallBackHelper.initCallBack(callback);
        if (sRcmdCallBack == null) {
            sRcmdCallBack = callback;
        }
    }

    public static String getRealChannelId() {
        String channelId = "";

        if (sRcmdCallBack == null) {
            return channelId;
        }

        channelId = sRcmdCallBack.getRealChannelId();

        return channelId;
    }
    
    public static String getMinSdk() {
        String sdk = "";

        if (sRcmdCallBack == null) {
            return sdk;
        }

        sdk = sRcmdCallBack.getMinSdk();

        return sdk;
    }

    public static String getOs() {
        String os = "";

        if (sRcmdCallBack == null) {
            return os;
        }

        os = sRcmdCallBack.getOs();

        return os;
    }

    public static String getMCC() {
        String mcc;

        if (sRcmdCallBack == null) {
            // Only the MCC getter logs; it logs both the missing callback and the value it
            // received.
            CloudLog.d("InnerExtendCallBack == null");
            mcc = "";
            return mcc;
        }

        mcc = sRcmdCallBack.getMCC();
        CloudLog.d("传入的mcc :" + mcc);

        return mcc;
    }

    public static String getMNC() {
        String mnc;

        if (sRcmdCallBack == null) {
            mnc = "";
            return mnc;
        }

        mnc = sRcmdCallBack.getMNC();

        return mnc;
    }
}
