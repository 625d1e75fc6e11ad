/*
 * Decides whether and how to tell the user about abnormal apps from two sources: CPU watcher
 * rounds and frequent-start reports. Each kind is spaced at least 12 hours apart by a last-notice
 * time kept in ServiceConfigManager. When AbnormalScenePhoneListener.isOffHook() is false, the
 * prepared notice is handed to that listener's cache instead of being shown. A CPU round also sets
 * the unlock-notify flag then, or when the screen is not unlocked. Notices that go ahead are built
 * here and posted through NotifyUtils. Both kinds use the one id NOTIFY_ID_ABNORMAL.
 */
package com.alterel.process.abnormaldetection;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.TextUtils;
import android.widget.Toast;

import com.alterel.autostarts.core.FreqStartApp;
import com.alterel.cloudconfig.CloudCfgDataWrapper;
import com.alterel.configmanager.ServiceConfigManager;
import com.alterel.func.cache.LabelNameUtil;
import com.alterel.notification.NotificationManagerWrapper;
import com.alterel.notification.normal.NotificationModel;
import com.alterel.notification.normal.NotificationSetting;
import com.alterel.ui.process.ProcessNotificationUtils;
import com.alterel.util.PackageUtil;
import com.alterel.watcher.AbnormalCpuApp;
import com.speed.booster.cn.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Tells the user about apps found using too much CPU or starting too often. At most one notice
 * of each kind per 12 hours; during a call it waits for the call to end, and with the screen
 * locked it waits for the unlock (ProcessNotificationUtils.showUnLockNotify).
 */
public final class AbnormalNotificationManager {
    /**
     * Shared by the CPU and freqstart notices. cancelAbnormalNotification takes off whichever is
     * shown.
     */
    public static final int NOTIFY_ID_ABNORMAL = 1280;
    /**
     * 12 h = 43,200,000 ms.
     */
    private static final long NOTIFY_INTERVAL = 12 * 60 * 60 * 1000L;
    private static final String KEY_LAST_CPU_NOTIFY = "abnormal_notify_cpu_last_time";
    private static final String KEY_LAST_FREQSTART_NOTIFY = "abnormal_notify_freqstart_last_time";

    /** What the low battery mode gets instead of a notice about frequent starters. */
    public static final class NotifySceneDataFreqstart {
        public List<FreqStartApp> list;
        public String foregroundPkgName;
    }

    /**
     * Created when the class loads. All callers share this one instance.
     */
    private static final AbnormalNotificationManager sIns = new AbnormalNotificationManager();

    public static AbnormalNotificationManager getIns() {
        return sIns;
    }

    private AbnormalNotificationManager() {
    }

    /**
     * Called by the CPU watcher with the apps of one round. Only high-priority apps count; the
     * foreground app, this app and ignored apps are left out.
     */
    public void notifyCPU(Context context, List<AbnormalCpuApp> list, float cpuAvg, String fgApp) {
        // A null context or list, or the detection being off, ends the call with no effect.
        if (context == null || list == null || !AbnormalDetectionUtils.SwitchHelper.isUserDetectionOn()) {
            return;
        }
        List<AbnormalCpuApp> apps = new ArrayList<AbnormalCpuApp>();
        List<String> names = new ArrayList<String>();
        for (AbnormalCpuApp app : list) {
            // Skips null entries, apps that are not high priority, empty package names, the given
            // foreground app, this app, apps ignored for CPU, and repeats of a package already
            // taken. Example: [A high, A high, B not high] gives [A].
            if (app == null || !app.isHighPriority || TextUtils.isEmpty(app.pkgName)
                    || app.pkgName.equals(fgApp) || app.pkgName.equals(context.getPackageName())
                    || AbnormalIgnoreManager.OPT_RESULT_SUCCESS == AbnormalIgnoreManager.operation(
                            AbnormalIgnoreManager.OPT_QUERY, AbnormalIgnoreManager.IGNORETYPE_CPU, app.pkgName)
                    || names.contains(app.pkgName)) {
                continue;
            }
            names.add(app.pkgName);
            apps.add(app);
        }
        // No time is stored on the CPU path until showCPU posts. A round that is cached or held
        // for the unlock therefore does not start the 12 h wait.
        if (apps.isEmpty() || !isIntervalPassed(context, KEY_LAST_CPU_NOTIFY)) {
            return;
        }
        // The cache keeps the filtered apps for later. The locked-screen branch below sets only
        // the flag and keeps no apps.
        if (!AbnormalScenePhoneListener.isOffHook()) {
            AbnormalScenePhoneListener.NotifyCache cache = new AbnormalScenePhoneListener.NotifyCache();
            cache.type = AbnormalScenePhoneListener.NotifyCacheType.CPU;
            cache.obj = apps;
            AbnormalScenePhoneListener.cacheNotify(cache);
            ProcessNotificationUtils.setUnLockNotify(true);
            return;
        }
        if (!ServiceConfigManager.getInstanse(context).isScreenUnlock()) {
            ProcessNotificationUtils.setUnLockNotify(true);
            return;
        }
        showCPU(context, apps);
    }

    /**
     * Posts the CPU notice for the apps, the busiest named in the title. Returns whether it
     * was posted.
     */
    public boolean showCPU(Context context, List<AbnormalCpuApp> apps) {
        if (apps == null || apps.isEmpty()) {
            return false;
        }
        // Sorted in a copy so the caller's list keeps its order. Highest cpuUsage first, so the
        // title names the busiest app.
        List<AbnormalCpuApp> sorted = new ArrayList<AbnormalCpuApp>(apps);
        Collections.sort(sorted, new Comparator<AbnormalCpuApp>() {
            @Override
            public int compare(AbnormalCpuApp lhs, AbnormalCpuApp rhs) {
                return rhs.cpuUsage - lhs.cpuUsage;
            }
        });
        AbnormalCpuApp top = sorted.get(0);
        String name = LabelNameUtil.getInstance().getLabelNameOut(top.pkgName, null);
        // One app gives the one-app title with its name. More apps give the other title with the
        // top name and the count, for example name and 3.
        CharSequence title = sorted.size() == 1
                ? context.getString(R.string.abnormal_notify_cpu_title_one, name)
                : context.getString(R.string.abnormal_notify_cpu_title_more, name, sorted.size());
        CharSequence content = Html.fromHtml(context.getString(R.string.abnormal_notify_cpu_content,
                AbnormalDetectionUtils.DescHelper.wrapHtmlRedColorTag(top.cpuUsage + "%")));
        // The cloud threshold defaults to 50. At 60% usage the notice is a danger push, which also
        // turns on the toast.
        boolean danger = top.cpuUsage >= CloudCfgDataWrapper.getCloudCfgIntValue(
                "process_settings", "abnormal_cpu_danger_usage", 50);

        // Filled before posting but sent only by showAbnormalNotify once the notice is shown.
        cmlite_lag_push report = new cmlite_lag_push();
        report.setPkgName(top.pkgName);
        report.setAppType(PackageUtil.isSystemApp(top.pkgName));
        report.setCPUUsage(top.cpuUsage);
        report.setOP(cmlite_lag_push.OP_NOTIFY);
        report.setLagType(cmlite_lag_push.LAG_CPU);
        report.setPushType(danger ? cmlite_lag_push.NOTIFY_DANGER : cmlite_lag_push.NOTIFY_NORMAL);
        report.setEnvID(top.envId);
        report.setAppNum(sorted.size());

        Intent intent = AbnormalNotifyActivity.getIntent(context, AbnormalNotifyActivity.FROM_NOTIFY_CPU);
        boolean shown = NotifyUtils.showAbnormalNotify(context, intent, title, content, title, content,
                report, top.pkgName, danger, true);
        // The last-notice time is stored only when the notice was actually shown.
        if (shown) {
            ServiceConfigManager.getInstanse(context).setLongValue(KEY_LAST_CPU_NOTIFY, System.currentTimeMillis());
        }
        return shown;
    }

    /**
     * Called by the autostart service when apps passed the start limit. Waits out a call like
     * the CPU notice does.
     */
    public void notifyFreqstart(Context context, List<FreqStartApp> apps) {
        // The list is not filtered or sorted here, so the caller's first entry is the one named
        // and counted.
        if (context == null || apps == null || apps.isEmpty()
                || !AbnormalDetectionUtils.SwitchHelper.isUserDetectionOn()
                || !isIntervalPassed(context, KEY_LAST_FREQSTART_NOTIFY)) {
            return;
        }
        FreqStartApp top = apps.get(0);
        String name = LabelNameUtil.getInstance().getLabelNameOut(top.pkgName, null);
        AbnormalScenePhoneListener.NotifyCacheFreqstart notify = new AbnormalScenePhoneListener.NotifyCacheFreqstart();
        notify.title = apps.size() == 1
                ? context.getString(R.string.abnormal_notify_freqstart_title_one, name)
                : context.getString(R.string.abnormal_notify_freqstart_title_more, name, apps.size());
        notify.content = Html.fromHtml(context.getString(R.string.abnormal_notify_freqstart_content,
                AbnormalDetectionUtils.DescHelper.wrapHtmlRedColorTag(String.valueOf(top.totalCount))));
        notify.lockerContent = notify.content;
        notify.intent = AbnormalNotifyActivity.getIntent(context, AbnormalNotifyActivity.FROM_NOTIFY_FREQSTART);
        notify.pkgName = top.pkgName;
        notify.isShowHeaderView = true;
        // Stored before the isOffHook check, so a notice handed to the cache still starts the 12 h
        // wait. This differs from the CPU path.
        ServiceConfigManager.getInstanse(context).setLongValue(KEY_LAST_FREQSTART_NOTIFY, System.currentTimeMillis());
        // The cached notice carries its texts, intent and package ready to show later.
        if (!AbnormalScenePhoneListener.isOffHook()) {
            AbnormalScenePhoneListener.NotifyCache cache = new AbnormalScenePhoneListener.NotifyCache();
            cache.type = AbnormalScenePhoneListener.NotifyCacheType.FREQSTART;
            cache.obj = notify;
            AbnormalScenePhoneListener.cacheNotify(cache);
            return;
        }
        cmlite_lag_push report = new cmlite_lag_push();
        report.setPkgName(top.pkgName);
        report.setOP(cmlite_lag_push.OP_NOTIFY);
        report.setLagType(cmlite_lag_push.LAG_FREQSTART);
        report.setPushType(cmlite_lag_push.NOTIFY_NORMAL);
        report.setAppNum(apps.size());
        // Freqstart notices never show a toast (showToast is false), and the return value is not
        // used.
        NotifyUtils.showAbnormalNotify(context, notify.intent, notify.title, notify.content, notify.title,
                notify.lockerContent, report, notify.pkgName, false, notify.isShowHeaderView);
    }

    private static boolean isIntervalPassed(Context context, String key) {
        long last = ServiceConfigManager.getInstanse(context).getLongValue(key, 0L);
        // Example: last 0 passes, last set 13 h ago passes, and last set 1 h ago is held back.
        long gap = System.currentTimeMillis() - last;
        // A time in the future (clock set back) does not hold the notice back.
        return last <= 0 || gap < 0 || gap >= NOTIFY_INTERVAL;
    }

    public static final class NotifyUtils {
        public static void cancelAbnormalNotification() {
            NotificationManagerWrapper.getInstance().cancelNotification(NOTIFY_ID_ABNORMAL);
        }

        /**
         * Posts the abnormal notice. The report, when given, is sent once it is posted; with
         * showToast the ticker is also shown as a toast.
         */
        public static boolean showAbnormalNotify(final Context context, Intent intent, CharSequence title,
                CharSequence content, final CharSequence ticker, CharSequence lockerContent,
                cmlite_lag_push report, String pkgName, boolean showToast, boolean isShowHeaderView) {
            // Nothing is posted without a context and an intent.
            if (context == null || intent == null) {
                return false;
            }
            // Writes onto the caller's intent, which the posted notice then carries.
            intent.putExtra(AbnormalNotifyActivity.EXTRA_SHOW_HEADER, isShowHeaderView);
            NotificationSetting setting = new NotificationSetting();
            setting.mNotifyId = NOTIFY_ID_ABNORMAL;
            NotificationModel model = new NotificationModel();
            model.mTitle = title;
            model.mContent = content;
            model.mTickerTitle = ticker;
            model.mLockerContent = lockerContent;
            model.mLockerLeftBmpPkgName = pkgName;
            model.mIntent = intent;
            boolean shown = NotificationManagerWrapper.getInstance().sendNotification(setting, model);
            if (shown) {
                // The toast report copy is taken before the report is sent. A null report gives
                // neither report.
                cmlite_lag_push toastReport = report == null ? null : report.getNotifyToastCopy();
                if (report != null) {
                    report.report();
                }
                if (showToast) {
                    // The toast is posted to the main looper, since the caller may be on any
                    // thread. The toast report is sent at once, not when the toast appears.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(context, ticker, Toast.LENGTH_LONG).show();
                        }
                    });
                    if (toastReport != null) {
                        toastReport.report();
                    }
                }
            }
            return shown;
        }
    }
}
