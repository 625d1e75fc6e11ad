/*
 * Holds the app's settings, timestamps, counters and cached readings (update data, language,
 * battery, CPU, junk pushes, notifications, result pages) as flat key-value pairs. Callers reach
 * the single instance through getInstanse and read or write through typed members, each of which
 * fixes a key and a default, so an unset key yields that default. A few members write several keys
 * in one editor so they stay consistent (setLowBatteryModelAsusOpened, setCpuTemerature,
 * saveCleanStatus). Others read and then write (isFirstJunkPush, getResultPageFirst,
 * saveResultPageCarousel), so what they return depends on the calls made before.
 */
package com.alterel.configmanager;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.alterel.settings.LanguageCountry;

import java.util.Locale;

/**
 * Singleton over one private preferences file named after the package plus "_preferences".
 * The generic getters and setters take any key (ConfigProvider serves them to other processes);
 * each typed member below keeps its own key. Every setter writes one key with apply().
 */
public final class ServiceConfigManager {
    // A cached CPU temperature pair is used for this long after it was stored.
    private static final long CPU_TEMP_CACHE_TIME = 5 * 60 * 1000L;

    /**
     * Created on the first getInstanse call and kept for the life of the process; later calls
     * ignore their context argument.
     */
    private static ServiceConfigManager sInstance = null;
    private final Context mContext;
    private final SharedPreferences mPrefs;

    public static synchronized ServiceConfigManager getInstanse(Context context) {
        if (sInstance == null) {
            // The application context is stored when there is one, so the singleton holds no
            // activity; only when getApplicationContext returns null is the passed context kept as
            // is.
            sInstance = new ServiceConfigManager(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
        return sInstance;
    }

    private ServiceConfigManager(Context context) {
        // mContext serves only the package manager and battery lookups below; all preference reads
        // and writes go through mPrefs, opened once here.
        mContext = context;
        mPrefs = context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    // ---- generic values ----
    public String getStringValue(String key, String value) { return mPrefs.getString(key, value); }
    /**
     * Each generic getter returns the given value when the key is unset; reading a key that was
     * stored under another type makes SharedPreferences throw ClassCastException.
     */
    public int getIntValue(String key, int value) { return mPrefs.getInt(key, value); }
    public long getLongValue(String key, long value) { return mPrefs.getLong(key, value); }
    public float getFloatValue(String key, float value) { return mPrefs.getFloat(key, value); }
    public boolean getBooleanValue(String key, boolean value) { return mPrefs.getBoolean(key, value); }
    /**
     * apply() changes the in-memory value at once, so a following get already sees it, while the
     * disk write happens later in the background.
     */
    public void setStringValue(String key, String value) { mPrefs.edit().putString(key, value).apply(); }
    public void setIntValue(String key, int value) { mPrefs.edit().putInt(key, value).apply(); }
    public void setLongValue(String key, long value) { mPrefs.edit().putLong(key, value).apply(); }
    public void setFloatValue(String key, float value) { mPrefs.edit().putFloat(key, value).apply(); }
    public void setBooleanValue(String key, boolean value) { mPrefs.edit().putBoolean(key, value).apply(); }

    // ---- update data and databases ----
    public String GetCMVersionDelOlderDB() { return getStringValue("cm_version_del_older_db", ""); }
    public void SetCMVersionDelOlderDB(String ver) { setStringValue("cm_version_del_older_db", ver); }
    /** Keyed by the name from the main cloud config; "0" until a file of that name is stored. */
    public String getCloudCfgVersion(String name) { return getStringValue("cloud_cfg_version_" + name, "0"); }
    /**
     * Writes the key getCloudCfgVersion reads: name "x" with version "3" stores "3" under
     * "cloud_cfg_version_x".
     */
    public void setCloudCfgVersion(String name, String version) { setStringValue("cloud_cfg_version_" + name, version); }
    public void setCloudUpdateTime(long time) { setLongValue("cloud_update_time", time); }
    public long getDbCopyReportMark() { return getLongValue("db_copy_report_mark", 0L); }
    /** 0 undecided, 1 internal storage, 2 on the SD card at getDbInstallSDPath(). */
    public long getDbInstallSDMark() { return getLongValue("db_install_sd_mark", 0L); }
    public void setDbInstallSDMark(long mark) { setLongValue("db_install_sd_mark", mark); }
    /**
     * Null, not "", while no SD path has been stored.
     */
    public String getDbInstallSDPath() { return getStringValue("db_install_sd_path", null); }
    public void setDbInstallSDPath(String path) { setStringValue("db_install_sd_path", path); }
    /** In seconds. */
    public long getDbStartUseTime() { return getLongValue("db_start_use_time", 0L); }
    public void setDbStartUseTime(long seconds) { setLongValue("db_start_use_time", seconds); }
    public boolean getDbUpdaetIsNeedFull() { return getBooleanValue("db_update_is_need_full", false); }
    public void setDbUpdaetIsNeedFull(boolean full) { setBooleanValue("db_update_is_need_full", full); }
    public boolean getDownzipHaveWifiTaskWait() { return getBooleanValue("downzip_have_wifi_task_wait", false); }
    public void setDownzipHaveWifiTaskWait(boolean wait) { setBooleanValue("downzip_have_wifi_task_wait", wait); }
    public String getZipDownloadVersion() { return getStringValue("zip_download_version", ""); }
    /**
     * Null until setFileVersion has stored a version for that file; the key is "file_version_"
     * followed by the file name.
     */
    public String getFileVersion(String file) { return getStringValue("file_version_" + file, null); }
    public void setFileVersion(String file, String version) { setStringValue("file_version_" + file, version); }
    /**
     * The caller chooses the default, so an unset key returns whatever def it passes.
     */
    public String getFilterListVersion(String def) { return getStringValue("filter_list_version", def); }
    public long getLastFilterVersionReportTime(long def) { return getLongValue("last_filter_version_report_time", def); }
    public void saveLastFilterVersionReportTime(long time) { setLongValue("last_filter_version_report_time", time); }
    public long getPollVersionsTime() { return getLongValue("poll_versions_time", 0L); }
    public void setPollVersionsTime(long time) { setLongValue("poll_versions_time", time); }
    public int getVersionCodeForUpdateData() { return getIntValue("version_code_for_update_data", 0); }
    public void setVersionCodeForUpdateData(int code) { setIntValue("version_code_for_update_data", code); }
    public boolean isProbeDbCopyRpted() { return getBooleanValue("probe_db_copy_rpted", false); }
    public void setProbeDbCopyRpted(boolean rpted) { setBooleanValue("probe_db_copy_rpted", rpted); }
    public void setCheckUpdateApkTime(long time) { setLongValue("check_update_apk_time", time); }

    // ---- language, channel, install ----
    /** The language chosen in the settings, else the one the given context's resources use. */
    public LanguageCountry getLanguageSelected(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        if (locale == null) locale = Locale.getDefault();
        // Language and country fall back separately: with only language_selected stored as "fr"
        // and a resource locale of en_US, the result pairs "fr" with "US".
        return new LanguageCountry(getStringValue("language_selected", locale.getLanguage()),
                getStringValue("language_country_selected", locale.getCountry()));
    }
    /**
     * Gives exactly what getLanguageSelected gives; no extra step happens.
     */
    public LanguageCountry getLanguageSelectedEx(Context context) { return getLanguageSelected(context); }
    /**
     * 0 while no id is stored; setAppChannelId2 writes a separate string key, app_channel_id2, and
     * does not change this int.
     */
    public int getAppChannelId() { return getIntValue("app_channel_id", 0); }
    public void setAppChannelId(int id) { setIntValue("app_channel_id", id); }
    public void setAppChannelId2(String id) { setStringValue("app_channel_id2", id); }
    public String getCampaignTrackingSource() { return getStringValue("campaign_tracking_source", ""); }
    public void setCampaignTrackingSource(String source) { setStringValue("campaign_tracking_source", source); }
    /**
     * Stores the wall-clock time of the call in milliseconds.
     */
    public void recordCampaignTrackingTime() { setLongValue("campaign_tracking_time", System.currentTimeMillis()); }
    /** The package manager's first install time of this app, 0 when it cannot be read. */
    public long getFirstInstallTime() {
        try {
            // Read from the package manager on every call and never kept in the file;
            // firstInstallTime is in milliseconds since the epoch.
            return mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).firstInstallTime;
        } catch (Exception e) {
            // Any failure of the package manager lookup, including a missing package, ends here.
            return 0L;
        }
    }
    public long getCMOpenTime() { return getLongValue("cm_open_time", 0L); }
    public boolean isCmBackground() { return getBooleanValue("cm_background", false); }
    public void setCmBackground(boolean back) { setBooleanValue("cm_background", back); }
    /**
     * Defaults to true, so it stays true until setFirstSrvActReported runs; that setter can only
     * store false.
     */
    public boolean isFirstSrvAct() { return getBooleanValue("first_srv_act", true); }
    public void setFirstSrvActReported() { setBooleanValue("first_srv_act", false); }

    // ---- crash ----
    public long getLastCrashFeedbackTime() { return getLongValue("last_crash_feedback_time", 0L); }
    public void setLastCrashFeedbackTime(long time) { setLongValue("last_crash_feedback_time", time); }
    /** Written at once with commit(): the crashing process may not live to flush an apply(). */
    public void saveRecentCrashTime(long time) { mPrefs.edit().putLong("recent_crash_time", time).commit(); }

    // ---- battery and low battery mode ----
    /** The last level BatteryInfoReceiver stored, else the sticky battery broadcast, else 100. */
    public int getCurrentBatteryPercentage() {
        // A stored value of 0 or more is returned as it is; -1, the default, or any other negative
        // sends the code to the sticky broadcast.
        int percent = getIntValue("current_battery_percentage", -1);
        if (percent < 0) {
            Intent battery = null;
            try {
                // registerReceiver with a null receiver registers nothing and returns the last
                // sticky ACTION_BATTERY_CHANGED intent or null; a RuntimeException from it is
                // swallowed so the method still answers.
                battery = mContext.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            } catch (RuntimeException e) {
            }
            int level = battery == null ? -1 : battery.getIntExtra("level", -1);
            // Scale defaults to 100 when the extra is absent and becomes 0 without an intent,
            // which the next line turns into 100.
            int scale = battery == null ? 0 : battery.getIntExtra("scale", 100);
            // Integer percent, truncated: level 37 on scale 50 gives 37 * 100 / 50 = 74; a missing
            // level or a scale of 0 or less gives 100. The result is returned but not stored.
            percent = (level < 0 || scale <= 0) ? 100 : level * 100 / scale;
        }
        return percent;
    }
    public void setCurrentBatteryPercentage(int percent) { setIntValue("current_battery_percentage", percent); }
    public boolean isLowBatteryModelAsusOpened() { return getBooleanValue("low_battery_mode_opened", false); }
    /** Switching the mode on also stamps its start time. */
    public void setLowBatteryModelAsusOpened(boolean open) {
        // The flag and the start time go into one editor and one apply, so both are written
        // together.
        SharedPreferences.Editor editor = mPrefs.edit().putBoolean("low_battery_mode_opened", open);
        // The old flag is read before apply, so the time is stamped only on a switch from off to
        // on; setting on while already on keeps the earlier start time, and switching off leaves
        // it unchanged.
        if (open && !isLowBatteryModelAsusOpened()) editor.putLong("last_low_battery_mode_start_time", System.currentTimeMillis());
        editor.apply();
    }
    public boolean isLowBatteryModelAsusUsed() { return getBooleanValue("low_battery_mode_used", false); }
    public void setLowBatteryModelAsusUsed(boolean used) { setBooleanValue("low_battery_mode_used", used); }
    public long getLastAsusLowBatteryModeStartTime() { return getLongValue("last_low_battery_mode_start_time", 0L); }
    public long getLastAsusLowBatteryCpuTime() { return getLongValue("last_low_battery_cpu_time", 0L); }
    public void setLastAsusLowBatteryCpuTime(long time) { setLongValue("last_low_battery_cpu_time", time); }
    public long getLastAsusPermanentNotifyScanTime() { return getLongValue("last_lbm_permanent_notify_scan_time", 0L); }
    public void setLastAsusPermanentNotifyScanTime(long time) { setLongValue("last_lbm_permanent_notify_scan_time", time); }
    public long getLastAsusPermanentNotifyAbnormalShowTime() { return getLongValue("last_lbm_permanent_notify_abnormal_time", 0L); }
    public void setLastAsusPermanentNotifyAbnormalShowTime(long time) { setLongValue("last_lbm_permanent_notify_abnormal_time", time); }
    public long getLastShowAsusLowBatteryNotificationTime() { return getLongValue("last_show_low_battery_notification_time", 0L); }
    /**
     * Defaults to 1 when nothing has been stored.
     */
    public int getAsusLowBatteryNotificationIntervalFactor() { return getIntValue("low_battery_notification_interval_factor", 1); }
    public void setAsusLowBatteryNotificationIntervalFactor(int factor) { setIntValue("low_battery_notification_interval_factor", factor); }
    /** "type,startPercent,startSeconds,endPercent,endSeconds"; "" until the mode is first used. */
    public String getLowBatteryModeOP() { return getStringValue("low_battery_mode_op", ""); }
    /**
     * The record is stored as given; nothing here checks its fields.
     */
    public void setLowBatteryModeOP(String record) { setStringValue("low_battery_mode_op", record); }
    public boolean getLowBatteryModeRemindToast() { return getBooleanValue("low_battery_mode_remind_toast", true); }
    public void setLowBatteryModeRemindToast(boolean remind) { setBooleanValue("low_battery_mode_remind_toast", remind); }
    public long getLowBatteryModeLockAutoStopTime() { return getLongValue("low_battery_mode_lock_auto_stop_time", 0L); }
    public void setLowBatteryModeLockAutoStopTime(long time) { setLongValue("low_battery_mode_lock_auto_stop_time", time); }
    public long getLowBatteryModeAchivementLastshowTime() { return getLongValue("low_battery_mode_achivement_lastshow_time", 0L); }
    public void setLowBatteryModeAchivementLastshowTime(long time) { setLongValue("low_battery_mode_achivement_lastshow_time", time); }
    public long getLastLowbatteryModeGuideNotifyBoostScanTime() { return getLongValue("last_lbm_guide_notify_boost_scan_time", 0L); }
    public void setLastLowbatteryModeGuideNotifyBoostScanTime(long time) { setLongValue("last_lbm_guide_notify_boost_scan_time", time); }
    /** Percent per 10 minutes with the screen off; negative while none is recorded. */
    public float getLastConsumePowerSpeed() { return getFloatValue("last_consume_power_speed", -1f); }
    /**
     * Stored as given; the getter returns -1 until the first call.
     */
    public void setLastConsumePowerSpeed(float speed) { setFloatValue("last_consume_power_speed", speed); }
    /**
     * The low battery mode counterpart, also -1 until something is stored.
     */
    public float getLastConsumePowerSpeedLowbattery() { return getFloatValue("last_consume_power_speed_lowbattery", -1f); }
    public void setLastConsumePowerSpeedLowbattery(float speed) { setFloatValue("last_consume_power_speed_lowbattery", speed); }
    public int getLastScreenOffPower() { return getIntValue("last_screen_off_power", 0); }
    public void setLastScreenOffPower(int percent) { setIntValue("last_screen_off_power", percent); }
    public long getLastPowerSaveForcestopTime() { return getLongValue("last_power_save_forcestop_time", 0L); }
    public void setLastPowerSaveForcestopTime(long time) { setLongValue("last_power_save_forcestop_time", time); }
    public long getPowerSceneBatteryChargingDialogShowTime() { return getLongValue("power_scene_charging_dialog_show_time", 0L); }
    public void setPowerSceneBatteryChargingDialogShowTime(long time) { setLongValue("power_scene_charging_dialog_show_time", time); }
    public void setPowerSceneBatteryCharginguDialogIgnoreCount(int count) { setIntValue("power_scene_charging_dialog_ignore_count", count); }
    public long getPowerSceneCpuDialogShowTime() { return getLongValue("power_scene_cpu_dialog_show_time", 0L); }
    public void setPowerSceneCpuDialogShowTime(long time) { setLongValue("power_scene_cpu_dialog_show_time", time); }
    /**
     * The CPU dialog's show time and ignore count are separate keys, and each setter writes only
     * its own.
     */
    public int getPowerSceneCpuDialogIgnoreCount() { return getIntValue("power_scene_cpu_dialog_ignore_count", 0); }
    public void setPowerSceneCpuDialogIgnoreCount(int count) { setIntValue("power_scene_cpu_dialog_ignore_count", count); }
    public long getPowerSceneGpsDialogShowTime() { return getLongValue("power_scene_gps_dialog_show_time", 0L); }
    public void setPowerSceneGpsDialogShowTime(long time) { setLongValue("power_scene_gps_dialog_show_time", time); }
    public int getPowerSceneGpsDialogIgnoreCount() { return getIntValue("power_scene_gps_dialog_ignore_count", 0); }
    public void setPowerSceneGpsDialogIgnoreCount(int count) { setIntValue("power_scene_gps_dialog_ignore_count", count); }
    public int getPowerSceneLastShowDialogType() { return getIntValue("power_scene_last_show_dialog_type", 0); }
    public void setPowerSceneLastShowDialogType(int type) { setIntValue("power_scene_last_show_dialog_type", type); }

    // ---- CPU ----
    /** {base, current} as stored by setCpuTemerature, or null when none was stored in the last 5 minutes. */
    public int[] getCpuTemperature() {
        // A missing time reads as 0, far more than 5 minutes in the past, so before the first
        // setCpuTemerature the method returns null.
        long time = getLongValue("cpu_temperature_time", 0L);
        // abs also expires a stored time that lies in the future, so a clock moved back by more
        // than 5 minutes drops the pair; stored at t, a read at t + 4 min gives the pair and at t
        // + 6 min gives null.
        if (Math.abs(System.currentTimeMillis() - time) > CPU_TEMP_CACHE_TIME) return null;
        // A new array on each call, holding the two values the last setCpuTemerature wrote.
        return new int[] { getIntValue("cpu_temperature_base", 0), getIntValue("cpu_temperature_current", 0) };
    }
    public void setCpuTemerature(int base, int current) {
        // All three keys share one apply, so the stored time belongs to the pair written with it.
        mPrefs.edit().putInt("cpu_temperature_base", base).putInt("cpu_temperature_current", current)
                .putLong("cpu_temperature_time", System.currentTimeMillis()).apply();
    }
    /** "-1" means none saved. */
    public String getCpuBaseDepTemperature() { return getStringValue("cpu_base_dep_temperature", "-1"); }
    public void setCpuBaseDepTemerature(String temp) { setStringValue("cpu_base_dep_temperature", temp); }
    public long getCpuNormalLastAllCleanedTime() { return getLongValue("cpu_normal_last_all_cleaned_time", 0L); }
    public void setCpuNormalLastAllCleanedTime(long time) { setLongValue("cpu_normal_last_all_cleaned_time", time); }
    public int getCpuNormalLastCleanTemp() { return getIntValue("cpu_normal_last_clean_temp", 0); }
    public void setCpuNormalLastCleanTemp(int temp) { setIntValue("cpu_normal_last_clean_temp", temp); }
    public long getCpuEventMonitorTime() { return getLongValue("cpu_event_monitor_time", 0L); }
    public void setCpuEventMonitorTime(long time) { setLongValue("cpu_event_monitor_time", time); }
    public boolean isCpuAbnormalOp() { return getBooleanValue("cpu_abnormal_op", true); }
    /** "pkg*millis|pkg*millis|" as AbnormalIgnoreManager writes it. */
    public String getAbnormalNotifyCPUIgnoreList() { return getStringValue("abnormal_notify_cpu_ignore_list", ""); }
    /**
     * The string is stored as given; the format in the getter's comment is kept by the writer.
     */
    public void setAbnormalNotifyCPUIgnoreList(String list) { setStringValue("abnormal_notify_cpu_ignore_list", list); }
    public String getAbnormalNotifyFreqstartIgnoreList() { return getStringValue("abnormal_notify_freqstart_ignore_list", ""); }
    public void setAbnormalNotifyFreqstartIgnoreList(String list) { setStringValue("abnormal_notify_freqstart_ignore_list", list); }
    public int getEnvReportAppCpuCount() { return getIntValue("env_report_app_cpu_count", 0); }
    public void setEnvReportAppCpuCount(int count) { setIntValue("env_report_app_cpu_count", count); }
    public long getLastReportAppCpuTime() { return getLongValue("last_report_app_cpu_time", 0L); }
    public void setLastReportAppCpuTime(long time) { setLongValue("last_report_app_cpu_time", time); }
    public long getLastReportEnvCpuTime() { return getLongValue("last_report_env_cpu_time", 0L); }
    public void setLastReportEnvCpuTime(long time) { setLongValue("last_report_env_cpu_time", time); }

    // ---- screen, process, memory, accessibility ----
    public boolean isScreenUnlock() { return getBooleanValue("screen_unlock", true); }
    public void setScreenUnlock(boolean unlock) { setBooleanValue("screen_unlock", unlock); }
    /** -1 until the screen has gone off once. */
    public long getLastScreenoffTime() { return getLongValue("last_screenoff_time", -1L); }
    public void setLastScreenoffTime(long time) { setLongValue("last_screenoff_time", time); }
    public boolean getKillProcessScreenOFF() { return getBooleanValue("kill_process_screen_off", true); }
    public boolean getKillProcessToast() { return getBooleanValue("kill_process_toast", true); }
    /** MB freed by the last screen-off clean, 0 once shown. */
    public int getFreeRAMScreenOFF() { return getIntValue("free_ram_screen_off", 0); }
    public void setFreeRAMScreenOFF(int mb) { setIntValue("free_ram_screen_off", mb); }
    public int getMemNotifyPercentage() { return getIntValue("mem_notify_percentage", 80); }
    public boolean getMemUsedReminder() { return getBooleanValue("mem_used_reminder", true); }
    public boolean getScanMemorySwitch() { return getBooleanValue("scan_memory_switch", true); }
    /**
     * A plain stored count; nothing in this class resets it when a day changes.
     */
    public int getAccStopCountOneDay() { return getIntValue("acc_stop_count_one_day", 0); }
    public void setAccStopCountOneDay(int count) { setIntValue("acc_stop_count_one_day", count); }
    public long getLastAccStopReportTime() { return getLongValue("last_acc_stop_report_time", 0L); }
    public void setLastAccStopReportTime(long time) { setLongValue("last_acc_stop_report_time", time); }
    public long getProcessReportLastTime() { return getLongValue("process_report_last_time", 0L); }
    public void setProcessReportLastTime(long time) { setLongValue("process_report_last_time", time); }
    public int getProcessReportStatCount() { return getIntValue("process_report_stat_count", 0); }
    public void setProcessReportStatCount(int count) { setIntValue("process_report_stat_count", count); }
    public long getProcessReportStatTime() { return getLongValue("process_report_stat_time", 0L); }
    public void setProcessReportStatTime(long time) { setLongValue("process_report_stat_time", time); }
    public void setProcessRunnigAppCount(int count) { setIntValue("process_running_app_count", count); }
    public long getBoostDyWhiteLastUploadSysTime() { return getLongValue("boost_dy_white_last_upload_time", 0L); }
    public void setBoostDyWhiteLastUploadSysTime(long time) { setLongValue("boost_dy_white_last_upload_time", time); }
    /** -1 until app standby has finished once. */
    public int getLastAppStandByAppCount() { return getIntValue("last_app_standby_app_count", -1); }
    public void setLastAppStandByAppCount(int count) { setIntValue("last_app_standby_app_count", count); }
    /**
     * LauncherUtil.doFixShortcutLostTask checks this before putting a missing app standby shortcut
     * back on a newly chosen launcher.
     */
    public boolean isCreateAppStandByShortcut() { return getBooleanValue("create_app_standby_shortcut", false); }
    public void setIsCreateAppStandByShortcut(boolean created) { setBooleanValue("create_app_standby_shortcut", created); }
    public void setMonitorAppUsedStatusStartTime(long time) { setLongValue("monitor_app_used_status_start_time", time); }

    // ---- junk, cache, push, notification ----
    public boolean getAutoCheckCacheSwitch() { return getBooleanValue("auto_check_cache_switch", true); }
    /** Days between cache pushes: 1, 3, 7 or 15. */
    public int getAutoCheckCacheTime() { return getIntValue("auto_check_cache_time", 3); }
    /** MB of cache that a push waits for (50, 100, 300 or 500); 0 pushes on time alone. */
    public int getAutoCheckCacheSize() { return getIntValue("auto_check_cache_size", 0); }
    public boolean getApkJunkScanSwitch() { return getBooleanValue("apk_junk_scan_switch", true); }
    public long getLastCleanTime() { return getLongValue("last_clean_time", 0L); }
    public void saveCleanStatus(long time, String freeMemory, int killed) {
        // Time, freed memory text and killed count are written in one apply; getLastCleanTime
        // reads back the time.
        mPrefs.edit().putLong("last_clean_time", time).putString("last_clean_free_memory", freeMemory)
                .putInt("last_clean_killed", killed).apply();
    }
    public void setLastUseJunkTime(long time) { setLongValue("last_use_junk_time", time); }
    /** True once the junk screen has been used. */
    public boolean isHaveCleanedJunkStandard() { return getLongValue("last_use_junk_time", 0L) > 0; }
    public void setJunkStandardUnchecked(boolean unchecked) { setBooleanValue("junk_standard_unchecked", unchecked); }
    public void setSysCacheSizeRecommend(long size) { setLongValue("sys_cache_size_recommend", size); }
    /** -1 until a junk push time is stored. */
    public long getLastJunkPushTime() { return getLongValue("last_junk_push_time", -1L); }
    public void setLastJunkPushTime(long time) { setLongValue("last_junk_push_time", time); }
    /**
     * Also -1 while unset, so callers can tell "never" from a stored time of 0.
     */
    public long getLastCheckPushTime() { return getLongValue("last_check_push_time", -1L); }
    public void setLastCheckPushTime(long time) { setLongValue("last_check_push_time", time); }
    /** True on the first call only. */
    public boolean isFirstJunkPush() {
        // Defaults to true; false is applied before returning, so the next call already reads
        // false even before the disk write finishes.
        boolean first = getBooleanValue("first_junk_push", true);
        if (first) setBooleanValue("first_junk_push", false);
        return first;
    }
    /** The time CheckPushPolicy.setActionTime stored for cmd, -1 if none. */
    public long getLastActionTime(String cmd) { return getLongValue("LAST_ACTION_" + cmd, -1L); }
    public long getNotifyUnuseLongTime() { return getLongValue("notify_unuse_long_time", 0L); }
    public void setNotifyUnuseLongTime(long time) { setLongValue("notify_unuse_long_time", time); }
    public boolean isNotificationConfigValid() { return getBooleanValue("notification_config_valid", false); }
    public void setNotificationConfigValid(boolean valid) { setBooleanValue("notification_config_valid", valid); }
    /**
     * The key is built by prefixing: key "boost" reads "notification_switch_boost"; "" when unset.
     */
    public String getNotificationSwitchValue(String key) { return getStringValue("notification_switch_" + key, ""); }
    public void setNotificationSwitchValue(String key, String value) { setStringValue("notification_switch_" + key, value); }
    public boolean isNotificationOpen(String type) { return getBooleanValue("notification_open_" + type, false); }
    public void setNotificationOpen(String type, boolean open) { setBooleanValue("notification_open_" + type, open); }
    public boolean isNotificationChangeText(String type) { return getBooleanValue("notification_change_text_" + type, false); }
    public void setNotificationChangeText(String type, boolean change) { setBooleanValue("notification_change_text_" + type, change); }
    /**
     * One text per type and language: type "junk" with lang "en" uses the key
     * "notification_text_junk_en".
     */
    public String getNotificationText(String type, String lang) { return getStringValue("notification_text_" + type + "_" + lang, ""); }
    public void setNotificationText(String type, String lang, String text) { setStringValue("notification_text_" + type + "_" + lang, text); }
    public boolean getAllowFixShortcutAtServiceStart() { return getBooleanValue("allow_fix_shortcut_at_service_start", true); }

    // ---- result page, main screen, other ----
    /** The posids already shown for a carousel tag, oldest first; null when none. */
    public String[] getResultPageCarousel(String tag) {
        // The posids are stored as one string joined by ";" in the order they were added.
        String ids = getStringValue("result_page_carousel_" + tag, "");
        // split yields strings, so "12;7" becomes {"12", "7"}; an empty store gives null rather
        // than an empty array.
        return TextUtils.isEmpty(ids) ? null : ids.split(";");
    }
    /** Adds posid to the tag's shown list; a posid of -1 empties it. */
    public void saveResultPageCarousel(int posid, String tag) {
        String ids = getStringValue("result_page_carousel_" + tag, "");
        // A ";" is added only when the list is not empty: "" then 12 gives "12", then 7 gives
        // "12;7"; -1 stores "", so getResultPageCarousel returns null again. A posid already in
        // the list is appended a second time.
        setStringValue("result_page_carousel_" + tag, posid == -1 ? "" : (TextUtils.isEmpty(ids) ? "" : ids + ";") + posid);
    }
    /** True the first time a result page is shown for fromPage, false after. */
    public boolean getResultPageFirst(int fromPage) {
        // Each fromPage has its own key, for example 3 uses "result_page_first_3"; as in
        // isFirstJunkPush, the false is applied before returning.
        boolean first = getBooleanValue("result_page_first_" + fromPage, true);
        if (first) setBooleanValue("result_page_first_" + fromPage, false);
        return first;
    }
    public boolean isFirstEnterAndScanFinsh() { return getBooleanValue("first_enter_and_scan_finish", false); }
    public void setFirstEnterAndScanFinsh(boolean finish) { setBooleanValue("first_enter_and_scan_finish", finish); }
    public boolean isFirstMainUIExited() { return getBooleanValue("first_main_ui_exited", false); }
    public void setFirstMainUIExited(boolean exited) { setBooleanValue("first_main_ui_exited", exited); }
    public int getQuickCameraPhotoCount() { return getIntValue("quick_camera_photo_count", 0); }
    /**
     * 0 until setNextRecommandGameUninstallTime stores a time.
     */
    public long getNextRecommandGameUninstallTime() { return getLongValue("next_recommand_game_uninstall_time", 0L); }
    public void setNextRecommandGameUninstallTime(long time) { setLongValue("next_recommand_game_uninstall_time", time); }
    public long getLastUnUninstallAppFromReco() { return getLongValue("last_un_uninstall_app_from_reco", 0L); }
}
