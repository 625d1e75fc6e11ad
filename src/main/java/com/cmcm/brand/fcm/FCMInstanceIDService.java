/*
 * Handles a refreshed Firebase instance token, but only when "fcm" is among the configured
 * platforms. It reads the current token through FcmPushStore, stores it together with a
 * registration time in seconds, reports the registration and broadcasts the id to listeners.
 */
package com.cmcm.brand.fcm;

import android.content.Context;

import com.cmcm.sdk.push.api.PushBroadcaster;
import com.cmcm.sdk.push.bean.PlatformConfig;
import com.cmcm.sdk.report.ReportManager;
import com.cmcm.sdk.utils.Logger2;
import com.google.firebase.iid.FirebaseInstanceIdService;

import java.util.HashMap;
import java.util.Map;

public class FCMInstanceIDService extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh(){
        super.onTokenRefresh();
        Logger2.logD("fcm onTokenRefresh");
        if(PlatformConfig.getInstance().getPlatforms().contains("fcm")) {

            Context context = getApplicationContext();
            FcmPushStore store = FcmPushStore.getInstance(context);
            // getRegId asks Firebase for the live token and falls back to the stored copy, so the
            // write below refreshes the cached value.
            String regId = store.getRegId();
            store.setRegId(regId);
            // The time is in seconds, not milliseconds; the same value goes to the store and to
            // the "regtime" report field.
            long timeStamp = System.currentTimeMillis()/1000;
            store.setRegTime(timeStamp);

            Map<String, String> params = new HashMap<String, String>();
            params.put("platform", "fcm");
            params.put("regtime", String.valueOf(timeStamp));
            ReportManager.getInstance().reportRegId(context, "sdk_register_fcm", params, 0, null);
            PushBroadcaster.getInstance().sendRegisterBroadcast(getApplication(), regId, null, "fcm");
            Logger2.logD("fcm sdk onTokenRefresh: regId:" + regId);
        }
    }
}
