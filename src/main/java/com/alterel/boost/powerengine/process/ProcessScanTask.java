/*
 * Runs in two phases around onScanPreFinish. The first loads the whitelist, builds the models and
 * decides each one. The second fills memory unless the first already did, sorts largest first,
 * runs the cloud step and records the scan time. The ProcessResult handed to both pre-finish and
 * finish wraps the same list object, so finish sees the sorted, memory-filled and cloud-adjusted
 * models. A failure in either phase is logged, and the remaining callbacks still fire.
 */
package com.alterel.boost.powerengine.process;

import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Process;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.alterel.activitymanagerhelper.RunningAppProcessInfo;
import com.alterel.boost.powerengine.process.clond.ProcCloudCacheDB;
import com.alterel.boost.powerengine.process.clond.ProcCloudDefine;
import com.alterel.boost.powerengine.process.clond.ProcCloudDefine.CLOUD_APP_FILTER;
import com.alterel.boost.powerengine.scan.BoostScanEngine;
import com.alterel.boost.powerengine.scan.BoostScanTask;
import com.alterel.dao.TaskWhiteListMetaData;
import com.alterel.func.process.ProcessInfoHelper;
import com.alterel.func.process.ProcessOOMInfo;
import com.alterel.func.process.ProcessUtils;
import com.alterel.util.OpLog;
import com.alterel.utilext.AppInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The power engine's process scan. It lists the running processes (ActivityManager, or the
 * app's process helper where the system shows only this app), makes one model per package and
 * decides for each: hidden (this app, not installed, a kind the cloud filters name, the launcher,
 * whitelisted, or stopped by the last clean while it is protected), else checked unless the user
 * unticked it, the system ranks it as in use, or it is the app opened last. Memory comes from the
 * processes' memory info, and the cloud step applies the cached cloud answers.
 */
public class ProcessScanTask extends BoostScanTask {
    private static final String TAG = "cm_power_cloud";
    /** Importance from which the system may kill a process without the user noticing. */
    private static final int IMPORTANCE_PERCEPTIBLE = 230;

    private final Context mContext;
    private final ProcessScanSetting mSetting;

    public ProcessScanTask(Context context, ProcessScanSetting setting) {
        mContext = context;
        mSetting = setting;
    }

    @Override
    public int getType() {
        return mSetting.taskType;
    }

    @Override
    public void scan(BoostScanEngine.IScanEngineCallback callback) {
        // The type is read once and tags every engine callback of this scan.
        final int type = getType();
        if (callback != null) {
            callback.onScanStart(type);
        }
        ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        List<ProcessModel> models = new ArrayList<ProcessModel>();
        // ProcessResult keeps the non-null list it is given, so models added, filled and sorted
        // below show through result at pre-finish and at finish.
        ProcessResult result = new ProcessResult(models);
        // Whatever fails on the way, the scan ends with pre-finish and finish, so no caller keeps
        // waiting for it.
        try {
            // The whitelist is loaded before applyRules reads each package's ignore level; the
            // finally block below closes it even when the first phase throws.
            if (mSetting.wrapper != null) {
                mSetting.wrapper.loadAllTaskWhiteList();
            }
            // The map is insertion ordered, so models start in the order their first process was
            // listed.
            models.addAll(buildModels(am).values());
            applyRules(models);
            // Memory is read here only when both flags ask for it before pre-finish; otherwise the
            // second phase reads it, and pre-finish listeners get models whose memory is not yet
            // filled.
            if (mSetting.getMemory && mSetting.mbGetMemoryBeforePreFinish) {
                fillMemory(am, models);
            }
        } catch (RuntimeException e) {
            OpLog.x(TAG, "scan failed: " + e);
        } finally {
            if (mSetting.wrapper != null) {
                mSetting.wrapper.setAsyncTaskWhiteListDb(false);
            }
        }
        // Progress is sent only after every model is decided, one event per model, followed by
        // pre-finish with the whole result.
        if (callback != null) {
            for (ProcessModel model : models) {
                callback.onScanProgress(type, model);
            }
            callback.onScanPreFinish(type, result);
        }
        // The second phase has its own guard, so a failure in memory, sorting or the cloud step
        // still ends with onScanFinish.
        try {
            if (mSetting.getMemory && !mSetting.mbGetMemoryBeforePreFinish) {
                fillMemory(am, models);
            }
            // Sorting in place reorders the same list the pre-finish listener was given.
            sortByMemory(models);
            // cloudStep calls the cloud callback without a null check, so both conditions must
            // hold before it runs.
            if (mSetting.mnCloudQueryType != 0 && mSetting.miCloudScanCallBack != null) {
                cloudStep(models, result);
            }
            // The last scan time is recorded only for scans that share data through the data
            // manager and have a process helper.
            if (mSetting.isUseDataManager && mSetting.processHelper != null) {
                mSetting.processHelper.updateLastScanTime(type);
            }
        } catch (RuntimeException e) {
            OpLog.x(TAG, "scan failed: " + e);
        }
        if (callback != null) {
            callback.onScanFinish(type, result);
        }
    }

    /**
     * Copies each framework process entry into the app's RunningAppProcessInfo. If no entry has a
     * uid other than this app's, as when the list is empty or holds only this app, the list is
     * replaced by ProcessUtils.getRunningAppProcesses. An exception is reported, and whatever was
     * collected before it is returned.
     */
    private List<RunningAppProcessInfo> listProcesses(ActivityManager am) {
        List<RunningAppProcessInfo> list = new ArrayList<RunningAppProcessInfo>();
        boolean hasOthers = false;
        try {
            List<ActivityManager.RunningAppProcessInfo> procs = am.getRunningAppProcesses();
            if (procs != null) {
                for (ActivityManager.RunningAppProcessInfo p : procs) {
                    RunningAppProcessInfo info = new RunningAppProcessInfo();
                    info.processName = p.processName;
                    info.pid = p.pid;
                    info.uid = p.uid;
                    info.pkgList = p.pkgList;
                    info.importance = p.importance;
                    info.importanceReasonCode = p.importanceReasonCode;
                    info.importanceReasonComponent = p.importanceReasonComponent;
                    list.add(info);
                    hasOthers |= p.uid != Process.myUid();
                }
            }
            if (!hasOthers) {
                list = ProcessUtils.getRunningAppProcesses();
            }
        } catch (Exception e) {
            if (mSetting.reportData != null) {
                mSetting.reportData.reportGetRunningAppException(e);
            }
        }
        return list;
    }

    /**
     * One model per package, holding the pids of all its processes and the lowest (most
     * important) importance among them.
     */
    private Map<String, ProcessModel> buildModels(ActivityManager am) {
        Map<String, ProcessModel> map = new LinkedHashMap<String, ProcessModel>();
        for (RunningAppProcessInfo info : listProcesses(am)) {
            String[] pkgs = info.pkgList;
            // A process without a package list takes the part of its name before any colon, so
            // a.b:remote gives a.b.
            if ((pkgs == null || pkgs.length == 0) && !TextUtils.isEmpty(info.processName)) {
                pkgs = new String[] {info.processName.split(":")[0]};
            }
            // With no package list and no process name the process is dropped; an empty package
            // array simply adds nothing.
            if (pkgs == null) {
                continue;
            }
            // The OOM value is read once per process and added to every package the process hosts.
            int oom = ProcessOOMInfo.GetProcessOOM(info.pid);
            for (String pkg : pkgs) {
                if (TextUtils.isEmpty(pkg)) {
                    continue;
                }
                ProcessModel model = map.get(pkg);
                if (model == null) {
                    model = new ProcessModel();
                    model.setPkgName(pkg);
                    // The uid of the first process seen is kept here; fillAppInfo later replaces
                    // it with the installed app's uid.
                    model.setUid(info.uid);
                    map.put(pkg, model);
                }
                model.addPid(info.pid);
                if (oom != ProcessOOMInfo.UNKNOWN_ADJ) {
                    model.addOOM(oom);
                }
                // -1 marks no importance yet. A lower value is more important, so the model keeps
                // the lowest across its processes together with that process's reason and
                // component: processes at 300 and then 125 leave 125.
                if (model.getImportanceValue() == -1 || info.importance < model.getImportanceValue()) {
                    model.setImportanceValue(info.importance);
                    model.setImportaceReason(toReason(info.importanceReasonCode));
                    model.setImportanceReasonName(info.importanceReasonComponent == null ? null
                            : info.importanceReasonComponent.flattenToShortString());
                }
            }
        }
        try {
            // Each running service adds one to its package's count and feeds the
            // foreground-service flag that isInUse reads; services of packages with no listed
            // process are ignored.
            List<ActivityManager.RunningServiceInfo> services = am.getRunningServices(Integer.MAX_VALUE);
            if (services != null) {
                for (ActivityManager.RunningServiceInfo s : services) {
                    ProcessModel model = s.service == null ? null : map.get(s.service.getPackageName());
                    if (model != null) {
                        model.setServicesCount(model.getServicesCount() + 1);
                        model.updateExistForcegroundServiceFlag(s.foreground);
                    }
                }
            }
        } catch (Exception e) {
            // services only refine the decision
        }
        return map;
    }

    /**
     * Framework reason codes other than provider or service in use, including none, map to
     * unknown.
     */
    private static int toReason(int frameworkReason) {
        switch (frameworkReason) {
            case ActivityManager.RunningAppProcessInfo.REASON_PROVIDER_IN_USE:
                return ProcessModel.REASON_IMPORTANCE_PROVIDER_IN_USE;
            case ActivityManager.RunningAppProcessInfo.REASON_SERVICE_IN_USE:
                return ProcessModel.REASON_IMPORTANCE_SERVICE_IN_USE;
            default:
                return ProcessModel.REASON_IMPORTANCE_UNKNOWN;
        }
    }

    private void applyRules(List<ProcessModel> models) {
        PackageManager pm = mContext.getPackageManager();
        int type = getType();
        List<String> protectedPkgs = null;
        // The list of apps the last clean stopped is fetched only while the helper reports clean
        // protection active and the setting does not ignore the last clean time.
        if (!mSetting.mbIgnoreLastCleanTime && mSetting.processHelper != null
                && mSetting.processHelper.isCleanProtect(type)) {
            protectedPkgs = mSetting.processHelper.cleanProtectPkgNameList(type);
        }
        // The last opened app is looked up only when the setting asks for it.
        String lastApp = mSetting.checkLastApp ? getLastOpenedApp() : null;

        // Walking backwards lets models.remove(i) drop an entry without shifting the ones still to
        // visit.
        for (int i = models.size() - 1; i >= 0; i--) {
            ProcessModel model = models.get(i);
            String pkg = model.getPkgName();
            ApplicationInfo appInfo;
            try {
                // A package removed here never reaches the progress events or the result.
                appInfo = pm.getApplicationInfo(pkg, 0);
            } catch (PackageManager.NameNotFoundException e) {
                // a process of no installed package (system daemons and the like)
                models.remove(i);
                continue;
            }
            fillAppInfo(pm, model, appInfo);

            // Without a wrapper every mark is 0, so neither the whitelist rule nor the user check
            // rules apply.
            int mark = mSetting.wrapper == null ? 0 : mSetting.wrapper.getTaskWhiteListIgnoreLevel(pkg);
            // A package counts as whitelisted only with a checker that reports the mark as
            // whitelisted and not as unwhite.
            boolean whiteListed = mark != 0 && mSetting.checker != null
                    && mSetting.checker.isUserWhiteList(mark) && !mSetting.checker.isUserUnwhite(mark);
            // The mark is stored whichever branch follows; keep may add a bit to it later.
            model.setIgnoreMark(mark);

            // The first matching branch decides: own app, filtered or launcher; whitelist; clean
            // protection; user checked; user unchecked; in use; last opened; otherwise checked. So
            // a user-checked app stays checked even while it is in use, and a whitelisted app is
            // hidden before any user mark is read.
            if (pkg.equals(mContext.getPackageName()) || isFiltered(pm, pkg, appInfo)
                    || (mSetting.launcherProcFilter != null && mSetting.launcherProcFilter.IsLauncherPkg(pkg))) {
                hide(model, ProcessModel.REASON_DEFAULT_HIDE);
            } else if (whiteListed) {
                hide(model, ProcessModel.REASON_USER_HIDE);
                // Set after hide, so the whitelist result replaces the always-hide result that
                // hide wrote.
                model.setResult(ProcessModel.RESULT_ADD_WHITE, ProcessModel.RESULT_FROM_ONE_KEY);
            } else if (protectedPkgs != null && protectedPkgs.contains(pkg)) {
                // Apps the last clean stopped stay hidden while the protection lasts.
                hide(model, ProcessModel.REASON_DEFAULT_HIDE);
            } else if (mark != 0 && mSetting.checker != null && mSetting.checker.isUserChecked(mark)) {
                model.setUserCheck(true);
                model.setChecked(true);
            } else if (mark != 0 && mSetting.checker != null && mSetting.checker.isUserUnchecked(mark)) {
                // A user-unchecked app is left unchecked, but unlike keep it gets no keep reason,
                // mark bit or result here.
                model.setUserCheck(false);
                model.setChecked(false);
            } else if (mSetting.mbCheckDynamicWhite && isInUse(model)) {
                keep(model, ProcessModel.REASON_KEEP_DYWHITE);
            } else if (pkg.equals(lastApp)) {
                keep(model, ProcessModel.REASON_KEEP_OTHER);
            } else {
                model.setChecked(true);
                model.setCheckReason(ProcessModel.REASON_DEFAULT_CHECK);
                model.setResult(ProcessModel.RESULT_CLEAN, ProcessModel.RESULT_FROM_ONE_KEY);
            }
            if (ProcCloudDefine.DEBUG) {
                Log.d(TAG, "scan " + model);
            }
        }
    }

    /**
     * FLAG_SYSTEM picks both the process type and which default clean strategy from the setting
     * applies; cloudStep may later replace that strategy. A package removed between lookups keeps
     * no version or update time, and an empty label leaves the title unset.
     */
    private void fillAppInfo(PackageManager pm, ProcessModel model, ApplicationInfo appInfo) {
        boolean system = (appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
        model.type = system ? ProcessModel.PROCESS_SYS : ProcessModel.PROCESS_USER;
        model.setAppFlags(appInfo.flags);
        model.setUid(appInfo.uid);
        model.setPkgStatus(ProcessModel.PKG_STATUS_RUNNING);
        model.setKillLevel(ProcessModel.KILL_LEVEL.WITHOUT_ROOT);
        model.setCleanStrategy(system ? mSetting.preinstAppDefaultCleanStratety : mSetting.userAppDefaultCleanStrategy);
        model.setCleanStrategySource(ProcessModel.PROC_STRATEGY_SOURCE_LOCAL);
        // True when the app is signed with the same certificate as the android platform package.
        model.mbSystemSignaturesApp = pm.checkSignatures("android", appInfo.packageName) == PackageManager.SIGNATURE_MATCH;
        try {
            PackageInfo pi = pm.getPackageInfo(appInfo.packageName, 0);
            model.setVersionCode(pi.versionCode);
            model.setAppLastUpdateTime(pi.lastUpdateTime);
        } catch (PackageManager.NameNotFoundException e) {
            // removed meanwhile
        }
        if (mSetting.mbGetAppName) {
            CharSequence label = appInfo.loadLabel(pm);
            if (!TextUtils.isEmpty(label)) {
                model.setTitle(label.toString());
            }
        }
    }

    /**
     * Persistent apps are always filtered, even with no filter list. Otherwise each filter named
     * in the setting adds its own test, and any match filters the app: FILTER_SYSUPDATE_APP needs
     * only the updated-system flag, and FILTER_HIDE_APP matches apps with no launch intent.
     */
    private boolean isFiltered(PackageManager pm, String pkg, ApplicationInfo appInfo) {
        if ((appInfo.flags & ApplicationInfo.FLAG_PERSISTENT) != 0) {
            return true;
        }
        List<CLOUD_APP_FILTER> filters = mSetting.mlistCloudAppFilter;
        if (filters == null) {
            return false;
        }
        boolean system = (appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
        boolean updated = (appInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0;
        return (filters.contains(CLOUD_APP_FILTER.FILTER_SYSTEM_APP) && system)
                || (filters.contains(CLOUD_APP_FILTER.FILTER_SYSCORE_APP) && system && appInfo.uid < Process.FIRST_APPLICATION_UID)
                || (filters.contains(CLOUD_APP_FILTER.FILTER_SYSNOUPDATE_APP) && system && !updated)
                || (filters.contains(CLOUD_APP_FILTER.FILTER_SYSUPDATE_APP) && updated)
                || (filters.contains(CLOUD_APP_FILTER.FILTER_HIDE_APP) && pm.getLaunchIntentForPackage(pkg) == null);
    }

    /**
     * In use: the system ranks a process of the app above perceptible, or perceptible with a
     * foreground service.
     */
    private static boolean isInUse(ProcessModel model) {
        // -1 means no process reported an importance, which never counts as in use. An importance
        // of 125 is in use, 230 is in use only with a foreground service, and 300 is not.
        int importance = model.getImportanceValue();
        return importance != -1 && (importance < IMPORTANCE_PERCEPTIBLE
                || (importance == IMPORTANCE_PERCEPTIBLE && model.isExistForcegroundService()));
    }

    private static void hide(ProcessModel model, int reason) {
        // Hidden models are also unchecked, and the hide reason is stored as their check reason.
        model.mIsHide = true;
        model.setChecked(false);
        model.setCheckReason(reason);
        model.setResult(ProcessModel.RESULT_ALWAYS_HIDE, ProcessModel.RESULT_FROM_ONE_KEY);
    }

    private static void keep(ProcessModel model, int keepReason) {
        model.setChecked(false);
        model.setKeepReason(keepReason);
        // OR keeps any user bits of the mark and adds the default-ignore bit; the app stays shown
        // but unchecked.
        model.setIgnoreMark(model.getIgnoreMark() | TaskWhiteListMetaData.MarkHelper.MARK_DEFAULT_IGNORE);
        model.setResult(ProcessModel.RESULT_NO_CLEAN, ProcessModel.RESULT_FROM_ONE_KEY);
    }

    /**
     * Returns the app with the greatest last open time. It is null with no client, no entries, or
     * no time above 0. On a tie the first one met is kept, so times 5, 9, 9 pick the first 9.
     */
    private String getLastOpenedApp() {
        Map<String, AppInfo> opened = mSetting.detectAppOpenClient == null ? null
                : mSetting.detectAppOpenClient.getAllOpenedAppInfo();
        String last = null;
        long lastTime = 0L;
        if (opened != null) {
            for (AppInfo info : opened.values()) {
                if (info != null && info.getLastOpenTime() > lastTime) {
                    lastTime = info.getLastOpenTime();
                    last = info.getPackageName();
                }
            }
        }
        return last;
    }

    private void fillMemory(ActivityManager am, List<ProcessModel> models) {
        for (ProcessModel model : models) {
            ArrayList<Integer> pids = model.getPidList();
            // A model with no pid list gets 0, and any model whose memory reads as 0 has
            // mHasMemory false.
            long mem = pids == null ? 0L : ProcessInfoHelper.getProcessMemory(am, pids);
            model.setMemory(mem);
            model.mHasMemory = mem > 0;
        }
    }

    private static void sortByMemory(List<ProcessModel> models) {
        Collections.sort(models, new Comparator<ProcessModel>() {
            @Override
            public int compare(ProcessModel a, ProcessModel b) {
                // The arguments are swapped to put the largest first, so 80 comes before 30. The
                // sort is stable, so models with equal memory keep their process order.
                return Long.compare(b.getMemory(), a.getMemory());
            }
        });
    }

    /**
     * Applies the cloud answers cached for the shown apps: their clean strategy, unless the
     * answer is older than the cache's life. Each app changed is reported as progress.
     */
    private void cloudStep(List<ProcessModel> models, ProcessResult result) {
        // The cloud step reports through its own callback, separate from the engine callback, and
        // fires start, pre-finish and finish even when no cached answer applies.
        BoostScanTask.IScanTaskCallback cb = mSetting.miCloudScanCallBack;
        cb.onScanStart();
        long start = SystemClock.elapsedRealtime();
        Map<String, long[]> cache = readCloudCache();
        int count = 0;
        long now = System.currentTimeMillis();
        for (ProcessModel model : models) {
            // Hidden apps are never given a cloud answer.
            long[] entry = model.mIsHide ? null : cache.get(model.getPkgName());
            // update_time is compared with wall-clock milliseconds. With a die time of 1000, an
            // entry updated at 5000 is skipped at 6500, since 1500 is over 1000. A die time of 0
            // or less keeps every entry.
            if (entry == null || (mSetting.mlCloudCacheDiedTimeMS > 0 && now - entry[1] > mSetting.mlCloudCacheDiedTimeMS)) {
                continue;
            }
            // The strategy was read with getInt, so the cast back loses nothing.
            model.setCleanStrategy((int) entry[0]);
            model.setCleanStrategySource(ProcessModel.PROC_STRATEGY_SOURCE_CLOUDCACHE);
            count++;
            cb.onScanProgress(model);
        }
        if (mSetting.reportData != null) {
            // Elapsed time is measured on elapsedRealtime, so a wall-clock change during the step
            // does not skew the reported duration.
            mSetting.reportData.reportData(0, count, SystemClock.elapsedRealtime() - start, 0, -1);
        }
        cb.onScanPreFinish(result);
        cb.onScanFinish(result);
    }

    /** pkgname -> {clean_strategy, update_time}; empty when the cache cannot be read. */
    private Map<String, long[]> readCloudCache() {
        Map<String, long[]> map = new HashMap<String, long[]>();
        // Without a cache uri the map stays empty and the cloud step applies nothing.
        if (TextUtils.isEmpty(mSetting.uriString)) {
            return map;
        }
        Cursor c = null;
        try {
            ContentResolver cr = mContext.getContentResolver();
            c = cr.query(Uri.parse(mSetting.uriString + "/" + ProcCloudCacheDB.TABLE_NAME),
                    new String[] {"pkgname", "clean_strategy", "update_time"}, null, null, null);
            while (c != null && c.moveToNext()) {
                // Columns are read by their position in the projection; a later row for the same
                // package replaces an earlier one.
                map.put(c.getString(0), new long[] {c.getInt(1), c.getLong(2)});
            }
        } catch (Exception e) {
            // A failed query or read keeps the rows read before it, and the finally block closes
            // the cursor in every case.
            if (ProcCloudDefine.DEBUG) {
                Log.d(TAG, "cloud cache: " + e);
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return map;
    }
}
