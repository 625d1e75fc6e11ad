/*
 * Holds public string constants whose values, all but the first, are the lowercase forms of their
 * own names; there is no state or method, so callers refer to the constants directly.
 */
package com.alterel.cloudconfig;

/**
 * Being compile-time constants, these values are inlined into any code that uses them, so changing
 * one means recompiling that code too.
 */
public class LowBatteryModeCfgKey {
    /**
     * Unlike every other value here, this one is not its constant's name lowercased, so a value
     * cannot be derived from its name.
     */
    public static final String LOW_BATTERY_SECTION = "low_battery";
    public static final String ACHIEVE_THR = "achieve_thr";
    public static final String LOW_BATTERY_MODE_SWITCH = "low_battery_mode_switch";
    public static final String LOW_BATTERY_MODE_THR = "low_battery_mode_thr";
    public static final String LOW_BATTERY_MODE_CANCEL_THR = "low_battery_mode_cancel_thr";

    /**
     * No two values in the class are equal, and both groups follow the same naming rule.
     */
    public static final String NORMAL_NOTIFY_GUILD_ABTEST_VALUE = "normal_notify_guild_abtest_value";
    public static final String CPU_INTERVAL = "cpu_interval";
    public static final String DETECT_AUTO_START = "detect_auto_start";
    public static final String DETECT_CPU_ABNORMAL = "detect_cpu_abnormal";
    public static final String SCREEN_OFF_ABNORMAL_NOTIFY_TIME = "screen_off_abnormal_notify_time";
    public static final String LOW_BATTERY_MODE_APP_COUNT_THR = "low_battery_mode_app_count_thr";
    public static final String ACHIEVEMENT_TIME_INTER_MIN = "achievement_time_inter_min";
    public static final String LOW_BATTERY_MODE_ABNORMAL_SWITCH = "low_battery_mode_abnormal_switch";
    public static final String LOW_BATTERY_NOTIFY_INTERVAL = "low_battery_notify_interval";
    public static final String LOW_BATTERY_NOTIFY_BOOSTSCAN_INTERVAL = "low_battery_notify_boostscan_interval";
    public static final String PERMANENT_NOTIFY_SCAN_INTERVAL = "permanent_notify_scan_interval";
    public static final String PERMANENT_NOTIFY_ABNORMAL_INTERVAL = "permanent_notify_abnormal_interval";
}
