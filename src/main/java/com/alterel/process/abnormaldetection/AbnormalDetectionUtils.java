/*
 * Groups static helpers for abnormal-app detection, which covers apps using too much CPU and apps
 * starting too often. The on/off switch combines a local setting with a cloud flag. The CPU list
 * that BoostMainInterface returns, and so its counts and CPU batches, depend on that switch.
 * HandleHelper stops or ignores single apps, updates the watcher and autostart services through
 * ServiceManager, and writes the CPU history. BoostMainInterface runs batches of those handlers on
 * a HandleBatchCtrl, which gives each controller one background thread so its batches run in
 * order. sort and the fixed white set serve the ranking of frequent starters.
 */
package com.alterel.process.abnormaldetection;

import android.app.Activity;
import android.content.Context;
import android.os.RemoteException;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.widget.TextView;

import com.alterel.autostarts.core.FreqStartApp;
import com.alterel.cloudconfig.CloudCfgDataWrapper;
import com.alterel.configmanager.ServiceConfigManager;
import com.alterel.func.cache.CpuOptionHistoryCache;
import com.alterel.func.process.CpuAbnormalTotalModel;
import com.alterel.func.process.CpuOptHistoryModel;
import com.alterel.func.process.ProcessUtils;
import com.alterel.synipc.IAutostartService;
import com.alterel.synipc.IProcessCpuManager;
import com.alterel.synipc.ServiceDefine;
import com.alterel.synipc.ServiceManager;
import com.alterel.watcher.AbnormalCpuApp;
import com.ixvatra.security.MoSecurityApplication;
import com.speed.booster.cn.R;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Helpers of the abnormal-app detection: its on/off switch, the ranking period, texts, and the
 * handling (stop, ignore) of the apps it finds.
 */
public final class AbnormalDetectionUtils {
    /**
     * Cloud section shared by the detection switch, the ranking period and (in
     * AbnormalNotificationManager) the danger usage key.
     */
    private static final String CLOUD_SECTION = "process_settings";

    private AbnormalDetectionUtils() {
    }

    public static final class SwitchHelper {
        private static final String KEY_USER_SWITCH = "abnormal_detection_user_switch";

        /** On unless the user turned it off in the settings or the cloud turned it off. */
        public static boolean isUserDetectionOn() {
            // Both values default to true, so the detection is on when neither is stored. Either
            // one being false turns it off.
            return ServiceConfigManager.getInstanse(MoSecurityApplication.getInstance())
                    .getBooleanValue(KEY_USER_SWITCH, true)
                    && CloudCfgDataWrapper.getCloudCfgBooleanValue(CLOUD_SECTION, "abnormal_detection_switch", true);
        }

        public static void setUserDetectionOn(boolean on) {
            // Writes only the local value. The cloud flag can still keep the detection off.
            ServiceConfigManager.getInstanse(MoSecurityApplication.getInstance())
                    .setBooleanValue(KEY_USER_SWITCH, on);
        }
    }

    public static final class RankingHelper {
        /** Days the ranking counts starts over; 7 unless the cloud sets a positive number. */
        public static int getStatisticsPeriodDay() {
            int day = CloudCfgDataWrapper.getCloudCfgIntValue(CLOUD_SECTION, "abnormal_ranking_period_day", 7);
            // Example: a cloud value of 0 or -3 gives 7, while 10 gives 10 days.
            return day > 0 ? day : 7;
        }

        public static long getStatisticsPeriodMillis() {
            // DAY_IN_MILLIS is a long, so the product is computed in long with no int overflow.
            // For example, 7 days gives 604800000 ms.
            return getStatisticsPeriodDay() * DateUtils.DAY_IN_MILLIS;
        }
    }

    public static final class DescHelper {
        public static String wrapHtmlColorTag(String color, String text) {
            // Both values are inserted as they are. The result is meant for Html.fromHtml, and any
            // markup in text stays markup.
            return "<font color='" + color + "'>" + text + "</font>";
        }

        public static String wrapHtmlRedColorTag(String text) {
            return wrapHtmlColorTag("#DB4236", text);
        }

        /**
         * Shows how long the app has been using too much CPU, counted from the first report.
         * Returns true while the text should be refreshed again a second later.
         */
        public static boolean getCPUTimeDesc(Activity activity, TextView tv, CpuAbnormalTotalModel model) {
            // False makes the caller stop refreshing. This happens for a finishing activity,
            // missing views or models, and a first abnormal time that is unset or not positive.
            if (activity == null || activity.isFinishing() || tv == null || model == null
                    || model.getAbnoramlApp() == null || model.getAbnoramlApp().firstAbnormalTime <= 0) {
                return false;
            }
            // Clamped at 0 when the first report time is later than now. Example: 3725 s elapsed
            // shows as 1:02:05.
            long seconds = Math.max(0, (System.currentTimeMillis() - model.getAbnoramlApp().firstAbnormalTime) / 1000);
            tv.setText(Html.fromHtml(activity.getString(R.string.abnormal_cpu_time_desc,
                    wrapHtmlRedColorTag(DateUtils.formatElapsedTime(seconds)))));
            return true;
        }
    }

    public static final class HandleHelper {
        /**
         * Runs the batches given to it one after another on its own thread, so a freqstart batch
         * and a CPU batch started together do not interleave.
         */
        public static final class HandleBatchCtrl {
            /**
             * Created on the first post and never shut down here. Its daemon thread does not keep
             * the JVM alive.
             */
            private ExecutorService mExecutor;

            /**
             * Synchronized so two first posts cannot create two executors. Tasks run in the order
             * they were posted.
             */
            synchronized void post(Runnable task) {
                if (mExecutor == null) {
                    mExecutor = Executors.newSingleThreadExecutor(new ThreadFactory() {
                        @Override
                        public Thread newThread(Runnable r) {
                            Thread t = new Thread(r, "AbnormalBatch");
                            t.setDaemon(true);
                            return t;
                        }
                    });
                }
                mExecutor.execute(task);
            }
        }

        /**
         * Stops the app and takes it off the watcher's list; the handling is written to the CPU
         * history. False when there is no app.
         */
        public static boolean handleCPU(CpuAbnormalTotalModel model) {
            if (model == null || model.getAbnoramlApp() == null || TextUtils.isEmpty(model.getAbnoramlApp().pkgName)) {
                return false;
            }
            AbnormalCpuApp app = model.getAbnoramlApp();
            // Force stop comes first. Only when it reports failure does the code fall back to
            // killing background processes.
            if (!ProcessUtils.doForceStopPackage(app.pkgName)) {
                ProcessUtils.killBackground(app.pkgName);
            }
            removeFromWatcher(app.pkgName);
            // The history entry is written after the watcher removal, whether or not that removal
            // reached the service.
            addHistory(app, CpuOptionHistoryCache.KILL_DIRECT);
            return true;
        }

        /** Keeps the app out of the CPU notices for the ignore period. */
        public static boolean ignoreCPU(CpuAbnormalTotalModel model) {
            if (model == null || model.getAbnoramlApp() == null || TextUtils.isEmpty(model.getAbnoramlApp().pkgName)) {
                return false;
            }
            AbnormalCpuApp app = model.getAbnoramlApp();
            // The history is written even when the ignore operation fails. The result only sets
            // the return value.
            boolean ok = AbnormalIgnoreManager.OPT_RESULT_SUCCESS == AbnormalIgnoreManager.operation(
                    AbnormalIgnoreManager.OPT_ADD, AbnormalIgnoreManager.IGNORETYPE_CPU, app.pkgName);
            addHistory(app, CpuOptionHistoryCache.INGORE_USER);
            return ok;
        }

        /** Stops the app and forgets its recorded starts. */
        public static boolean handleFreqstart(FreqStartApp app) {
            if (app == null || TextUtils.isEmpty(app.pkgName)) {
                return false;
            }
            if (!ProcessUtils.doForceStopPackage(app.pkgName)) {
                ProcessUtils.killBackground(app.pkgName);
            }
            removeFreqstart(app.pkgName);
            return true;
        }

        public static boolean ignoreFreqstart(FreqStartApp app) {
            if (app == null || TextUtils.isEmpty(app.pkgName)) {
                return false;
            }
            boolean ok = AbnormalIgnoreManager.OPT_RESULT_SUCCESS == AbnormalIgnoreManager.operation(
                    AbnormalIgnoreManager.OPT_ADD, AbnormalIgnoreManager.IGNORETYPE_FREQSTART, app.pkgName);
            // The local record is removed whatever the ignore result was. The autostart service is
            // left as it is, unlike in handleFreqstart.
            AbnormalDetectionDataManager.getInstance().remove(app.pkgName);
            return ok;
        }

        private static void removeFromWatcher(String pkgName) {
            // A missing service skips the removal. A remote failure is only logged, so the
            // handling still counts as done.
            IProcessCpuManager cpu = (IProcessCpuManager) ServiceManager.getInstance()
                    .getService(ServiceDefine.PROCESS_CPU_MANAGER);
            if (cpu != null) {
                try {
                    cpu.removeAbnormalCpuApp(pkgName);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }

        private static void removeFreqstart(String pkgName) {
            // The local list is cleared first, so it no longer shows the app even if the autostart
            // service is unavailable.
            AbnormalDetectionDataManager.getInstance().remove(pkgName);
            IAutostartService s = (IAutostartService) ServiceManager.getInstance()
                    .getService(ServiceDefine.AUTO_START_SERVICE);
            if (s != null) {
                try {
                    s.removeAutoStartApps(pkgName);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }

        private static void addHistory(AbnormalCpuApp app, int optType) {
            CpuOptHistoryModel history = new CpuOptHistoryModel();
            history.setAbnormalCpuApp(app);
            history.setLastOptTime(System.currentTimeMillis());
            history.setLastOptType(optType);
            CpuOptionHistoryCache.getInstance().insertCpuOpt(history);
        }
    }

    /**
     * What the boost screens read and do with the abnormal apps.
     */
    public static final class BoostMainInterface {
        public interface BatchCallback {
            void onHandled();
        }

        public static int getAbnormalFreqstartCount(Context context) {
            // A null list counts as 0. Unlike the CPU count, this does not check the detection
            // switch.
            List<FreqStartApp> list = AbnormalDetectionDataManager.getInstance().getFreqstartList(false);
            return list == null ? 0 : list.size();
        }

        public static int getAbnormalCPUCount(Context context) {
            // Goes through getAbnormalCPUList, so it is 0 while the detection is off.
            List<CpuAbnormalTotalModel> list = getAbnormalCPUList();
            return list == null ? 0 : list.size();
        }

        /** Null while the detection is off. */
        public static List<CpuAbnormalTotalModel> getAbnormalCPUList() {
            if (!SwitchHelper.isUserDetectionOn()) {
                return null;
            }
            return AbnormalDetectionDataManager.getCPUList();
        }

        /**
         * The list is read when the task runs, not when it is posted. The callback runs on the
         * batch thread, also when the list is null.
         */
        public static void batchHandleAbnormalFreqstart(final BatchCallback callback, HandleHelper.HandleBatchCtrl ctrl) {
            ctrl.post(new Runnable() {
                @Override
                public void run() {
                    List<FreqStartApp> list = AbnormalDetectionDataManager.getInstance().getFreqstartList(false);
                    if (list != null) {
                        for (FreqStartApp app : list) {
                            HandleHelper.handleFreqstart(app);
                        }
                    }
                    if (callback != null) {
                        callback.onHandled();
                    }
                }
            });
        }

        public static void batchHandleAbnormalCPU(final BatchCallback callback, HandleHelper.HandleBatchCtrl ctrl) {
            ctrl.post(new Runnable() {
                @Override
                public void run() {
                    // The switch is read when the task runs, so turning detection off before then
                    // leaves the apps untouched while the callback still fires.
                    List<CpuAbnormalTotalModel> list = getAbnormalCPUList();
                    if (list != null) {
                        for (CpuAbnormalTotalModel model : list) {
                            HandleHelper.handleCPU(model);
                        }
                    }
                    if (callback != null) {
                        callback.onHandled();
                    }
                }
            });
        }

        public static void jumpToAbnormalDetectionActivity(Context context, int from) {
            AbnormalNotifyActivity.start(context, from);
        }
    }

    /**
     * Orders the frequent starters by how much they matter to the user: apps not on the white
     * list first, then user apps, then the most starts since the last look, then the most starts.
     */
    public static void sort(List<FreqStartApp> list) {
        // A null list or one with fewer than two entries needs no ordering.
        if (list == null || list.size() < 2) {
            return;
        }
        Collections.sort(list, new Comparator<FreqStartApp>() {
            @Override
            public int compare(FreqStartApp lhs, FreqStartApp rhs) {
                // Example: two apps off the white list, both user apps, with new counts 3 and 5.
                // The one with 5 comes first, and total counts are compared only when the new
                // counts are equal.
                if (lhs.isWhiteApp != rhs.isWhiteApp) {
                    return lhs.isWhiteApp ? 1 : -1;
                }
                if (lhs.isUserApp != rhs.isUserApp) {
                    return lhs.isUserApp ? -1 : 1;
                }
                if (lhs.newCount != rhs.newCount) {
                    return rhs.newCount - lhs.newCount;
                }
                return rhs.totalCount - lhs.totalCount;
            }
        });
    }

    /** Packages never ranked: this app and the root helper it works with. */
    public static Set<String> getCMFamilyHardcodeWhiteSet() {
        // Builds a new set on each call, so callers may change it. It holds this app's package
        // name plus the two fixed names.
        Set<String> set = new HashSet<String>();
        set.add(MoSecurityApplication.getInstance().getPackageName());
        set.add("com.cmcm.rtstub");
        set.add("com.cmcm.skey");
        return set;
    }
}
