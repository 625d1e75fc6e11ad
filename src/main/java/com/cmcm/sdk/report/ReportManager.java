/*
 * Builds query strings for three kinds of report (registration, push action, login binding) and
 * posts each one through a fresh HttpReporter on one shared background thread. Each entry point
 * queues a task that loads AppConfig and ReportData and takes appflag from the report data, or
 * else from the config. The task then appends type-specific and common parameters and passes the
 * boolean outcome to the optional listener. Registration reports also keep a parameter snapshot,
 * the last result and the last send time in PushPreferences. They use these to skip unchanged
 * reports or to mark why a full report is sent.
 */
package com.cmcm.sdk.report;

import android.content.Context;
import android.text.TextUtils;

import com.cmcm.sdk.inter.OnStateListener;
import com.cmcm.sdk.push.PushPreferences;
import com.cmcm.sdk.push.api.CMPushSDK;
import com.cmcm.sdk.push.bean.AppConfig;
import com.cmcm.sdk.push.bean.ReportData;
import com.cmcm.sdk.report.AbstractReporter.ReportCallback;
import com.cmcm.sdk.utils.CommandSender;
import com.cmcm.sdk.utils.Logger2;

import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ReportManager {
    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly constructed
     * manager.
     */
    private static volatile ReportManager instance;
    /**
     * A single worker thread runs queued reports one at a time in submission order, so the stored
     * registration state is never read and written by two of these reports at once.
     */
    ExecutorService executor = null;
    /**
     * Ignores every update; callers rely only on the boolean that send returns.
     */
    private ReportCallback noopCallback = new ReportCallback() {

        @Override
        public void onUpdate(int event, int arg1, int arg2, Object obj) {
        }
    };

    private ReportCallback silentCallback = new ReportCallback() {

        @Override
        public void onUpdate(int event, int arg1, int arg2, Object obj) {
        }
    };

    private ReportManager() {
        executor = Executors.newSingleThreadExecutor();
    }


    /**
     * Lazily creates the one instance; the synchronized recheck stops two threads that both saw
     * null from each building one.
     */
    public static ReportManager getInstance() {
        if (null == instance) {
            synchronized (ReportManager.class) {
                if (null == instance) {
                    instance = new ReportManager();
                }
            }
        }
        return instance;
    }

    /**
     * 上报注册信息
     *
     * @param event      事件
     * @param reportType 上报类型
     * @param listener   回调
     */
    public void reportRegId(final Context context, final String event, final Map<String, String> map, final int reportType, final OnStateListener listener) {
        // Runs off the caller's thread, so the listener is called from the worker thread. An empty
        // appflag in debug mode throws there rather than to the caller, after the listener has
        // already received false.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Logger2.debug("reportRegidExt event:" + event + "  reportType:" + reportType);
                StringBuilder builder = new StringBuilder();
                ReportData data = com.cmcm.sdk.push.bean.ReportManager.getInstance().getReportData(context);
                AppConfig appConfig = AppConfig.load(context);
                // A missing AppConfig ends the task at once with false.
                if (appConfig == null) {
                    if (listener != null)
                        listener.OnResult(false);
                    return;
                }
                String appflag = data.getAppflag();
                if (TextUtils.isEmpty(appflag)) {
                    appflag = appConfig.getAppflag();
                }
                if (TextUtils.isEmpty(appflag)) {
                    if (listener != null)
                        listener.OnResult(false);
                    if (CMPushSDK.isDebug()) {
                        throw new RuntimeException("appflag is null ,please check cmpush_config");
                    }
                    return;
                }
                builder.append("appflag=" + appflag);
                String reason = "";
                PushPreferences preferences = PushPreferences.getInstance(context);
                // 0 and 1 report the SDK parameters, 2 reports the app parameters
                if (reportType == 0) {
                    // Type 0 always sends the full public parameters; the snapshot saved below
                    // includes appflag but excludes the map parameters appended after it.
                    builder.append(data.toReportRegIdPublic());
                    builder.append(data.toReportExtString());
                    preferences.putString("push_sdk_public_params_regid", builder.toString());
                    builder.append(CommandSender.mapToParams(map));
                } else if (1 == reportType) {
                    // Both keys have defaults, so a first run counts as success with no snapshot
                    // and leads to a full report with no reason.
                    boolean lastime_isok = preferences.getBoolean("push_sdk_report_result", true);
                    String lastIntentParams = preferences.getString("push_sdk_public_params_regid", "");
                    if (!lastime_isok) {
                        // A failed previous send forces a full report even when nothing changed.
                        reason = "last_time_report_fail";
                        builder.append(data.toReportRegIdPublic());
                    } else if (TextUtils.isEmpty(lastIntentParams)) {
                        builder.append(data.toReportRegIdPublic());
                    } else if (CommandSender.isExpired(preferences.getLong("push_sdk_report_regid_time", 0L), 22)) {
                        // Once the stored send time is expired by isExpired with argument 22, a
                        // full report is sent.
                        builder.append(data.toReportRegIdPublic());
                        reason = "sdk_over_24h";
                    } else {
                        String tmpParams = data.checkParamsChange(lastIntentParams, builder, null);
                        // An empty change description means nothing changed since the snapshot:
                        // the listener gets true and no request is sent, so the stored result and
                        // send time stay as they were.
                        if (TextUtils.isEmpty(tmpParams)) {
                            if (listener != null)
                                listener.OnResult(true);
                            return;
                        } else
                            reason = "sdk_params_change_" + tmpParams;
                    }
                    builder.append(data.toReportExtString());
                    // The snapshot is stored before sending, so it updates even if the send fails;
                    // the false result saved afterwards then forces a full report next time.
                    preferences.putString("push_sdk_public_params_regid", builder.toString());
                } else if (2 == reportType) {
                    boolean lastime_isok = preferences.getBoolean("push_app_report_result", true);
                    String lastIntentParams = preferences.getString("push_app_public_params_regid", "");
                    if (!lastime_isok) {
                        reason = "last_time_report_fail";
                        builder.append(data.toReportRegIdPublic());
                    } else if (TextUtils.isEmpty(lastIntentParams)) {
                        builder.append(data.toReportRegIdPublic());
                    } else if (com.cmcm.sdk.utils.CommandSender.isExpired(preferences.getLong("push_app_report_regid_time", 0L), 22)) {
                        builder.append(data.toReportRegIdPublic());
                        reason = "app_over_24h";
                    } else {
                        String tmpParams = data.checkParamsChangeApp(lastIntentParams, builder, map);
                        if (TextUtils.isEmpty(tmpParams)) {
                            if (listener != null)
                                listener.OnResult(true);
                            return;
                        } else
                            reason = "app_params_change_" + tmpParams;
                    }
                    builder.append(com.cmcm.sdk.utils.CommandSender.buildExtParams(data.getExtParamsMap(), map));
                    preferences.putString("push_app_public_params_regid", builder.toString());
                }

                // Every report type gets the common parameters, including values other than 0, 1
                // and 2; an unrecognized type sends only appflag, these and any event.
                CommandSender.appendCommonParams(context, builder);

                // Event and reason are joined with a hyphen: event register with reason
                // sdk_over_24h becomes register-sdk_over_24h before encoding. With neither, no
                // event field is sent.
                if (!TextUtils.isEmpty(event)) {
                    builder.append("&event=").append(CommandSender.encode(event + ((TextUtils.isEmpty(reason) ? "" : "-" + reason))));
                } else if (!TextUtils.isEmpty(reason)) {
                    builder.append("&event=").append(CommandSender.encode(reason));
                }

                HttpReporter reporter = new HttpReporter();
                boolean result = reporter.send(appConfig.getRegIdReportUrl(), null, noopCallback, builder.toString());
                // Any type other than 2 records under the sdk keys; the saved time is what the
                // next expiry check reads.
                if (2 == reportType) {
                    preferences.putBoolean("push_app_report_result", result);
                    preferences.putLong("push_app_report_regid_time", System.currentTimeMillis());
                } else {
                    preferences.putBoolean("push_sdk_report_result", result);
                    preferences.putLong("push_sdk_report_regid_time", System.currentTimeMillis());
                }
                if (listener != null)
                    listener.OnResult(result);
            }
        });
    }

    /**
     * 上报事件
     *
     * @param action        事件类型
     * @param pushId        消息id
     * @param platform      云服务名
     * @param listener      回调
     */
    public void reportAction(final Context context, final int action, final String pushId, final String msgId,
                             final String fcmMsg, final String platform, final int pushThrough,
                             final Map<String, String> map, final OnStateListener listener) {
        // Unlike registration, nothing is stored here; in debug mode an empty appflag throws
        // without notifying the listener.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Logger2.debug("reportAction action:" + action);
                AppConfig appConfig = AppConfig.load(context);
                if (appConfig == null) {
                    if (listener != null)
                        listener.OnResult(false);
                    return;
                }
                ReportData data = com.cmcm.sdk.push.bean.ReportManager.getInstance().getReportData(context);
                StringBuilder builder = new StringBuilder();
                String appflag = data.getAppflag();
                if (TextUtils.isEmpty(appflag)) {
                    appflag = appConfig.getAppflag();
                }
                if (TextUtils.isEmpty(appflag)) {
                    if (CMPushSDK.isDebug()) {
                        throw new RuntimeException(platform + "appflag is null ,please check cmpush_config");
                    } else {
                        if (listener != null)
                            listener.OnResult(false);
                        return;
                    }
                }
                builder.append("appflag=" + appflag);
                builder.append("&platform=").append(CommandSender.encode(platform));
                // A pushThrough of -1 omits the field; pushId, msgId and fcmMsg are likewise sent
                // only when non-empty.
                if (pushThrough != -1) {
                    builder.append("&push_through=").append(pushThrough);
                }
                if (!TextUtils.isEmpty(pushId)) {
                    builder.append("&pushid=").append(
                            CommandSender.encode(pushId));
                }
                if (!TextUtils.isEmpty(msgId)) {
                    builder.append("&msgid=").append(CommandSender.encode(msgId));
                }
                if (!TextUtils.isEmpty(fcmMsg)) {
                    builder.append("&fcm_msg=").append(CommandSender.encode(fcmMsg));
                }
                // action is always sent, followed by platform-specific parameters, the feedback
                // public fields and the extension parameters merged with map.
                builder.append("&action=").append(action);
                CommandSender.appendPlatformParams(context, builder, platform);
                builder.append(data.toReportFeedbackPublic()).append(CommandSender.buildExtParams(data.getExtParamsMap(), map));
                HttpReporter reporter = new HttpReporter();
                // Goes to the action URL from AppConfig; only the boolean result reaches the
                // listener.
                boolean result = reporter.send(appConfig.getActionReportUrl(), null, noopCallback, builder.toString());
                if (listener != null)
                    listener.OnResult(result);
            }
        });

    }

    /**
     * 上报登陆信息
     *
     * @param action 事件类型
     * @param token  token
     * @param type   登陆类型
     * @param openId openId
     */
    public void reportBindLogin(final Context context, final int action, final String token,
                                final String type, final String openId, final OnStateListener listener) {

        // Queued on the same worker thread; openid is always appended, while token and type are
        // added only when non-empty.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Logger2.debug("bindLogin" + action);
                AppConfig appConfig = AppConfig.load(context);
                if (appConfig == null) {
                    if (listener != null)
                        listener.OnResult(false);
                    return;
                }
                ReportData data = com.cmcm.sdk.push.bean.ReportManager.getInstance().getReportData(context);
                StringBuilder builder = new StringBuilder();
                String appflag = data.getAppflag();
                if (TextUtils.isEmpty(appflag)) {
                    appflag = appConfig.getAppflag();
                }
                if (TextUtils.isEmpty(appflag)) {
                    if (CMPushSDK.isDebug()) {
                        throw new RuntimeException("appflag is null ,please check cmpush_config");
                    } else {
                        if (listener != null)
                            listener.OnResult(false);
                        return;
                    }
                }
                builder.append("appflag=" + CommandSender.encode(appflag));
                StringBuilder bindParams = new StringBuilder();
                bindParams.append("&action=").append(action);
                if (!TextUtils.isEmpty(token)) {
                    bindParams.append("&login_token=").append(CommandSender.encode(token));
                }
                if (!TextUtils.isEmpty(type)) {
                    bindParams.append("&login_type=").append(CommandSender.encode(type));
                }
                bindParams.append("&openid=").append(CommandSender.encode(openId));
                // Integer division truncates milliseconds to whole seconds, so 5,500 ms gives 5.
                bindParams.append("&login_time=").append(System.currentTimeMillis() / 1000);
                // tmp holds only the bind fields, without appflag or public parameters, and is
                // what action 1 stores.
                String tmp = bindParams.toString();
                builder.append(tmp).append(data.toLoginBindPublic());
                boolean total = CommandSender.appendCommonParams(context, builder);
                // The stored bind string changes before the common-parameter check, so action 1
                // saves it and action 2 clears it even when no request follows; other actions
                // leave it untouched.
                if (action == 1) {
                    PushPreferences.getInstance(context).putString("push_sdk_bind_login", tmp);
                } else if (action == 2) {
                    PushPreferences.getInstance(context).putString("push_sdk_bind_login", "");
                }
                // A false return from appendCommonParams stops the report: the listener gets false
                // and nothing is sent.
                if (!total) {
                    if (listener != null)
                        listener.OnResult(false);
                    return;
                }
                HttpReporter reporter = new HttpReporter();
                boolean result = reporter.send(appConfig.getBindLoginUrl(), null, noopCallback, builder.toString());
                if (listener != null) {
                    listener.OnResult(result);
                }
            }
        });
    }
}
