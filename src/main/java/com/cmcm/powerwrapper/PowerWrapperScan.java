/*
 * Builds one ProcessScanSetting from the caller's IPowerScanCfg and adds helper implementations,
 * plus clean strategy and cache life values from the "boost_power" cloud section. It then wraps
 * the setting in a BoostScanSetting keyed by task type and starts a new BoostScanEngine. A null
 * IPowerWrapperDependency makes every cloud value take its default. Each scan() call builds a
 * fresh setting and engine.
 */
package com.cmcm.powerwrapper;

import android.content.Context;

import com.alterel.boost.powerengine.deps.DataConversionUtil;
import com.alterel.boost.powerengine.deps.LauncherProcFilterDepsImpl;
import com.alterel.boost.powerengine.deps.ProcessHelperDepsImpl;
import com.alterel.boost.powerengine.process.ProcessScanSetting;
import com.alterel.boost.powerengine.scan.BoostScanEngine;
import com.alterel.boost.powerengine.scan.BoostScanSetting;
import com.alterel.boost.powerengine.scan.BoostScanTask;

/**
 * A power engine process scan set up from an IPowerScanCfg, with the clean strategies and the
 * cloud cache life read through the IPowerWrapperDependency. With bSync, scan returns only once
 * the scan is done.
 */
public class PowerWrapperScan {
    private static final String SECTION = "boost_power";

    private final Context mContext;
    private final IPowerWrapper.IPowerScanCfg mCfg;
    private final IPowerWrapper.IPowerWrapperDependency mDependency;
    private final boolean mbSync;

    public PowerWrapperScan(Context context, IPowerWrapper.IPowerScanCfg cfg,
            IPowerWrapper.IPowerWrapperDependency dependency, boolean bSync) {
        mContext = context;
        mCfg = cfg;
        mDependency = dependency;
        mbSync = bSync;
    }

    /**
     * @param cloudCallback gets the cloud step's reports; may be null
     */
    public void scan(BoostScanEngine.IScanEngineCallback callback, BoostScanTask.IScanTaskCallback cloudCallback) {
        ProcessScanSetting setting = new ProcessScanSetting();
        setting.taskType = mCfg.getScanTaskType();
        setting.isUseDataManager = mCfg.isUseDataManager();
        setting.mbGetAppName = mCfg.isGetAppName();
        setting.mbGetMemoryBeforePreFinish = mCfg.isGetMemoryBeforePreFinish();
        setting.mbIgnoreLastCleanTime = mCfg.isIgnoreLastCleanTime();
        setting.checkLastApp = mCfg.isCheckLastApp();
        setting.mnCloudQueryType = mCfg.getCloudQueryType();
        setting.mbSupportCtrlRule = mCfg.isSupportCtrlRule();
        setting.checker = mCfg.getWhiteListsWrapperChecker();
        setting.wrapper = mCfg.getWhiteListsWrapper();
        setting.detectAppOpenClient = mCfg.getDetectAppOpenClient();
        setting.reportData = mCfg.getReportData();
        // The process helper and launcher filter are fixed implementations, not taken from the
        // config.
        setting.processHelper = new ProcessHelperDepsImpl();
        setting.launcherProcFilter = new LauncherProcFilterDepsImpl(mContext);
        setting.versionCode = mCfg.getVersionCode();
        setting.uriString = mCfg.getCacheSaveUriString();
        setting.localLibName = mCfg.getLocalLibName();
        setting.localLibPath = mCfg.getLocalLibPath();
        setting.channelId = mCfg.getCloudQueryChannelId();
        setting.channelKey = mCfg.getCloudQueryChannelKey();
        // Cloud app filters come from DataConversionUtil rather than from the config.
        setting.mlistCloudAppFilter = DataConversionUtil.getCloudAppFilters();
        // Defaults are 2 for user apps and 1 for preinstalled ones.
        setting.userAppDefaultCleanStrategy = strategy("power_local_clean_strategy", 2);
        setting.preinstAppDefaultCleanStratety = strategy("power_preinst_clean_stratety", 1);
        long diedS = mDependency == null ? -1L
                : mDependency.getCloudCfgLongValue(SECTION, "power_cloud_cache_died_time_s", -1L);
        // Seconds to milliseconds: a negative value means 604800 s, giving 604800000 ms; 3600
        // gives 3600000 ms, and 0 stays 0.
        setting.mlCloudCacheDiedTimeMS = (diedS < 0 ? 604800L : diedS) * 1000L;
        setting.miCloudScanCallBack = cloudCallback;

        BoostScanSetting scanSetting = new BoostScanSetting();
        // The task type and the map key are the same value, so the setting is filed under the task
        // the scan runs.
        scanSetting.taskType = setting.taskType;
        scanSetting.mSettings.put(setting.taskType, setting);
        BoostScanEngine engine = new BoostScanEngine(mContext, scanSetting);
        engine.scan(callback);
        if (mbSync) {
            // Without bSync, scan returns without waiting here.
            engine.waitComplete();
        }
    }

    /** 1 (kill) or 2 (force stop); anything else gives the default. */
    private int strategy(String key, int def) {
        // A cloud value of 3 for user apps gives 2, a cloud value of 1 gives 1, and a null
        // dependency gives the default.
        int value = mDependency == null ? def : mDependency.getCloudCfgIntValue(SECTION, key, def);
        return (value == 1 || value == 2) ? value : def;
    }
}
