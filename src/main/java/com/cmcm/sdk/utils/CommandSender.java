package com.cmcm.sdk.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.cmcm.sdk.push.PushReporter;
import com.cmcm.sdk.push.api.CMPushCommandMessage;
import com.cmcm.sdk.push.api.CMPushSDK;
import com.cmcm.sdk.push.api.CMPushSDKReceiver;
import com.cmcm.sdk.push.bean.ReportManager;

import java.net.URLEncoder;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Sends command results to the host app and builds the "&key=value" pieces of the report bodies.
 */
public class CommandSender {

    /** Keys the SDK sends itself; an app or ext param with one of these names goes as "ext_<key>". */
    private static final Set<String> RESERVED_KEYS = new HashSet<String>(Arrays.asList(
            "appflag", "platform", "push_through", "pushid", "msgid", "fcm_msg", "action", "event",
            "regid", "regtime", "versioncode", "versionname", "osversion", "pushversion", "brand", "model",
            "aid", "timezone", "channel", "applang", "network", "language", "mcc", "mnc", "buildnum", "pkg",
            "login_token", "login_type", "openid", "login_time"));

    /**
     * Broadcasts RECEIVE_COMMAND_RESULT with the message as "message", made explicit to the
     * receiver class set in CMPushSDK the same way PushBroadcaster does.
     */
    public static void send(Context context, CMPushCommandMessage message) {
        if (context == null || message == null) {
            return;
        }
        Intent intent = new Intent(CMPushSDKReceiver.RECEIVE_COMMAND_RESULT);
        String className = CMPushSDK.getBroadcastReceiverClassName();
        if (!TextUtils.isEmpty(className) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent.setComponent(new ComponentName(context.getPackageName(), className));
        } else {
            intent.setPackage(context.getPackageName());
        }
        intent.putExtra(CMPushSDKReceiver.MESSAGE, message);
        context.sendBroadcast(intent);
    }

    /** URL-encodes as UTF-8; null gives "". */
    public static String encode(String value) {
        if (value == null) {
            return "";
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    public static Set<String> getReservedKeys() {
        return RESERVED_KEYS;
    }

    /**
     * True when params holds keyAndValue ("&key=value") only as the start of a longer value, e.g.
     * "&brand=" inside "&brand=abc": then the stored value differs though contains() matched.
     */
    public static boolean isEncodedMatch(String params, String keyAndValue) {
        int from = 0;
        int at;
        while ((at = params.indexOf(keyAndValue, from)) >= 0) {
            int end = at + keyAndValue.length();
            if (end == params.length() || params.charAt(end) == '&') {
                return false;
            }
            from = at + 1;
        }
        return true;
    }

    /** The ext params as "&key=value" pairs, reserved keys as "ext_<key>"; null gives "". */
    public static String encodeMap(Map<String, String> map) {
        return buildExtParams(map, null);
    }

    /** The caller's own params as plain "&key=value" pairs; null gives "". */
    public static String mapToParams(Map<String, String> map) {
        StringBuilder sb = new StringBuilder();
        if (map != null) {
            for (Map.Entry<String, String> e : map.entrySet()) {
                sb.append('&').append(e.getKey()).append('=').append(encode(e.getValue()));
            }
        }
        return sb.toString();
    }

    /** True when time (ms) is the given number of hours or more in the past, or in the future. */
    public static boolean isExpired(long time, int hours) {
        long now = System.currentTimeMillis();
        return time > now || now - time >= hours * 60L * 60L * 1000L;
    }

    /**
     * The stored ext params and the app's params of this report, app values winning on the same
     * key, as "&key=value" with reserved keys renamed "ext_<key>".
     */
    public static String buildExtParams(Map<String, String> ext, Map<String, String> app) {
        Map<String, String> all = new LinkedHashMap<String, String>();
        if (ext != null) {
            all.putAll(ext);
        }
        if (app != null) {
            all.putAll(app);
        }
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : all.entrySet()) {
            String key = e.getKey();
            sb.append('&').append(RESERVED_KEYS.contains(key) ? "ext_" + key : key)
                    .append('=').append(encode(e.getValue()));
        }
        return sb.toString();
    }

    /**
     * Adds "&regid_<platform>=<regid>" for each started platform that has a regid. False when none
     * has one: then the device can't be addressed and a bind report is not sent.
     */
    public static boolean appendCommonParams(Context context, StringBuilder sb) {
        boolean any = false;
        for (String platform : new HashSet<String>(ReportManager.getInstance().getExtraKeys())) {
            String regId = PushReporter.forPlatform(platform).getRegId(context);
            if (!TextUtils.isEmpty(regId)) {
                sb.append("&regid_").append(platform).append('=').append(encode(regId));
                any = true;
            }
        }
        return any;
    }

    /** Adds the platform's regid and its registration time, when it has one. */
    public static void appendPlatformParams(Context context, StringBuilder sb, String platform) {
        PushReporter reporter = PushReporter.forPlatform(platform);
        String regId = reporter.getRegId(context);
        if (!TextUtils.isEmpty(regId)) {
            sb.append("&regid=").append(encode(regId)).append("&regtime=").append(reporter.getRegTime(context));
        }
    }
}
