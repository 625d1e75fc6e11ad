/*
 * Answers the SDK's queries about the app from app-wide settings and device state, working each
 * value out again on every call.
 */
package com.alterel.cloudconfig.cube.base;

import android.os.Build;

import com.alterel.common.Commons;
import com.alterel.kinfoc.KInfocCommon;
import com.drarivik.cloudconfig.callback.InnerExtendCallBack;
import com.garvelin.check.ConflictCommons;
import com.ixvatra.security.MoSecurityApplication;

/**
 * The app's details for CubeSDK.invoke, which needs a product and a channel.
 */
public class CloudConfigExtendCallBack extends CloudConfigCallBack implements InnerExtendCallBack {
    @Override
    public String getChannelId() {
        // The stored channel when one is set, else the build's own channel.
        return Commons.getChannelIdString();
    }

    @Override
    public String getRealChannelId() {
        // Always the build's channel from the cfg asset, even when a stored channel overrides
        // getChannelId.
        return String.valueOf(Commons.getRealChannelId());
    }

    @Override
    public String getMinSdk() {
        // A fixed value, not read from the build.
        return "14";
    }

    @Override
    public String getOs() {
        return Build.VERSION.RELEASE;
    }

    @Override
    public String getProduct() {
        return String.valueOf(ConflictCommons.PRODUCT_ID);
    }

    @Override
    public String getMCC() {
        // MCC and MNC are both read through KInfocCommon with the application context.
        return KInfocCommon.getMCC(MoSecurityApplication.getInstance());
    }

    @Override
    public String getMNC() {
        return KInfocCommon.getMNC(MoSecurityApplication.getInstance());
    }
}
