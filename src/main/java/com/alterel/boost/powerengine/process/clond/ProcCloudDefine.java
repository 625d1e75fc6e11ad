package com.alterel.boost.powerengine.process.clond;

/**
 * Shared switches of the power engine's cloud part.
 */
public class ProcCloudDefine {
    /** Logs the engine's cloud steps under the cm_power_cloud tag; set by DataConversionUtil. */
    public static boolean DEBUG = false;

    /**
     * Kinds of apps a scan leaves out of the list: apps without a launcher entry, core system
     * apps, system apps never updated, all system apps, updated system apps.
     */
    public enum CLOUD_APP_FILTER {
        FILTER_HIDE_APP, FILTER_SYSCORE_APP, FILTER_SYSNOUPDATE_APP, FILTER_SYSTEM_APP, FILTER_SYSUPDATE_APP
    }
}
