/*
 * Names the columns of a per-app record: identity, version, size breakdowns, install and usage
 * times, leftover-file data and status flags. Extending BaseColumns adds the standard _ID and
 * _COUNT names.
 */
package com.alterel.func.cache;

import android.provider.BaseColumns;

public interface Appinfos extends BaseColumns {

    String APP_NAME = "app_name";
    String PN = "pn";
    String APP_SIZE = "app_size";
    String APP_DATA_SIZE = "app_data_size";
    /**
     * The constant name and its stored value differ; the column itself is app_data_cache.
     */
    String APP_CACHE_SIZE = "app_data_cache";
    String IS_CHECKED = "is_checked";
    String VERSION_NAME = "version_name";
    String VERSION_CODE = "version_code";
    String TOTAL_SIZE = "size";
    String DESCRIPTION = "description";
    /**
     * The stored column name is exactly this string, so code must use the constant rather than
     * retyping the name.
     */
    String FLAGS = "flasgs";
    String DIRTY = "dirty";
    String INSTALL_DATE = "install_date";
    String INSTALL_TIME_STR = "install_time_str";
    String LAST_USED_TIME = "last_used_time";
    String FIRST_CHECKOUT_TIME = "first_checkout_time";
    String TOTAL_USED_COUNTS = "total_used_counts";
    String UNUSED = "unused";
    String UNUSED_LAST = "unused_last";
    String MTIME = "mtime";
    String ANDROID_DATA_PATH = "android_data_path";
    String EXTERNAL_ANDROID_DATA_PATH = "external_android_data_path";
    String EXTERNAL_ANDROID_DATA_SZIE = "external_android_data_size";
    String OBB_SIZE = "obb_size";
    String POSITION = "position";
    String EXPIRED = "expired";
    String REMAIN_FILE_PATH = "remain_file_junk_path";
    String REMAIN_FILE_SIZE = "remain_file_size";
    String IS_LOCATION_AUTO = "is_location_auto";
    String IS_CM_MOVED = "is_cm_moved";
    String HAS_MOVED = "has_moved";

    String IS_AUTO_START = "is_auto_start";

    String RECOMMENDED_UINSTALL_STATUS = "recommended_uninstall_status";
    /**
     * The stored value is uninstallable_type, spelled differently from the constant.
     */
    String UNINSTALLBLE_TYPE = "uninstallable_type";
    String IS_ADVANCED = "is_advanced_remain";

    String UNUSED_PERIOD = "unused_period";

    String IS_INSTALLATION_SD = "is_installation_sd";
    
    String REMAIN_FILE_PATH_SUG = "rfps";
    String REMAIN_FILE_SIZE_SUG = "rfss";
}
