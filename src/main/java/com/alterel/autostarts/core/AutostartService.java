/*
 * The service does nothing until initialize and then onStart have run. It then listens for the
 * autostart broadcasts and turns each burst into one delayed check on the background thread. A
 * check compares the running processes with mKnownPids and writes one row per newly started
 * package. It then asks queryApps for per-package counts to decide which apps just hit the day
 * limit. The binder methods read and prune the same table, and onStart and onIdle drop rows older
 * than the statistics period.
 */
package com.alterel.autostarts.core;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Process;
import android.text.TextUtils;

import com.alterel.activitymanagerhelper.ActivityManagerHelper;
import com.alterel.activitymanagerhelper.RunningAppProcessInfo;
import com.alterel.boost.lowbatterymode.LowBatteryModeManager;
import com.alterel.cloudconfig.CloudCfgDataWrapper;
import com.alterel.process.abnormaldetection.AbnormalDetectionUtils;
import com.alterel.process.abnormaldetection.AbnormalIgnoreManager;
import com.alterel.process.abnormaldetection.AbnormalNotificationManager;
import com.alterel.process.abnormaldetection.AbnormalScenePhoneListener;
import com.alterel.synipc.IAutostartService;
import com.alterel.synipc.IServerService;
import com.alterel.util.PackageUtil;
import com.alterel.watcher.BackgroundThread;
import com.cmcm.rtstub.RTApiClient;
import com.ixvatra.security.MoSecurityApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Records the apps that broadcasts start in the background. After each of the broadcasts in
 * AutostartDefine.ACTION_AUTOSTART it compares the running processes with the last look: a user
 * app with a new background process counts one start, kept in FreqStartDatabase. An app that
 * starts at least the limit times in a day is abnormal and is notified once it reaches it.
 */
public class AutostartService extends IAutostartService.Stub implements IServerService {
    /** Time the started apps get to come up before the processes are looked at. */
    private static final long CHECK_DELAY = 3000;
    /**
     * One day, 86,400,000 ms. queryApps counts a start into newCount when it is at or after now
     * minus this.
     */
    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;
    /**
     * Used when the cloud value is missing or not positive.
     */
    private static final int DEFAULT_DAY_LIMIT = 10;

    private final Context mContext = MoSecurityApplication.getInstance().getApplicationContext();
    /**
     * mInited gates onStart. mStarted keeps onStart and onStop from registering or unregistering
     * twice.
     */
    private boolean mInited = false;
    private boolean mStarted = false;
    /** pid to package of the processes seen at the last look; null before the first look. */
    private Map<Integer, String> mKnownPids = null;

    /**
     * A single shared instance, so removeCallbacks in the receiver and in onStop can find and
     * cancel the pending check.
     */
    private final Runnable mCheckTask = new Runnable() {
        @Override
        public void run() {
            checkStarts();
        }
    };

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts in a burst are looked at once, after the last one.
            Handler handler = BackgroundThread.getHandler();
            // For example, broadcasts at 0 s and 2 s leave a single check at 5 s.
            handler.removeCallbacks(mCheckTask);
            handler.postDelayed(mCheckTask, CHECK_DELAY);
        }
    };

    @Override
    public List<FreqStartApp> getAutoStartApps() {
        // Keeps user apps whose starts in the last day reach the limit, in queryApps'
        // most-starts-first order. With limit 10, an app with newCount 12 is returned and one with
        // 9 is not.
        int limit = getDayLimit();
        List<FreqStartApp> result = new ArrayList<FreqStartApp>();
        for (FreqStartApp app : queryApps()) {
            if (app.isUserApp && app.newCount >= limit) {
                result.add(app);
            }
        }
        return result;
    }

    @Override
    public List<FreqStartApp> getHistoryAutoStartApps() {
        // Every app with a row in the statistics period, system apps included.
        return queryApps();
    }

    @Override
    public void removeAutoStartApps(String pkg) {
        // A null or empty name deletes nothing.
        if (TextUtils.isEmpty(pkg)) {
            return;
        }
        SQLiteDatabase db = getDb();
        if (db != null) {
            // Removes every recorded start of the package, so its counts begin again at zero.
            db.delete(FreqStartDatabase.TABLE_NAME, FreqStartDatabase.PKG_NAME + " = ?", new String[] {pkg});
        }
    }

    @Override
    public void clearExpiredAutoStartApps() {
        SQLiteDatabase db = getDb();
        if (db != null) {
            // Rows older than the statistics period are deleted. With a 7-day period, only starts
            // from the last 7 days remain.
            long since = System.currentTimeMillis() - getPeriodMillis();
            db.delete(FreqStartDatabase.TABLE_NAME, FreqStartDatabase.START_TIME + " < ?",
                    new String[] {String.valueOf(since)});
        }
    }

    @Override
    public byte optAbnormalNotifyIgnoreList(byte group, byte opt, String pkg) {
        // operation takes the option first and the group second, the same order notifyReached
        // uses.
        return AbnormalIgnoreManager.operation(opt, group, pkg);
    }

    @Override
    public void initialize() {
        // Only marks the service ready. onStart returns at once until this has run.
        mInited = true;
    }

    @Override
    public void uninitialize() {
        mInited = false;
    }

    @Override
    public void onStart() {
        // Stops a start before initialize and stops the receiver from being registered twice.
        if (!mInited || mStarted) {
            return;
        }
        mStarted = true;
        IntentFilter pkgFilter = new IntentFilter();
        IntentFilter filter = new IntentFilter();
        for (String action : AutostartDefine.ACTION_AUTOSTART) {
            // Package broadcasts carry a package: data URI, and a filter without a data scheme
            // does not match them. So these actions get their own filter with that scheme.
            if (action.startsWith("android.intent.action.PACKAGE_")) {
                pkgFilter.addAction(action);
            } else {
                filter.addAction(action);
            }
        }
        pkgFilter.addDataScheme("package");
        try {
            // The same receiver is registered once per filter, and both registrations feed the
            // same delayed check.
            mContext.registerReceiver(mReceiver, filter);
            mContext.registerReceiver(mReceiver, pkgFilter);
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        // Started here and stopped in onStop, so it runs only while the service is started.
        AbnormalScenePhoneListener.Utils.startListener();
        // On the background thread, old rows are pruned first and then a baseline is taken. With
        // mKnownPids null, checkStarts only records the running pids and counts nothing. Processes
        // already running when the service starts are therefore not taken as starts.
        BackgroundThread.post(new Runnable() {
            @Override
            public void run() {
                clearExpiredAutoStartApps();
                mKnownPids = null;
                checkStarts();
            }
        });
    }

    @Override
    public void onStop() {
        // Only undoes an onStart that got past its guard.
        if (!mStarted) {
            return;
        }
        mStarted = false;
        try {
            // One unregister call removes the receiver from both filters it was registered with.
            mContext.unregisterReceiver(mReceiver);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        // Drops any pending check, so no check runs after stop. onStart resets the baseline before
        // counting again.
        BackgroundThread.getHandler().removeCallbacks(mCheckTask);
        AbnormalScenePhoneListener.Utils.stopListener();
    }

    @Override
    public void onIdle() {
        clearExpiredAutoStartApps();
    }

    /** Runs on the background thread. */
    private void checkStarts() {
        // now becomes the next baseline. started holds each package once per check, in the order
        // first seen.
        Map<Integer, String> now = new HashMap<Integer, String>();
        List<String> started = new ArrayList<String>();
        String foreground = null;
        String self = mContext.getPackageName();
        for (RunningAppProcessInfo info : listProcesses()) {
            String pkg = getPkgName(info);
            if (TextUtils.isEmpty(pkg)) {
                continue;
            }
            now.put(info.pid, pkg);
            // Importance at or below FOREGROUND (100) marks a foreground process. When several
            // match, the last one in the list wins.
            if (info.importance <= ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                foreground = pkg;
            }
            // A start is a pid missing from the last look whose importance is SERVICE (300) or a
            // larger, more background value. This app and system apps are excluded, and a package
            // with several new pids counts once. For example, a pid of a user app at importance
            // 400 that was absent from mKnownPids adds that app.
            if (mKnownPids != null && !mKnownPids.containsKey(info.pid)
                    && info.importance >= ActivityManager.RunningAppProcessInfo.IMPORTANCE_SERVICE
                    && !pkg.equals(self) && !started.contains(pkg) && !PackageUtil.isSystemApp(pkg)) {
                started.add(pkg);
            }
        }
        // The baseline is replaced even if the database then cannot be opened, so those starts are
        // never counted.
        mKnownPids = now;
        if (started.isEmpty()) {
            return;
        }
        SQLiteDatabase db = getDb();
        if (db == null) {
            return;
        }
        // All starts found in one check share one timestamp.
        long time = System.currentTimeMillis();
        for (String pkg : started) {
            ContentValues values = new ContentValues();
            values.put(FreqStartDatabase.PKG_NAME, pkg);
            values.put(FreqStartDatabase.START_TIME, time);
            db.insert(FreqStartDatabase.TABLE_NAME, null, values);
        }
        // Runs after the inserts, so the counts from queryApps include the new rows.
        notifyReached(started, foreground);
    }

    /** Tells about the apps whose start just now made them reach the day limit. */
    private void notifyReached(List<String> started, String foreground) {
        // Only an app that is among this check's starts and whose newCount is exactly the limit is
        // reported. With limit 10, it is notified at its 10th start in a day and not again at the
        // 11th. Whitelisted apps and apps on the freqstart ignore list are left out.
        int limit = getDayLimit();
        List<FreqStartApp> reached = new ArrayList<FreqStartApp>();
        for (FreqStartApp app : queryApps()) {
            if (started.contains(app.pkgName) && app.isUserApp && !app.isWhiteApp && app.newCount == limit
                    && AbnormalIgnoreManager.OPT_RESULT_SUCCESS != AbnormalIgnoreManager.operation(
                            AbnormalIgnoreManager.OPT_QUERY, AbnormalIgnoreManager.IGNORETYPE_FREQSTART, app.pkgName)) {
                reached.add(app);
            }
        }
        if (reached.isEmpty()) {
            return;
        }
        AbnormalDetectionUtils.sort(reached);
        // Either hands the list to the low battery mode manager, after cancelling any shown
        // abnormal notification, or posts the freqstart notification directly.
        if (LowBatteryModeManager.isDetectFreqStart()) {
            AbnormalNotificationManager.NotifySceneDataFreqstart data = new AbnormalNotificationManager.NotifySceneDataFreqstart();
            data.list = reached;
            data.foregroundPkgName = foreground;
            AbnormalNotificationManager.NotifyUtils.cancelAbnormalNotification();
            LowBatteryModeManager.getInstance(mContext).handData(5, data);
        } else {
            AbnormalNotificationManager.getIns().notifyFreqstart(mContext, reached);
        }
    }

    /**
     * One entry per app started in the statistics period, the most starts first: totalCount over
     * the period, newCount over the last day.
     */
    private List<FreqStartApp> queryApps() {
        // Returns an empty list, not null, when the database cannot be opened. On a query error it
        // returns whatever rows were read before the failure.
        List<FreqStartApp> list = new ArrayList<FreqStartApp>();
        SQLiteDatabase db = getDb();
        if (db == null) {
            return list;
        }
        long now = System.currentTimeMillis();
        Set<String> white = AbnormalDetectionUtils.getCMFamilyHardcodeWhiteSet();
        Cursor cursor = null;
        try {
            // SUM(start_time >= ?) adds 1 for each row in the last day, because SQLite evaluates
            // the comparison to 1 or 0. The WHERE bound limits every column to the statistics
            // period. The bound values follow placeholder order: the day bound first, then the
            // period bound. Example: rows 2 h, 30 h and 50 h old under a 7-day period give
            // totalCount 3 and newCount 1.
            cursor = db.rawQuery("SELECT " + FreqStartDatabase.PKG_NAME + ", COUNT(*), MIN("
                    + FreqStartDatabase.START_TIME + "), MAX(" + FreqStartDatabase.START_TIME + "), SUM("
                    + FreqStartDatabase.START_TIME + " >= ?) FROM " + FreqStartDatabase.TABLE_NAME + " WHERE "
                    + FreqStartDatabase.START_TIME + " >= ? GROUP BY " + FreqStartDatabase.PKG_NAME
                    + " ORDER BY COUNT(*) DESC",
                    new String[] {String.valueOf(now - DAY_MILLIS), String.valueOf(now - getPeriodMillis())});
            while (cursor.moveToNext()) {
                FreqStartApp app = new FreqStartApp();
                app.pkgName = cursor.getString(0);
                app.totalCount = cursor.getInt(1);
                app.firstTime = cursor.getLong(2);
                app.lastTime = cursor.getLong(3);
                app.newCount = cursor.getInt(4);
                app.isUserApp = !PackageUtil.isSystemApp(app.pkgName);
                app.isWhiteApp = white.contains(app.pkgName);
                list.add(app);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * Asks ActivityManager first, and falls back to ActivityManagerHelper when that list shows no
     * process of another uid.
     */
    private List<RunningAppProcessInfo> listProcesses() {
        List<RunningAppProcessInfo> list = new ArrayList<RunningAppProcessInfo>();
        boolean hasOthers = false;
        ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        try {
            List<ActivityManager.RunningAppProcessInfo> procs = am == null ? null : am.getRunningAppProcesses();
            if (procs != null) {
                for (ActivityManager.RunningAppProcessInfo p : procs) {
                    RunningAppProcessInfo info = new RunningAppProcessInfo();
                    info.processName = p.processName;
                    info.pid = p.pid;
                    info.uid = p.uid;
                    info.pkgList = p.pkgList;
                    info.importance = p.importance;
                    list.add(info);
                    // Stays false when every listed process is this app's own, or when nothing was
                    // listed.
                    hasOthers |= p.uid != Process.myUid();
                }
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        if (!hasOthers) {
            // Newer systems list only this app's processes; the helper finds the others.
            ActivityManagerHelper helper = new ActivityManagerHelper();
            // The helper's list replaces whatever ActivityManager returned.
            helper.setSkeyclient(RTApiClient.getInst());
            list = helper.getRunningAppProcesses(mContext);
        }
        return list;
    }

    /**
     * Prefers the first package of the process. Otherwise it takes the process name up to the
     * first colon, so com.example:remote gives com.example.
     */
    private static String getPkgName(RunningAppProcessInfo info) {
        if (info.pkgList != null && info.pkgList.length > 0) {
            return info.pkgList[0];
        }
        return TextUtils.isEmpty(info.processName) ? null : info.processName.split(":")[0];
    }

    private static int getDayLimit() {
        int limit = CloudCfgDataWrapper.getCloudCfgIntValue("process_settings", "abnormal_freqstart_day_limit",
                DEFAULT_DAY_LIMIT);
        // Zero or negative cloud values fall back to 10.
        return limit > 0 ? limit : DEFAULT_DAY_LIMIT;
    }

    private static long getPeriodMillis() {
        return AbnormalDetectionUtils.RankingHelper.getStatisticsPeriodMillis();
    }

    /**
     * Returns null instead of throwing, so each caller checks for null and skips its work.
     */
    private static SQLiteDatabase getDb() {
        try {
            return FreqStartDatabase.getInstance().getWritableDatabase();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
