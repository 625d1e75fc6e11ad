package com.cmcm.sdk.push.dispatch;

import android.content.Context;

/**
 * Starts one push platform, named as CMPushSDK.Platform spells it ("fcm", "huawei", ...).
 */
public interface PushHandler {
    void dispatch(Context context, String platform);
}
