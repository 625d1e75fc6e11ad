/*
 * Two abstract classes that a caller implements for PowerWrapperScan. IPowerScanCfg supplies the
 * scan's switches, helper objects, library and cloud query settings, plus clean protection and
 * scan time bookkeeping. IPowerWrapperDependency answers cloud config lookups by section and key,
 * falling back to the given default.
 */
package com.cmcm.powerwrapper;

import com.alterel.boost.powerengine.deps.IDetectAppOpenClient;
import com.alterel.boost.powerengine.deps.IReportData;
import com.alterel.boost.powerengine.deps.IWhiteListsWrapper;
import com.alterel.boost.powerengine.deps.IWhiteListsWrapperChecker;

import java.util.List;

/**
 * What a PowerWrapperScan is told by its caller: the scan's configuration and the app's
 * bookkeeping (IPowerScanCfg), and the app's cloud settings (IPowerWrapperDependency).
 */
public interface IPowerWrapper {

    abstract class IPowerScanCfg {
        public abstract boolean isUseDataManager();

        public abstract boolean isGetAppName();

        public abstract boolean isGetMemoryBeforePreFinish();

        public abstract boolean isIgnoreLastCleanTime();

        public abstract boolean isCheckLastApp();

        /**
         * PowerWrapperScan also uses this value as the key of its setting in
         * BoostScanSetting.mSettings.
         */
        public abstract int getScanTaskType();

        public abstract int getCloudQueryType();

        public abstract IWhiteListsWrapperChecker getWhiteListsWrapperChecker();

        public abstract boolean isSupportCtrlRule();

        public abstract boolean isUseDefaultBlackBoxCtrlRule();

        public abstract boolean isSupportBlackBox();

        public abstract IWhiteListsWrapper getWhiteListsWrapper();

        public abstract IDetectAppOpenClient getDetectAppOpenClient();

        public abstract IReportData getReportData();

        public abstract boolean isCleanProtect(int taskType);

        public abstract List<String> getCleanProtectPkgList(int taskType);

        public abstract boolean isScanDataVaild(int taskType);

        public abstract void updateLastScanTime(int taskType);

        public abstract long getAvailableMemoryByte();

        public abstract List<String> getCurrentScenes();

        public abstract int getVersionCode();

        public abstract String getCacheSaveUriString();

        public abstract String getLocalLibName();

        public abstract String getLocalLibPath();

        /**
         * Copied as is into the scan setting's channelId; the key below goes into channelKey.
         */
        public abstract short getCloudQueryChannelId();

        public abstract String getCloudQueryChannelKey();
    }

    abstract class IPowerWrapperDependency {
        /**
         * PowerWrapperScan reads section "boost_power" here, passing defaults 2 and 1 for the
         * clean strategies.
         */
        public abstract int getCloudCfgIntValue(String strSection, String strKey, int nDefault);

        /**
         * Read for power_cloud_cache_died_time_s in seconds; any negative value, such as the
         * default -1, selects 604800 s.
         */
        public abstract long getCloudCfgLongValue(String strSection, String strKey, long lDefault);

        public abstract String getCloudCfgStringValue(String strSection, String strKey, String strDefault);

        public abstract boolean getCloudCfgBooleanValue(String strSection, String strKey, boolean bDefault);
    }
}
