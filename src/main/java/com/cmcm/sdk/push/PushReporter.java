package com.cmcm.sdk.push;

import android.content.Context;
import android.text.TextUtils;

import com.cmcm.brand.fcm.FcmPushChannel;
import com.cmcm.brand.huawei.HuaweiPushChannel;
import com.cmcm.sdk.push.bean.PlatformConfig;
import com.cmcm.sdk.push.bean.ReportManager;
import com.cmcm.sdk.push.dispatch.PushDispatcher;
import com.cmcm.sdk.push.dispatch.PushHandler;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

/**
 * One per platform (forPlatform) holding its channel client, plus a shared one (getInstance) for
 * the SDK-wide reports. Arrival (1), click (2) and repeat (-1) of a message go to the action
 * report URL through com.cmcm.sdk.report.ReportManager.
 */
public class PushReporter {
    private static final PushReporter instance = new PushReporter(null);
    private static final Map<String, PushReporter> reporters = new HashMap<String, PushReporter>();
    private static final PushHandler dispatcher = new PushDispatcher();

    private String platform;
    private PushChannel client;

    private PushReporter(String platform) {
        this.platform = platform;
    }

    public static PushHandler getDispatcher() {
        return dispatcher;
    }

    public static PushReporter getInstance() {
        return instance;
    }

    public static PushReporter forPlatform(String platform) {
        synchronized (reporters) {
            PushReporter reporter = reporters.get(platform);
            if (reporter == null) {
                reporter = new PushReporter(platform);
                reporters.put(platform, reporter);
            }
            return reporter;
        }
    }

    public void setPlatform(String platform) {
        this.platform = platform;
        if (getClient() != null) {
            PlatformConfig.getInstance().getPlatforms().add(platform);
        }
    }

    /**
     * Registers the platform's channel and counts the platform as registered. A platform whose
     * channel isn't in the app (mipush, oppo, vivo) is skipped.
     */
    public void init(Context context) {
        PushChannel channel = getClient();
        if (channel != null) {
            channel.register(context);
            ReportManager.getInstance().getExtraKeys().add(platform);
        }
    }

    /** The platform's channel; null for a platform that has none here. */
    public synchronized PushChannel getClient() {
        if (client == null) {
            if ("fcm".equals(platform)) {
                client = new FcmPushChannel();
            } else if ("huawei".equals(platform)) {
                client = new HuaweiPushChannel();
            }
        }
        return client;
    }

    public String getRegId(Context context) {
        PushChannel channel = getClient();
        return channel == null ? null : channel.getRegId(context);
    }

    public long getRegTime(Context context) {
        PushChannel channel = getClient();
        return channel == null ? 0 : channel.getRegTime(context);
    }

    /**
     * After register: once a started platform has a regid, reports the regid params again if they
     * changed, failed last time or are a day old.
     */
    public void onRegistered(Context context) {
        for (String name : new HashSet<String>(ReportManager.getInstance().getExtraKeys())) {
            if (!TextUtils.isEmpty(forPlatform(name).getRegId(context))) {
                com.cmcm.sdk.report.ReportManager.getInstance().reportRegId(context, "", null, 1, null);
                return;
            }
        }
    }

    /** After every platform is unregistered: drops the report baseline, so a new register reports in full. */
    public void onUnregistered(Context context) {
        PushPreferences.getInstance(context).putString("push_sdk_public_params_regid", "");
    }

    public void report(Context context, int action, String pushId, String msgId, String platform, int pushThrough) {
        com.cmcm.sdk.report.ReportManager.getInstance().reportAction(context, action, pushId, msgId, null,
                platform, pushThrough, null, null);
    }

    public void reportPush(Context context, int action, String pushId, String msgId, String platform, int pushThrough) {
        report(context, action, pushId, msgId, platform, pushThrough);
    }

    /** FCM's report, carrying FCM's own message id as well. */
    public void reportPushByMessageId(Context context, int action, String pushId, String msgId, String fcmMsgId, int pushThrough) {
        com.cmcm.sdk.report.ReportManager.getInstance().reportAction(context, action, pushId, msgId, fcmMsgId,
                "fcm", pushThrough, null, null);
    }
}
