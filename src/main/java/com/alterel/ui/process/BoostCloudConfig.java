/*
 * Reads settings delivered from the cloud through CloudCfgDataWrapper, grouped by feature into
 * static nested classes. Each getter pairs a function name and a key with a fallback value. Most
 * getters return the wrapper's value unchanged. Some replace zero or negative results with the
 * default, split ';'-separated strings into arrays, lists or sets, or parse a pipe-separated
 * table. Percentage rollouts go through CommonConfig.matchRate, which buckets a device by the last
 * decimal digit of its UUID, so for a given rate one device always lands on the same side. No
 * fields hold state, and every cloud lookup happens at call time.
 */
package com.alterel.ui.process;

import android.os.Build;
import android.text.TextUtils;

import com.alterel.cloudconfig.CloudCfgDataWrapper;
import com.alterel.common.CMLogWrapper;
import com.alterel.kinfoc.KInfocCommon;
import com.alterel.security.utils.Logg;
import com.ixvatra.security.MoSecurityApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class BoostCloudConfig {
    /**
     * Every lookup here uses function "power_saver_scene" with a fixed default that callers cannot
     * override. All three dialog switches default to true, the CPU window defaults to 1 and the
     * minimum CPU count to 3. The returned ints get no range check, so a zero or negative cloud
     * value reaches the caller as is.
     */
    public static class PowerSaverSceneCloud{
        /**
         * 后台异常场景弹窗开关
         * */
        public static boolean isCpuAbnormalSceneDialogShow(){
            boolean bDefault = true;
            String strFunction = "power_saver_scene";
            String strKey = "cpu_abnormal_scene_dialog_switch";
            boolean bCloudValue = CloudCfgDataWrapper.getCloudCfgBooleanValue(strFunction, strKey, bDefault);
            return bCloudValue;
        }
        /**
         * GPS异常场景弹窗开关
         * */
        public static boolean isGpsAbnormalSceneDialogShow(){
            boolean bDefault = true;
            String strFunction = "power_saver_scene";
            String strKey = "gps_abnormal_scene_dialog_switch";
            boolean bCloudValue = CloudCfgDataWrapper.getCloudCfgBooleanValue(strFunction, strKey, bDefault);
            return bCloudValue;
        }
        /**
         * CPU异常场景判断时间段，1个小时，2个小时等
         * */
        public static int getCpuSceneValidDataTime(){
            int nDefault = 1;
            String strFunction = "power_saver_scene";
            String strKey = "cpu_abnormal_scene_valid_data_time";
            int nCloudValue = CloudCfgDataWrapper.getCloudCfgIntValue(strFunction, strKey, nDefault);
            return nCloudValue;
        }
        /**
         * CPU异常有效次数
         * */
        public static int getCpuSceneMinCount(){
            int nDefault = 3;
            String strFunction = "power_saver_scene";
            String strKey = "cpu_abnormal_scene_min_occur_count";
            int nCloudValue = CloudCfgDataWrapper.getCloudCfgIntValue(strFunction, strKey, nDefault);
            return nCloudValue;
        }
        /**
         * 电量充电场景弹窗开关
         * */
        public static boolean isBatteryChargingDialogShow(){
            boolean bDefault = true;
            String strFunction = "power_saver_scene";
            String strKey = "battery_charging_scene_dialog_switch";
            boolean bCloudValue = CloudCfgDataWrapper.getCloudCfgBooleanValue(strFunction, strKey, bDefault);
            return bCloudValue;
        }
    }
    public static class AccessibilityFeatures {
        public static boolean isShowResultPageEntry() {
            // 10%-100% 灰度百分比
            int iDefault = 100;
            // A default of 100 means that, with no cloud value, every device whose UUID ends in a
            // digit sees the result-page entry.
            int iRate = CloudCfgDataWrapper.getCloudCfgIntValue("boost_acc", "acc_result_entry_percent", iDefault);
            return CommonConfig.matchRate(iRate);
        }

        public static boolean isForceStopByDynamicFilter() {
            // 使用动态黑白名单杀进程百分比
            int iDefault = 0;
            // A default of 0 makes matchRate return false, so the dynamic filter stays off on all
            // devices until the cloud supplies a rate between 1 and 100.
            int iRate = CloudCfgDataWrapper.getCloudCfgIntValue("boost_acc", "acc_use_dy_filter_percent", iDefault);
            return CommonConfig.matchRate(iRate);
        }

        public static long getStopEventIntervalTime() {
            // 杀进程防抖间隔
            long lDefault = 200;
            // The raw long is returned with a default of 200. The HTC variant below reads a
            // separate key with a default of 500, so the two intervals are tuned independently.
            return CloudCfgDataWrapper.getCloudCfgLongValue("boost_acc", "acc_stop_event_notify_time", lDefault);
        }

        public static long getStopEventIntervalTimeForHTC() {
            //HTC系统防抖间隔
            long lDefault = 500;
            return CloudCfgDataWrapper.getCloudCfgLongValue("boost_acc", "acc_stop_event_notify_time_htc", lDefault);
        }
    }

    /**
     * Every lookup here uses function "boost_power". Unlike PowerSaverSceneCloud, most methods
     * take the fallback from the caller, so each call site decides what happens when the cloud is
     * silent.
     */
    public static class BoostPowerCloud {

        /**
         * 获取云端是否自动标记普通用户程序
         * @param bDefault   默认值
         */
        public static boolean isCheckNoRunningUsrApp(boolean bDefault) {
            String strFunction = "boost_power";
            String strKey = "power_cloud_check_norunning_usr_app";
            boolean bCloudValue = CloudCfgDataWrapper.getCloudCfgBooleanValue(strFunction, strKey, bDefault);
            return bCloudValue;
        }

        /**
         * 获取云端是否自动标记预置程序
         * @param bDefault   默认值
         */
        public static boolean isCheckNoRunningPreInstApp(boolean bDefault) {
            String strFunction = "boost_power";
            String strKey = "power_cloud_check_norunning_preinst_app";
            boolean bCloudValue = CloudCfgDataWrapper.getCloudCfgBooleanValue(strFunction, strKey, bDefault);
            return bCloudValue;
        }

        /**
         * 获取云端是否按照是否自动标记网络程序
         * @param bDefault   默认值
         */
        public static boolean isScanNoRunningOnlyNetwork(boolean bDefault) {
            String strFunction = "boost_power";
            String strKey = "power_cloud_scan_norunning_only_network";
            boolean bCloudValue = CloudCfgDataWrapper.getCloudCfgBooleanValue(strFunction, strKey, bDefault);
            return bCloudValue;
        }

        /**
         * 获取云端一天中省电页报告次数的值
         * @param nDefault   默认值
         */
        public static int getProcessReportCount(int nDefault) {
            String strFunction = "boost_power";
            String strKey = "power_one_day_report_count";
            int nCloudValue = CloudCfgDataWrapper.getCloudCfgIntValue(strFunction, strKey, nDefault);
            return nCloudValue;
        }

        /**
         * 自动杀进程延时触发时间
         * @param lDefault   默认值
         */
        public static long getAutoProcessTriggerDelayTimeS(long lDefault) {
            String strFunction = "boost_power";
            String strKey = "power_cloud_autoprocess_delay_s";
            // Returned without any floor, like the interval getter below. A zero or negative cloud
            // value reaches the caller, unlike the temperature, screen and scene getters further
            // down, which replace non-positive values with the default.
            long lValue = CloudCfgDataWrapper.getCloudCfgLongValue(strFunction, strKey, lDefault);
            return lValue;
        }

        /**
         * 自动杀进程最小的间隔
         * @param lDefault   默认最小间隔
         */
        public static long getAutoProcessMinIntervalTimeS(long lDefault) {
            String strFunction = "boost_power";
            String strKey = "power_cloud_autoprocess_interval_s";
            long lValue = CloudCfgDataWrapper.getCloudCfgLongValue(strFunction, strKey, lDefault);
            return lValue;
        }

        /**
         * 开启灭屏省电
         * @param bDefault   默认值
         */
        public static boolean isEnableScreenOffPowerSave(boolean bDefault) {
            String strFunction = "boost_power";
            String strKey = "power_cloud_autoprocess_is_powersave";
            boolean bCloudValue = CloudCfgDataWrapper.getCloudCfgBooleanValue(strFunction, strKey, bDefault);
            return bCloudValue;
        }

        /**
         * 是否允许上报应用在线时长
         * */
        public static boolean isReportAccUpTimeAllowed(boolean bDefault) {
            String strFunction = "boost_power";
            String strKey = "power_is_report_acc_uptime_allowed";
            boolean bCloudValue = CloudCfgDataWrapper.getCloudCfgBooleanValue(strFunction, strKey, bDefault);
            return bCloudValue;
        }

        /**
         * 获取云端服务器提供的不需要被杀进程列表
         * @param strSingleDefault   默认值
         */
        public static String[] getCloudAppFilters(String strSingleDefault) {
            String strFunction = "boost_power";
            String strKey = "power_cloud_app_filters";
            // Whatever string the wrapper returns goes through the same ';' split, including
            // strSingleDefault when the wrapper hands that back. A default such as "a;b" therefore
            // yields two entries, not one.
            String[] strArrResult = getDataList(strFunction, strKey, strSingleDefault, ";");
            return strArrResult;
        }

        /**
         * 获取需要扫描末运行程序的类型数组
         */
        public static String[] getPowerMainPageScanNoRunningAppTypes() {
            String strFunction = "boost_power";
            String strKey = "power_cloud_scan_norunning_app_types";
            // With a null default, getDataList returns null, not an empty array, when the wrapper
            // gives back an empty or null string, so callers must null-check the result.
            String strSingleDefault = null;
            String[] strArrResult = getDataList(strFunction, strKey, strSingleDefault, ";");
            return strArrResult;
        }

        /**
         * 获取主页需要追加的程序类型数组
         */
        public static String[] getPowerMainPageAppendAppTypes() {
            String strFunction = "boost_power";
            String strKey = "power_main_append_app_types";
            String strSingleDefault = null;
            String[] strArrResult = getDataList(strFunction, strKey, strSingleDefault, ";");
            return strArrResult;
        }

        /**
         * 获取云端动态补充pkgcrc,用于扫描后台
         */
        public static List<Long> getQueryCloudPkgCrcList() {
            // Unlike the array getters, this method never returns null: an unset key, or one with
            // no usable entries, gives an empty list.
            List<Long> listCrc = new ArrayList<Long>();

            String strFunction = "boost_power";
            String strKey = "power_cloud_scan_running_pkgcrc_list";
            String strSingleDefault = null;
            String[] listCrcStrings = getDataList(strFunction, strKey, strSingleDefault, ";");

            // Each piece is parsed as a decimal long, and empty, unparseable and zero pieces are
            // skipped; for example "123;abc;0;;456" becomes [123, 456]. A parse failure leaves
            // lCrc at 0, which is why the single zero check also drops bad input.
            if (listCrcStrings != null && listCrcStrings.length > 0) {
                for (String strCrc : listCrcStrings) {
                    if (!TextUtils.isEmpty(strCrc)) {
                        long lCrc = 0;
                        try {
                            lCrc = Long.parseLong(strCrc);
                        } catch (Exception exp) {

                        }
                        if (0 != lCrc) {
                            listCrc.add(lCrc);
                        }
                    }
                }
            }
            return listCrc;
        }

        /**
         * 获取主页不显示的包名crc列表
         */
        public static String[]  getPowerMainNotShowPkgNameCrcList() {
            String strFunction = "boost_power";
            String strKey = "power_main_not_show_list";
            String strSingleDefault = null;
            // Entries come back as raw strings. No numeric parsing or zero filtering happens here,
            // unlike getQueryCloudPkgCrcList, so empty middle entries can appear.
            String[] strArrResult = getDataList(strFunction, strKey, strSingleDefault, ";");
            return strArrResult;
        }

        /**
         * 获取多数据的方法
         * @param strFunction   功能名
         * @param strKey   key值
         * @param strSingleDefault     默认数据
         * @param strIntervalSymbol 分割标志
         * @return 数组数据或者null
         */
        private static String[] getDataList(String strFunction, String strKey, String strSingleDefault, String strIntervalSymbol) {
            String[] listData = null;

            // An empty function name, key or separator returns null before the wrapper is queried
            // at all.
            if (TextUtils.isEmpty(strFunction)
                    || TextUtils.isEmpty(strKey)
                    || TextUtils.isEmpty(strIntervalSymbol)) {
                return null;
            }

            String strAppFilterList = CloudCfgDataWrapper.getCloudCfgStringValue(strFunction, strKey, strSingleDefault);

            // An empty or null cloud string leaves listData null, so null, not an empty array, is
            // how this method signals that there is no data.
            if (!TextUtils.isEmpty(strAppFilterList)) {
                try {
                    // String.split treats the separator as a regular expression and drops trailing
                    // empty strings. So "a;b;" gives {"a","b"}, while "a;;b" keeps an empty middle
                    // entry that callers must skip themselves.
                    listData = strAppFilterList.split(strIntervalSymbol);

                    // split does not return null, but an input made only of separators, such as
                    // ";;", yields a zero-length array. In that case the whole raw string becomes
                    // the single element.
                    if (null == listData || listData.length <= 0) {
                        listData = new String[]{strAppFilterList};
                    }
                } catch (Exception exp) {
                    // If split throws, for example because the separator is not a valid regular
                    // expression, the result falls back to a one-element array holding the
                    // default, or stays null when the default is empty.
                    exp.printStackTrace();

                    if (!TextUtils.isEmpty(strSingleDefault)) {
                        listData = new String[]{strSingleDefault};
                    }
                }
            }

            return listData;
        }
        /**
         * 获取声卡应用保护最大时间，单位：分钟
         * */
        public static long getCloudAudioAppProtectTimeM(long lDefault) {
            String strFunction = "boost_power";
            String strKey = "power_cloud_audio_protect_time_m";
            long lValue = CloudCfgDataWrapper.getCloudCfgLongValue(strFunction, strKey, lDefault);
            return lValue;
        }

        public static int getCloudUseDynamicWhiteType(int iDefault) {
            String strFunction = "boost_power";
            String strKey = "power_cloud_use_dy_white";
            int nCloudValue = CloudCfgDataWrapper.getCloudCfgIntValue(strFunction, strKey, iDefault);
            return nCloudValue;
        }
        /**
         * 获取缓存过期时间，单位：小时
         * */
        public static long getCloudCacheTimeOutH(long lDefault) {
            String strFunction = "boost_power";
            String strKey = "power_cloud_cache_time_out_h";
            long lValue = CloudCfgDataWrapper.getCloudCfgLongValue(strFunction, strKey, lDefault);
            return lValue;
        }
        /**
         * 获取缓存失效时间，单位：小时
         * */
        public static long getCloudCacheDiedTimeH(long lDefault) {
            String strFunction = "boost_power";
            String strKey = "power_cloud_cache_died_time_h";
            long lValue = CloudCfgDataWrapper.getCloudCfgLongValue(strFunction, strKey, lDefault);
            return lValue;
        }

        /**
         * 获取缓存过期时间，单位：秒
         * */
        public static long getCloudCacheTimeOutS(long lDefault) {
            String strFunction = "boost_power";
            String strKey = "power_cloud_cache_time_out_s";
            long lValue = CloudCfgDataWrapper.getCloudCfgLongValue(strFunction, strKey, lDefault);
            return lValue;
        }
        /**
         * 获取缓存失效时间，单位：秒
         * */
        public static long getCloudCacheDiedTimeS(long lDefault) {
            String strFunction = "boost_power";
            String strKey = "power_cloud_cache_died_time_s";
            long lValue = CloudCfgDataWrapper.getCloudCfgLongValue(strFunction, strKey, lDefault);
            return lValue;
        }
        /**
         * 设置云端查询方式
         * */
        public static int getCloudQueryType(int nDefault,boolean bPowerSaveCloud) {
            String strKey = null;
            int nCloudValue = 0 ;
            // bPowerSaveCloud only selects the key: false reads "power_cloud_query_type" and true
            // reads "power_cloud_ps_query_type". Both use the same caller default and return the
            // value unchecked.
            if (bPowerSaveCloud == false) {
                String strFunction = "boost_power";
                strKey = "power_cloud_query_type";
                nCloudValue = CloudCfgDataWrapper.getCloudCfgIntValue(strFunction, strKey, nDefault);
            }else{
                String strFunction = "boost_power";
                strKey = "power_cloud_ps_query_type";
                nCloudValue = CloudCfgDataWrapper.getCloudCfgIntValue(strFunction, strKey, nDefault);
            }

            return nCloudValue;
        }

        /**
         * 设置扫描采集方式
         * */
        public static int getCloudScanDataCollectionType(int nDefault) {
            String strFunction = "boost_power";
            String strKey ="power_cloud_query_data_type";
            int nCloudValue = CloudCfgDataWrapper.getCloudCfgIntValue(strFunction, strKey, nDefault);
            return nCloudValue;
        }


        /**
         * 设置连接超时
         * */
        public static int getCloudConnectTimeOut(boolean bPowerPage,int nDefaultTimeOutMS) {
            String strFunction = "boost_power";
            // bPowerPage picks the page key or the cloud key. The value is returned with no floor,
            // so a cloud value of 0 reaches the caller unchanged.
            String strKey = bPowerPage?"power_page_conn_time_out_ms":"power_cloud_conn_time_out_ms";
            return CloudCfgDataWrapper.getCloudCfgIntValue(strFunction, strKey, nDefaultTimeOutMS);
        }

        /**
         * 设置读取数据超时
         * */
        public static int getCloudReadDatTimeOut(boolean bPowerPage,int nDefaultTimeOutMS) {
            String strFunction = "boost_power";
            // Same key selection as the connect timeout: true reads the page key, false reads the
            // cloud key, and the default is in milliseconds per the parameter name.
            String strKey = bPowerPage?"power_page_read_time_out_ms":"power_cloud_read_time_out_ms";
            return CloudCfgDataWrapper.getCloudCfgIntValue(strFunction, strKey, nDefaultTimeOutMS);
        }
        /**
         * 获取用户自主应用激进/正常策略。
         * */
        public static int getUserAppCleanStrategy(int nDefaultCleanStrategy) {
            String strFunction = "boost_power";
            String strKey =  "power_local_clean_strategy";
            int nCloudValue = CloudCfgDataWrapper.getCloudCfgIntValue(strFunction, strKey, nDefaultCleanStrategy);
            return nCloudValue;
        }

        /**
         * 获取系统应用激进/正常策略。
         * */
        public static int getPreInstAppCleanStratety(int nDefaultCleanStrategy) {
            String strFunction = "boost_power";
            String strKey = "power_preinst_clean_stratety";
            int nCloudValue = CloudCfgDataWrapper.getCloudCfgIntValue(strFunction, strKey, nDefaultCleanStrategy);
           return nCloudValue;
        }
        /**
         * 获取用户点击杀进程之后，本次使用到下次杀时间
         * */
        public static int getRecentUseCheckTime(int nDefaultHours) {
            String strFunction = "boost_power";
            String strKey = "power_recent_use_hour";
            int nCloudValue = CloudCfgDataWrapper.getCloudCfgIntValue(strFunction, strKey, nDefaultHours);
            return nCloudValue;
        }
        /**
         * get CPU温度采集数据本地保存时间, 单位 (天)
         * */
        public static int getTempCollectLocalSaveDay(int nDefaultDay) {
            String strFunction = "boost_power";
            String strKey =  "temp_collect_local_save_day";
            int nRet = CloudCfgDataWrapper.getCloudCfgIntValue(strFunction, strKey, nDefaultDay);
            // A zero or negative cloud value falls back to nDefaultDay, so the result is positive
            // whenever the default is; for example, cloud -1 with default 7 returns 7.
            if (nRet <= 0) nRet = nDefaultDay;
            return nRet;
        }
        /**
         * get 开启场景感应
         * */
        public static int getSceneWatcherSwitcher(int nDefault) {
            String strFunction = "boost_power";
            String strKey =  "scene_watcher_switcher";
            int nRet = CloudCfgDataWrapper.getCloudCfgIntValue(strFunction, strKey, nDefault);
            return nRet;
        }
        /**
         * get CPU温度上报时间间隔
         * */
        public static int getTempCollectReportTime(int nDefaultSec) {
            String strFunction = "boost_power";
            String strKey =  "temp_collect_report_period_time_second";
            int nRet = CloudCfgDataWrapper.getCloudCfgIntValue(strFunction,strKey, nDefaultSec);
            // Only negative values are replaced here, so a cloud 0 is returned as 0.
            // getTempCollectLocalSaveDay and getTempCollectQueryNums also reject 0.
            if (nRet < 0) nRet = nDefaultSec;
            return nRet;
        }
        /**
         * get CPU温度监控时间间隔(常规情况下)
         * */
        public static long getTempCollectWatchTimeMS(long nDefaultMillis) {
            String strFunction = "boost_power";
            String strKey =  "temp_collect_watch_period_time_ms";
            long lRet = CloudCfgDataWrapper.getCloudCfgLongValue(strFunction,strKey, nDefaultMillis);
            // Same rule as the report period: negative values fall back to the default, while 0
            // passes through unchanged.
            if (lRet < 0) lRet = nDefaultMillis;
            return lRet;
        }
        /**
         * get CPU温度采集查询温度个数设置
         * */
        public static int getTempCollectQueryNums(int nDefault) {
            String strFunction = "boost_power";
            String strKey =  "temp_collect_query_data_nums";
            int lRet = CloudCfgDataWrapper.getCloudCfgIntValue(strFunction,strKey, nDefault);
            // Both zero and negative fall back here, so the query count is positive whenever
            // nDefault is.
            if (lRet <= 0) lRet = nDefault;
            return lRet;
        }
        /**
         * get 获取省电第一次检测时机,单位，分钟
         * */
        public static int getCloudScreenOffGapTimeMins(int nDefault) {
            String strFunction = "boost_power";
            String strKey =  "power_screen_off_time_min";
            int lRet = CloudCfgDataWrapper.getCloudCfgIntValue(strFunction,strKey, nDefault);
            // Positive-only rule: a cloud value of 0 or -5 returns nDefault, and 15 returns 15.
            // The screen-on, second screen-off and scene period getters below use the same check.
            if (lRet <= 0) lRet = nDefault;
            return lRet;
        }

        /**
         * get 获取省电开屏时机,单位，分钟
         * */
        public static int getCloudScreenOnGapTimeMins(int nDefault) {
            String strFunction = "boost_power";
            String strKey =  "power_save_screen_on_time_min";
            int lRet = CloudCfgDataWrapper.getCloudCfgIntValue(strFunction,strKey, nDefault);
            if (lRet <= 0) lRet = nDefault;
            return lRet;
        }

        /**
         * 主动开屏省电开关
         */
        public static boolean getCloudScreenOnSwitcher(boolean bDefault) {
            String strFunction = "boost_power";
            String strKey =  "power_save_screen_on_switcher";
            // Unlike the minute getters around it, this boolean switch is returned as is, with the
            // caller's default as fallback.
            boolean bRet = CloudCfgDataWrapper.getCloudCfgBooleanValue(strFunction,strKey, bDefault);
            return bRet;
        }

        public static int getCloudScreenGapTimeMins2(int nDefault) {
            String strFunction = "boost_power";
            String strKey =  "power_screen_off_time_min2";
            int lRet = CloudCfgDataWrapper.getCloudCfgIntValue(strFunction,strKey, nDefault);
            if (lRet <= 0) lRet = nDefault;
            return lRet;
        }

        public static int getSceneGPSPeriodSec(int nDefault) {
            String strFunction = "boost_power";
            String strKey =  "scene_gps_check_period";
            int lRet = CloudCfgDataWrapper.getCloudCfgIntValue(strFunction,strKey, nDefault);
            if (lRet <= 0) lRet = nDefault;
            return lRet;
        }

        public static int getSceneIndoorSamplePeriodSec(int nDefault) {
            String strFunction = "boost_power";
            String strKey =  "scene_indoor_sample_period_sec";
            int lRet = CloudCfgDataWrapper.getCloudCfgIntValue(strFunction,strKey, nDefault);
            if (lRet <= 0) lRet = nDefault;
            return lRet;
        }

        /***
         *  灰度 procgray 方案:处理云端需要添加的procgray
         * */
        public static HashSet<Integer> getProcessGrayAddList() {

            HashSet<Integer> setData = null;

            String strFunction = "boost_power";
            String strKey =  "power_procgray_add";
            String defaultData = null;

            // The default is null, so the wrapper is given no fallback text for this key.
            String str = CloudCfgDataWrapper.getCloudCfgStringValue(strFunction, strKey, defaultData);

            // Returns null when the cloud string is empty or unset, but an empty set when the
            // string holds no valid entries, so callers must handle both outcomes.
            if (!TextUtils.isEmpty(str)) {
                setData = new HashSet<Integer>();

                try {
                    String[] mapArr = str.split(";");
                    // Same fallback as getDataList: a string made only of ';' splits to nothing
                    // and is then treated as one entry, which fails to parse and is skipped.
                    if (null == mapArr || 0 >= mapArr.length) {
                        mapArr = new String[]{str};
                    }

                    for (String strLog : mapArr) {
                        if (!TextUtils.isEmpty(strLog)) {
                            try {
                                // The entry is parsed as a long and then cast to int, which keeps
                                // only the low 32 bits; for example, 3000000000 becomes
                                // -1294967296. Zero is skipped, and each entry that fails to parse
                                // is printed and skipped without stopping the loop.
                                long lCrcValue = Long.parseLong(strLog);
                                if (0 != lCrcValue) {
                                    setData.add((int) lCrcValue);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } catch (Exception exp) {
                    exp.printStackTrace();
                }

            }

            return setData;
        }
    }

    /**
     * Scene-engine lookups under function "boost_power" that return the wrapper's value unchanged,
     * with no range check. The string getters hand back unparsed text, and the caller interprets
     * its format.
     */
    public static class SceneEngineCloud{

        public static int getSceneIndoorSwitcher(int nDefault) {
            String strFunction = "boost_power";
            String strKey =  "scene_indoor_switcher";
            int nRet = CloudCfgDataWrapper.getCloudCfgIntValue(strFunction,strKey, nDefault);
            return nRet;
        }

        public static int getSceneBadChargingSwitcher(int nDefault) {
            String strFunction = "boost_power";
            String strKey =  "scene_badcharging_switcher";
            int nRet = CloudCfgDataWrapper.getCloudCfgIntValue(strFunction,strKey, nDefault);
            return nRet;
        }

        public static int getLongtimeWithoutNetWorkPeriodSec(int nDefault) {
            String strFunction = "boost_power";
            String strKey =  "scene_longtime_without_network_period_sec";
            int nRet = CloudCfgDataWrapper.getCloudCfgIntValue(strFunction,strKey, nDefault);
            return nRet;
        }

        public static String getCPUSleeplessRatio(String defaultStr) {
            String strFunction = "boost_power";
            String strKey =  "scene_cpusleepless_ratio";

            String ret = CloudCfgDataWrapper.getCloudCfgStringValue(strFunction,strKey, defaultStr);

            return ret;
        }

        public static int getCPUSleeplessWatchPeriodSec(int nDefault) {
            String strFunction = "boost_power";
            String strKey =  "scene_cpusleepless_watchperiod_sec";
            int nRet = CloudCfgDataWrapper.getCloudCfgIntValue(strFunction,strKey, nDefault);
            return nRet;
        }

        public static int getBatteryChargingPercent(int nDefault) {
            String strFunction = "boost_power";
            String strKey =  "scene_battery_charging_report";
            int nRet = CloudCfgDataWrapper.getCloudCfgIntValue(strFunction,strKey, nDefault);
            return nRet;
        }

        public static String getUserSleepLightThreshold(String strDefault) {
            String strFunction = "boost_power";
            String strKey =  "scene_user_sleep_light_threshold";
            String ret = CloudCfgDataWrapper.getCloudCfgStringValue(strFunction,strKey, strDefault);
            return ret;
        }

        public static String getCPUTempSpecifiedInfo(String strDefault) {
            String strFunction = "boost_power";
            String strKey =  "cpu_temp_specified_info";
            String ret = CloudCfgDataWrapper.getCloudCfgStringValue(strFunction,strKey, strDefault);
            return ret;
        }
    }


    /**
     * 获取QCamera相关云控
     * */
    public static class QCamera {

        public static boolean isCloudSwitchOn() {
            // The device check runs first, so an unsupported device gets false without the cloud
            // switch being read. On supported devices the switch defaults to on.
            if(!isDeviceSupportQCamera())
            {
                return false;
            }
            boolean bDefault = true;
            String strFunction = "q_camera_setting";
            String strKey = "q_camera_switch";
            boolean bValue = CloudCfgDataWrapper.getCloudCfgBooleanValue(strFunction, strKey, bDefault);
            return bValue;
        }

        /**
         * Returns false only when the model exactly matches an entry of the pipe-separated
         * "q_camera_abnormal_models" list. An unset list, an empty model or any exception yields
         * true.
         */
        public static boolean isModelCloudValid(String model) {
            try {
                final String cloudConfig = CloudCfgDataWrapper.getCloudCfgStringValue("q_camera_setting", "q_camera_abnormal_models", null);
                if(!TextUtils.isEmpty(cloudConfig) && !TextUtils.isEmpty(model))
                {
                    // The pipe is escaped because split takes a regular expression. A bare | would
                    // match the empty string and split the text into single characters.
                    String[] mapArr = cloudConfig.split("\\|");
                    if (mapArr != null && mapArr.length > 0) {
                        for(int i = 0; i < mapArr.length; i++) {
                            String string = mapArr[i];
                            if(!TextUtils.isEmpty(string) && string.equals(model))
                            {
                                return false;
                            }
                        }
                    }
                }
            }catch (Exception e)
            {
            }
            return true;
        }

        /**
         * Checks run in this order: manufacturer list, cloud model list, then the built-in model
         * map. Any hit returns false. An empty manufacturer or model skips its own checks, so a
         * device with both empty is reported as supported.
         */
        public static boolean isDeviceSupportQCamera() {
            String manu = Build.MANUFACTURER; //手机厂商
            String model = Build.MODEL; //手机型号

            if(!TextUtils.isEmpty(manu))
            {
                final ArrayList<String> manuFilter= new ArrayList<String>();
                manuFilter.add("Sony");
                manuFilter.add("Sony Ericsson");

                // ArrayList.contains compares strings exactly and case-sensitively, so a
                // manufacturer string that differs only in case is not filtered.
                if(manuFilter.contains(manu))
                {
                    Logg.e(manu + " isDeviceSupportQCamera manu false");
                    return false;
                }
            }

            if(!TextUtils.isEmpty(model))
            {
                if(!isModelCloudValid(model))
                {
                    return false;
                }

                final HashMap<String, String> modelFilter = new HashMap<String, String>();
                modelFilter.put("C5303", "Sony");
                modelFilter.put("LT26ii","Sony Ericsson");

                // Only the map's keys are consulted. The manufacturer values stored with them play
                // no part in the decision.
                if(modelFilter.containsKey(model))
                {
                    Logg.e(model + " isDeviceSupportQCamera model false");
                    return false;
                }
            }
            return true;
        }
    }

    /**
     * 判断是否是A组
     * */
    public static class ABTest {
        public static boolean isATest() {
            String uuidStr = KInfocCommon.getUUID(MoSecurityApplication.getInstance().getApplicationContext());
            String last_one_str = null;
            int last_one = -1;
            if (!TextUtils.isEmpty(uuidStr)) {
                try {
                    // Only the last character of the UUID is used. A non-digit character makes
                    // parseInt throw, which resets last_one_str to null.
                    last_one_str = uuidStr.substring(uuidStr.length() - 1);
                    last_one = Integer.parseInt(last_one_str);
                } catch (Exception e) {
                    last_one_str = null;
                }
            }
            // One parsed character already bounds last_one to 0..9, so the deciding test is
            // last_one < 5. A UUID ending in '3' gives true; one ending in '7', in a non-digit, or
            // an empty UUID gives false.
            return last_one_str != null && ( 0 <= last_one&&last_one<=9)&&last_one<5;
        }
    }

    /**
     * SDInsight and MainResult read parallel keys under "fb_share_setting". The parameter-URL flag
     * defaults to false for SDInsight and true for MainResult. Link URLs and titles default to an
     * empty string, and both deep-link rates default to 100.
     */
    public static class FacebookShare {
        public static class SDInsight {
            public static boolean isUseFBLinkUrlWithPara() {
                boolean bUse = false;
                String strFunction = "fb_share_setting";
                String strKey = "fb_share_use_para_url_feature2";
                bUse = CloudCfgDataWrapper.getCloudCfgBooleanValue(strFunction, strKey, bUse);
                return bUse;

            }

            public static String getFBSDLinkUrl() {
                String defaultUrl = "";

                String strFunction = "fb_share_setting";
                String strKey = "fb_share_sd_link_url";
                String newShareUrl = CloudCfgDataWrapper.getCloudCfgStringValue(strFunction, strKey, defaultUrl);
                return newShareUrl;
            }

            public static String getFBSDShareTitle() {
                String defaultTitle = "";

                String strFunction = "fb_share_setting";
                String strKey = "fb_share_sd_title";
                String newShareTitle = CloudCfgDataWrapper.getCloudCfgStringValue(strFunction, strKey, defaultTitle);
                return newShareTitle;
            }
            public static boolean isOpenFBSDDeepLink() {
                int iDefault = 100;
                String strFunction = "fb_share_setting";
                String strKey = "fb_share_sd_deeplink_rate";
                int iRate = CloudCfgDataWrapper.getCloudCfgIntValue(strFunction, strKey, iDefault);
                // With no cloud value the rate is 100, so every device whose UUID ends in a digit
                // gets the SD deep link. A rate of 0 turns it off for all devices.
                return CommonConfig.matchRate(iRate);
            }
        }

        public static class MainResult {
            public static boolean isUseFBLinkUrlWithPara() {
                boolean bUse = true;
                String strFunction = "fb_share_setting";
                String strKey = "fb_share_use_para_url_feature1";
                bUse = CloudCfgDataWrapper.getCloudCfgBooleanValue(strFunction, strKey, bUse);
                return bUse;

            }

            public static String getFBMainLinkUrl() {
                String defaultUrl = "";

                String strFunction = "fb_share_setting";
                String strKey = "fb_share_main_link_url";
                String newShareUrl = CloudCfgDataWrapper.getCloudCfgStringValue(strFunction, strKey, defaultUrl);
                return newShareUrl;
            }

            public static String getFBMainShareTitle() {
                String defaultTitle = "";

                String strFunction = "fb_share_setting";
                String strKey = "fb_share_main_title";
                String newShareTitle = CloudCfgDataWrapper.getCloudCfgStringValue(strFunction, strKey, defaultTitle);
                return newShareTitle;
            }

            public static boolean isOpenFBMainDeepLink() {
                int iDefault = 100;
                String strFunction = "fb_share_setting";
                String strKey = "fb_share_main_deeplink_rate";
                int iRate = CloudCfgDataWrapper.getCloudCfgIntValue(strFunction, strKey, iDefault);
                // Same rollout rule as the SD deep link, but read from the separate main-result
                // key.
                return CommonConfig.matchRate(iRate);
            }
        }
    }

    public static class AppUsage {
        private static boolean isCloudSwitchOn() {
            boolean bDefault = true;
            String strFunction = "app_m_setting";
            String strKey = "app_monitor_switch";
            boolean bValue = CloudCfgDataWrapper.getCloudCfgBooleanValue(strFunction, strKey, bDefault);
            return bValue;
        }

        private static boolean isRangeOn() {
            // 大范围一定百分比随机
            int iDefault = 100;
            String strFunction = "app_m_setting";
            String strKey = "app_monitor_rate";
            int iValue = CloudCfgDataWrapper.getCloudCfgIntValue(strFunction, strKey, iDefault);
            return CommonConfig.matchRate(iValue);
        }

        /**
         * Both conditions must hold. && short-circuits, so the rollout rate is not read when the
         * monitor switch is off.
         */
        public static boolean isCloudValid() {
            return (isCloudSwitchOn() && isRangeOn());
        }
    }

    public static class SDrank {

        public static String getManuMapStr(){
            String strFunction = "sd_rank";
            String strKey =  "sd_rank_man_map";
            String defaultData = null;
            // The map string is returned raw, and null when the wrapper yields nothing, since the
            // default is null. No parsing happens here.
            String strData = CloudCfgDataWrapper.getCloudCfgStringValue(strFunction, strKey, defaultData);
            return strData;
        }

        /**
         * Parse cloud SD manufacturers information string. look as _mfc_code_xxxx:_mfc_android_name_xxx
         */
        public static String getManuBrandFromIndex(String sourceStr, int index){
            String mfcStr = null;
            try {

                String str = sourceStr;
                if(TextUtils.isEmpty(str)){
                    return null;
                }

                // Entries are separated by '|', escaped because split takes a regular expression.
                String[] mapArr = str.split("\\|"); //parse string.
                if (mapArr == null || mapArr.length == 0) {
                    return null;
                }

                for (int i = 0; i < mapArr.length; i++) {
                    String string = mapArr[i];
                    if (TextUtils.isEmpty(string)){
                        continue;
                    }

                    String[] itemMap = string.split(":");
                    // Entries that do not split into exactly two parts on ':' are skipped, so an
                    // entry whose name contains a second colon is ignored.
                    if(itemMap == null || itemMap.length != 2){
                        continue;
                    }
                    String left = itemMap[0];
                    String right = itemMap[1];
                    // replace removes every "0x", not only a leading one, and the rest is parsed
                    // as hexadecimal. For example, "0x1b:AAA" matches index 27 and returns "AAA".
                    // An uppercase "0X" is not removed and fails to parse.
                    left = left.replace("0x", "");
                    try {
                        int iFactoryNumber = Integer.valueOf(left, 16);
                        // The first matching entry with a non-empty name wins. A match whose name
                        // is empty keeps the search going over later entries.
                        if(iFactoryNumber == index){
                            if(!TextUtils.isEmpty(right)){
                                mfcStr = right;
                                break;
                            }
                        }
                    } catch (NumberFormatException nfe) {
                        // A code that is not valid hexadecimal is logged and skipped rather than
                        // ending the whole parse.
                        CMLogWrapper.boostFuncLog("Parse cloud SD rank faild inner :" + nfe );
                        continue;
                    }
                }

                return mfcStr;

            } catch (Exception e) {
                // The outer catch returns mfcStr, which is still null unless a match was recorded
                // before the failure.
                CMLogWrapper.boostFuncLog("Parse cloud SD rank faild :" + e );
                return mfcStr;
            }
        }
    }

    public static class AbnormalIO {
        /**
         * 获取异常IO应用的每天通知间隔
         * */
        public static int getIONotifyHourInterval() {
            int iDefault = 24;
            String strFunction = "io_setting";
            String strKey = "abnormal_io_notify_hour_interval";
            // The raw value is returned with a default of 24 and no range check, so 0 or a
            // negative value reaches the caller.
            int iRate = CloudCfgDataWrapper.getCloudCfgIntValue(strFunction, strKey, iDefault);
            return iRate;
        }
    }
    /**
     * 大部分业务通用的程序判断逻辑
     * */
    public static class CommonConfig{
        // 按UUID最后一位数字分组，判断是否命中百分比
        public static boolean matchRate(int iRate) {
            boolean bRet = false;

            // Rates outside 1..100 return false for every device, so 0 works as a hard off switch
            // and values above 100 also disable the feature.
            if (iRate <= 0 || iRate > 100) {
                return false;
            }

            String uuidStr = KInfocCommon.getUUID(MoSecurityApplication.getInstance().getApplicationContext());
            String last_one_str = null;
            int last_one = -1;
            // A UUID that is empty or ends in a non-decimal character leaves last_one_str null, so
            // that device is excluded at every rate, even 100.
            if (!TextUtils.isEmpty(uuidStr)) {
                try {
                    last_one_str = uuidStr.substring(uuidStr.length() - 1);
                    last_one = Integer.parseInt(last_one_str);
                } catch (Exception e) {
                    last_one_str = null;
                }
            }

            // A device with last digit d passes when d*100 <= iRate*9, which maps the ten digits
            // onto 0..900. A rate of 100 admits digits 0-9, 50 gives 450 and admits 0-4, and 30
            // gives 270 and admits 0-2. Any rate from 1 to 11 (11 gives 99) admits only digit 0.
            if (last_one_str != null && (0 <= last_one && last_one < 10)) {
                if ((last_one) * 100 >= 0) {
                    bRet = ((last_one) * 100 <= iRate * 9);
                }
            }

            return bRet;
        }
    }
}
