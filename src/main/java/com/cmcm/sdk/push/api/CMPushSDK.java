/*
 * Static entry point that turns an app's per-platform choices into push registrations and then
 * sends later calls out to the platforms recorded so far. register checks each Platform/State pair
 * against the device, using a brand check or the vendor library's support call, and passes each
 * matching platform key to the dispatcher from PushReporter. unregister, alias, topic and
 * register-info calls instead walk the key set from the bean ReportManager.getExtraKeys and route
 * each key through PushReporter.forPlatform. Reporting and bind/unbind calls forward to the
 * separate com.cmcm.sdk.report.ReportManager. The static debug flag decides whether bad input
 * throws a RuntimeException or is silently ignored, so setDebug belongs before the other calls.
 */
package com.cmcm.sdk.push.api;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.cmcm.brand.huawei.HuaweiCompat;
import com.cmcm.sdk.inter.OnStateListener;
import com.cmcm.sdk.push.PushReporter;
import com.cmcm.sdk.push.bean.AppConfig;
import com.cmcm.sdk.push.bean.ReportData;
import com.cmcm.sdk.push.bean.ReportManager;
import com.cmcm.sdk.push.dispatch.PushHandler;
import com.cmcm.sdk.utils.CommandSender;
import com.coloros.mcssdk.PushManager;
import com.huawei.android.hms.agent.HMSAgent;
import com.vivo.push.PushClient;

import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class CMPushSDK {

    private static final String SDK_VERSION = "1.2.5";

    /**
     * Each constant's toString gives the lowercase key ("mipush", "huawei", "oppo", "vivo",
     * "fcm"), which is the string passed to PushReporter.forPlatform and looked up in the
     * extra-key set; getRegId and reportAction rely on this mapping.
     */
    public enum Platform{
        XIAOMI("mipush"),HUAWEI("huawei"),OPPO("oppo"),VIVO("vivo"),FCM("fcm");

        private String platform;

        Platform(String platform){
            this.platform = platform;
        }

        @Override
        public String toString() {
            return platform;
        }
    }

    /**
     * In register, AUTO dispatches only when the device passes that platform's check, and ON is
     * accepted only for XIAOMI and FCM. OFF matches no branch, so it skips the entry, except for
     * FCM in debug mode, where it throws.
     */
    public enum State{
        AUTO, ON, OFF
    }

    /**
     * Stored through AppConfig.setServer by register and addRegisteInfo before any platform is
     * handled.
     */
    public enum Server {
        DOMESTIC, OVERSEAS
    }

    /**
     * Read by every validation branch: true turns bad arguments and rejected states into
     * RuntimeExceptions, false turns them into silent no-ops.
     */
    private static boolean isDebug;

    private static String broadcastReceiverClassName;

    private static boolean supportMultiProcess;

    /**
     * 是否支持多进程
     */
    public static boolean isSupportMultiProcess() {
        return supportMultiProcess;
    }
    public static void setSupportMultiProcess(boolean support) {
        supportMultiProcess = support;
    }

    /**
     * 判断当前设备是否支持当前平台的推送方式
     */
    public static boolean isSupport(Context context,Platform platform) {
        // Stays false for FCM, which falls into the empty default, and whenever a vendor check
        // throws, since the catch swallows the exception; XIAOMI answers true without inspecting
        // the device.
        boolean result = false;
        try {
            switch (platform) {
                case XIAOMI:
                    result = true;
                    break;
                case HUAWEI:
                    result = HuaweiCompat.isHmsAvailable(context);
                    break;
                case OPPO:
                    result = PushManager.isSupportPush(context);
                    break;
                case VIVO:
                    result = PushClient.getInstance(context).isSupport();
                    break;
                default:
            }
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * @param application Application对象
     * @param platforms 打算接入的平台
     *
     */
    public static void register(Application application,
                                Map<Platform, State> platforms, Server server) {
        // A null application or map, or an empty map, throws only in debug mode; otherwise the
        // method returns before even storing the server.
        if (null == application || null == platforms || platforms.size() == 0) {
            if (isDebug()) {
                throw new RuntimeException("params error ,application == null or platforms == null");
            }else {
                return;
            }
        }
        // Set once any entry is dispatched and gates the single onRegistered call after the loop.
        // For example, {HUAWEI: AUTO} on a device without HMS dispatches nothing, so nothing is
        // reported.
        boolean isFirstDispatch = false;
        Context applicationContext = application.getApplicationContext();
        PushHandler dispatcher = PushReporter.getDispatcher();
        // The server is stored before the loop, so it is kept even when every entry ends up
        // skipped.
        AppConfig.getInstance(applicationContext).setServer(server);
        for (Map.Entry<Platform, State> e : platforms.entrySet()) {
            switch (e.getKey()) {
                case XIAOMI:
                    // AUTO needs Build.BRAND to equal "Xiaomi" ignoring case, while ON dispatches
                    // on any device; OFF matches neither branch.
                    if (State.AUTO == e.getValue() && Build.BRAND.equalsIgnoreCase("Xiaomi")) {
                        dispatcher.dispatch(applicationContext, "mipush");
                        isFirstDispatch = true;
                    } else if (State.ON == e.getValue()) {
                        dispatcher.dispatch(applicationContext, "mipush");
                        isFirstDispatch = true;
                    }
                    break;
                case HUAWEI:
                    // HMS logging and HMSAgent.init need the Application object itself, and they
                    // run before the dispatch. ON is rejected for this platform: it throws in
                    // debug mode and is ignored otherwise.
                    if (State.AUTO == e.getValue() && HuaweiCompat.isHmsAvailable(applicationContext)) {
                        HuaweiCompat.enableHmsLog();
                        HMSAgent.init(application);
                        dispatcher.dispatch(applicationContext, "huawei");
                        isFirstDispatch = true;
                    } else if (State.ON == e.getValue() && isDebug()) {
                        throw new RuntimeException("Hua wei platform state can't be ON");
                    }
                    break;
                case OPPO:
                    // Same shape as HUAWEI, gated on PushManager.isSupportPush; ON throws only in
                    // debug mode.
                    if (State.AUTO == e.getValue() && PushManager.isSupportPush(applicationContext)) {
                        dispatcher.dispatch(applicationContext, "oppo");
                        isFirstDispatch = true;
                    } else if (State.ON == e.getValue() && isDebug()) {
                        throw new RuntimeException("OPPO platform state can't be ON");
                    }
                    break;
                case VIVO:
                    // Gated on the vivo PushClient's isSupport; ON throws only in debug mode.
                    if (State.AUTO == e.getValue() && PushClient.getInstance(applicationContext).isSupport()) {
                        dispatcher.dispatch(applicationContext, "vivo");
                        isFirstDispatch = true;
                    } else if (State.ON == e.getValue() && isDebug()) {
                        throw new RuntimeException("Vivo platform state can't be ON");
                    }
                    break;
                case FCM:
                    // FCM is the reverse of the vendor platforms: only ON dispatches, and in debug
                    // mode both AUTO and OFF throw.
                    if (State.ON == e.getValue()) {
                        dispatcher.dispatch(applicationContext, "fcm");
                        isFirstDispatch = true;
                    } else if(isDebug()) {
                        throw new RuntimeException("The state of the FCM support only to ON");
                    }
                    break;
                default:
                    if (isDebug()) {
                        throw new RuntimeException("platform error ,please check !");
                    } else {
                        break;
                    }
            }
        }
        // Called at most once per register call, however many platforms were dispatched.
        if (isFirstDispatch) {
            PushReporter.getInstance().onRegistered(applicationContext);
        }
    }

    /**
     * 反注册
     */
    public static void unregister(Context context, Set<Platform> platforms) {
        // A null context returns quietly even in debug mode.
        if (null == context) {
            return;
        }
        // A null or empty set means "all recorded platforms": each key is unregistered, then the
        // set returned by getExtraKeys is cleared and onUnregistered is reported. The per-platform
        // branch below does not call onUnregistered.
        if (null == platforms || platforms.size() == 0) {
            Set<String> set = ReportManager.getInstance().getExtraKeys();
            for (String platform : set) {
                PushReporter.forPlatform(platform).getClient().unregister(context);
            }
            // Clearing after the loop, not inside it, avoids modifying the set while the for-each
            // iterates it, which could throw ConcurrentModificationException.
            set.clear();
            PushReporter.getInstance().onUnregistered(context);
        }else {
            // A requested platform is unregistered only if its key is present, and its key is
            // removed right after, so a platform missing from the set is skipped with no client
            // call.
            Set<String> set = ReportManager.getInstance().getExtraKeys();
            for (Platform platform : platforms) {
                switch (platform) {
                    case XIAOMI:
                        if (set.contains("mipush")) {
                            PushReporter.forPlatform("mipush").getClient().unregister(context);
                            set.remove("mipush");
                        }
                        break;
                    case HUAWEI:
                        if (set.contains("huawei")) {
                            PushReporter.forPlatform("huawei").getClient().unregister(context);
                            set.remove("huawei");
                        }
                        break;
                    case OPPO:
                        if (set.contains("oppo")) {
                            PushReporter.forPlatform("oppo").getClient().unregister(context);
                            set.remove("oppo");
                        }
                        break;
                    case VIVO:
                        if (set.contains("vivo")) {
                            PushReporter.forPlatform("vivo").getClient().unregister(context);
                            set.remove("vivo");
                        }
                        break;
                    case FCM:
                        if (set.contains("fcm")) {
                            PushReporter.forPlatform("fcm").getClient().unregister(context);
                            set.remove("fcm");
                        }
                        break;
                }
            }
        }
    }

    /**
     * 设置别名
     * @param context Context
     * @param alias 别名
     */
    public static void setAlias (Context context, String alias) {
        // TextUtils.isEmpty rejects both null and "", and throws only in debug mode; otherwise the
        // call does nothing.
        if (null == context || TextUtils.isEmpty(alias)) {
            if (isDebug) {
                throw new RuntimeException("params can not be null");
            }
        } else {
            // Only the mipush, oppo and vivo keys receive the alias; huawei and fcm keys in the
            // set are passed over.
            Set<String> set = ReportManager.getInstance().getExtraKeys();
            if (set.contains("mipush")) {
                PushReporter.forPlatform("mipush").getClient().setAlias(context, alias);
            }
            if (set.contains("oppo")) {
                PushReporter.forPlatform("oppo").getClient().setAlias(context, alias);
            }
            if (set.contains("vivo")) {
                PushReporter.forPlatform("vivo").getClient().setAlias(context, alias);
            }
        }
    }

    /**
     * 取消别名
     * @param context Context
     * @param alias 别名
     */
    public static void unsetAlias (Context context, String alias) {
        if (null == context || TextUtils.isEmpty(alias)) {
            if (isDebug) {
                throw new RuntimeException("params can not be null");
            }
        } else {
            // Mirrors setAlias: only the mipush, oppo and vivo clients are asked to drop the
            // alias.
            Set<String> set = ReportManager.getInstance().getExtraKeys();
            if (set.contains("mipush")) {
                PushReporter.forPlatform("mipush").getClient().unsetAlias(context, alias);
            }
            if (set.contains("oppo")) {
                PushReporter.forPlatform("oppo").getClient().unsetAlias(context, alias);
            }
            if (set.contains("vivo")) {
                PushReporter.forPlatform("vivo").getClient().unsetAlias(context, alias);
            }
        }
    }

    /**
     * 订阅
     * @param context Context
     * @param topic 订阅的主题
     */
    public static void subScrible(Context context, String topic) {
        if (null == context || TextUtils.isEmpty(topic)) {
            if (isDebug) {
                throw new RuntimeException("params can not be null");
            }
        }else {
            // Unlike the alias calls, every recorded key, huawei and fcm included, gets the topic.
            Set<String> set = ReportManager.getInstance().getExtraKeys();
            for (String platform : set) {
                PushReporter.forPlatform(platform).getClient().subscribe(context, topic);
            }
        }
    }

    /**
     * 取消订阅
     * @param context Context
     * @param topic 取消订阅主题
     */
    public static void unSubScrible (Context context, String topic) {
        if (null == context || TextUtils.isEmpty(topic)) {
            if (isDebug) {
                throw new RuntimeException("params can not be null");
            }
        }else {
            // Same fan-out as subScrible, so the platforms that unsubscribe are the ones currently
            // in the set.
            Set<String> set = ReportManager.getInstance().getExtraKeys();
            for (String platform : set) {
                PushReporter.forPlatform(platform).getClient().unsubscribe(context, topic);
            }
        }
    }

    /**
     * 获取当前regId
     */
    public static String getRegId(Context context, Platform platform) {
        // Routes by Platform.toString; a null platform throws NullPointerException here.
        return PushReporter.forPlatform(platform.toString()).getRegId(context);
    }

    /**
     * push注册平台信息
     * @param context Context
     * @return 各平台注册信息的JSON数组（包括平台标识符，注册ID，注册时间）
     */

    public static String getRegisterInfo (Context context) {
        // Stays null if building the JSON throws, because the catch swallows it. An empty set
        // yields "[]", and each recorded key adds one object such as
        // {"platform":"vivo","regId":…,"regTime":…}.
        String jsonString = null;
        try {
            JSONArray array = new JSONArray();
            Set<String> set = ReportManager.getInstance().getExtraKeys();
            for (String platform : set) {
                JSONObject object = new JSONObject();
                object.put("platform", platform);
                object.put("regId", PushReporter.forPlatform(platform).getRegId(context));
                object.put("regTime", PushReporter.forPlatform(platform).getRegTime(context));
                array.put(object);
            }
            jsonString = array.toString();
        }catch (Exception e) {}
        return jsonString;
    }

    /**
     * 是否开启调试模式
     */
    public static boolean isDebug() { return isDebug; }

    /**
     * 开启调试模式
     * @param isDebug 是否开启调试
     */
    public static void setDebug(boolean isDebug) {
        CMPushSDK.isDebug = isDebug;
    }

    /**
     * 上报regId
     * @param context Context
     * @param account 用户账号
     * @param data 上报的信息Map
     * @param onStateListener 回调
     */
    public static void reportRegid (Context context, String account, Map<String, String> data, OnStateListener onStateListener ) {
        // Goes to com.cmcm.sdk.report.ReportManager, not the imported bean ReportManager, and
        // always passes the fixed argument 2.
        com.cmcm.sdk.report.ReportManager.getInstance().reportRegId(context, account, data, 2, onStateListener);
    }

    /**
     * 上报用户操作行为
     * @param context Context
     * @param actionType 用户操作类型
     * @param platform 平台
     * @param data 上报的信息Map
     * @param onStateListener 回调
     */
    public static void reportAction (Context context, int actionType, String msgid, String source, Platform platform, Map<String, String> data, OnStateListener onStateListener) {
        // No token is sent (null), the platform is sent as its key string, and -1 is passed as a
        // fixed argument.
        com.cmcm.sdk.report.ReportManager.getInstance().reportAction(context, actionType, msgid, source, null, platform.toString(),-1, data, onStateListener);
    }

    /**
     * 上报用户操作行为
     * @param context Context
     * @param actionType 用户操作类型
     * @param token fcm获取设备的token
     * @param data 上报的信息Map
     * @param onStateListener 回调
     */
    public static void reportActionFCM (Context context, int actionType, String msgid, String source, String token, Map<String, String> data, OnStateListener onStateListener) {
        // Same call as reportAction, with the FCM token filled in and the platform key fixed to
        // "fcm".
        com.cmcm.sdk.report.ReportManager.getInstance().reportAction(context, actionType, msgid, source, token, "fcm",-1, data, onStateListener);
    }

    /**
     * PushSDK版本信息
     * @return 版本信息
     */
    public static String getSDKVersion () {
        return SDK_VERSION;
    }

    public static ReportData getReportData(Context context) {
        // bindDevice and unbindDevice read the login type from this object, so setLoginType on it
        // must be called before either of them.
        return ReportManager.getInstance().getReportData(context);
    }

    /**
     * 获取广播接收器的类名
     */
    public static String getBroadcastReceiverClassName() {
        return broadcastReceiverClassName;
    }

    /**
     * 设置广播接收器的类名
     */
    public static void setBroadcastReceiverClassName(String broadcastReceiverClassName) {
        CMPushSDK.broadcastReceiverClassName = broadcastReceiverClassName;
    }

    /**
     * 用户绑定
     */
    public static void bindDevice(final Context context, String login_token, String extraInfo) {
        // The token is checked before the login type, so with both missing the debug error names
        // login_token.
        if (TextUtils.isEmpty(login_token)) {
            if (CMPushSDK.isDebug()) {
                throw new RuntimeException("调用bindDevice错误：login_token不可为空！");
            }
            return;
        }

        String loginType = CMPushSDK.getReportData(context).getLoginType();
        if (TextUtils.isEmpty(loginType)) {
            if (CMPushSDK.isDebug()) {
                throw new RuntimeException("调用bindDevice错误：loginType不可为空，请在初始化是调用CMPushSDK.getReportData(context).setLoginType设置");
            }
            return;
        }

        // Passes 1 here where unbindDevice passes 2. The listener turns the outcome into a command
        // message with code 0 on success and -1 on failure. context is declared final so this
        // anonymous class can capture it.
        com.cmcm.sdk.report.ReportManager.getInstance().reportBindLogin(context,1, login_token, loginType, extraInfo, new OnStateListener() {
            @Override
            public void OnResult(boolean state) {
                CMPushCommandMessage cmPushCommandMessage = new CMPushCommandMessage();
                cmPushCommandMessage.setResultCode(state?0L:-1L);
                // The command text ends with a space; code that compares it must include that
                // space.
                cmPushCommandMessage.setCommand("bind-device ");
                CommandSender.send(context, cmPushCommandMessage);
            }
        });
    }

    /**
     * 用户解绑
     */
    public static void unbindDevice(final Context context, String login_token, String extraInfo) {
        if (TextUtils.isEmpty(login_token)) {
            if (CMPushSDK.isDebug()) {
                throw new RuntimeException("调用bindDevice错误：login_token不可为空！");
            }
            return;
        }

        String loginType = CMPushSDK.getReportData(context).getLoginType();
        if (TextUtils.isEmpty(loginType)) {
            if (CMPushSDK.isDebug()) {
                throw new RuntimeException("调用bindDevice错误：loginType不可为空，请在初始化是调用CMPushSDK.getReportData(context).setLoginType设置");
            }
            return;
        }

        // Same flow as bindDevice, with 2 as the second argument and the result sent as
        // "unbind-device ".
        com.cmcm.sdk.report.ReportManager.getInstance().reportBindLogin(context,2,login_token, loginType, extraInfo, new OnStateListener() {
            @Override
            public void OnResult(boolean state) {
                CMPushCommandMessage cmPushCommandMessage = new CMPushCommandMessage();
                cmPushCommandMessage.setResultCode(state?0L:-1L);
                cmPushCommandMessage.setCommand("unbind-device ");
                CommandSender.send(context, cmPushCommandMessage);
            }
        });
    }

    /**
     * 将当前设备支持的平台加入已注册平台集合，不发起注册
     * @param context Context
     * @param platforms 打算接入的平台
     *
     */
    public static void addRegisteInfo(Context context,Map<Platform, State> platforms, Server server) {
        // Only records keys in the extra-key set, with no dispatch and no onRegistered report.
        // There is no null check, so a null map throws NullPointerException in the loop.
        AppConfig.getInstance(context).setServer(server);
        Set<String> set = ReportManager.getInstance().getExtraKeys();
        for (Map.Entry<Platform, State> e : platforms.entrySet()) {
            switch (e.getKey()){
                case XIAOMI:
                    if (State.AUTO == e.getValue() && Build.BRAND.equalsIgnoreCase("Xiaomi")) {
                        set.add("mipush");
                    } else if (State.ON == e.getValue()) {
                        set.add("mipush");
                    }
                    break;
                // HUAWEI, OPPO and VIVO are added only for AUTO on a supporting device; ON is
                // ignored here without throwing. FCM reaches the empty default and is never added.
                case HUAWEI:
                    if (State.AUTO == e.getValue() && HuaweiCompat.isHmsAvailable(context)) {
                        set.add("huawei");
                    }
                    break;
                case OPPO:
                    if (State.AUTO == e.getValue() && PushManager.isSupportPush(context)) {
                        set.add("oppo");
                    }
                    break;
                case VIVO:
                    if (State.AUTO == e.getValue() && PushClient.getInstance(context).isSupport()) {
                        set.add("vivo");
                    }
                    break;
                default:
            }
        }
    }
}
