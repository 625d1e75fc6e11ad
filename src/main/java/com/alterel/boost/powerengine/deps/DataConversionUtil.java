/*
 * Converts power-engine process models into the app's own ProcessModel and builds a power-engine
 * ProcessScanSetting from a boost-engine setting plus cloud values read through
 * BoostCloudConfig.BoostPowerCloud. A caller builds the setting with toPowerEngineScanSetting. It
 * then passes pre-scan lists to updatePreScanResult, full local scan lists to updateScanResult and
 * single cloud results to updateCloudScanData, all keyed by package name in a map the caller owns.
 * Each config getter falls back to a fixed default when the stored value is out of range. The one
 * piece of static mutable state is the flag that logs the engine version once.
 */
package com.alterel.boost.powerengine.deps;

import android.content.ComponentName;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.alterel.boost.powerengine.BoostEngine;
import com.alterel.boost.powerengine.process.ProcessScanSetting;
import com.alterel.boost.powerengine.process.clond.ProcCloudDefine;
import com.alterel.boost.powerengine.process.clond.ProcCloudDefine.CLOUD_APP_FILTER;
import com.alterel.common.Commons;
import com.alterel.func.cache.LabelNameUtil;
import com.alterel.func.process.ProcessModel;
import com.alterel.provider.DatebaseProvider;
import com.alterel.ui.process.BoostCloudConfig;
import com.cmcm.rtstub.RTApiClient;
import com.ixvatra.security.Env;
import com.ixvatra.security.MoSecurityApplication;
import com.ixvatra.security.util.NetworkUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class DataConversionUtil {

    /**
     * Copied into ProcCloudDefine.DEBUG by initDebug, so the cloud logging checks below follow
     * this constant.
     */
    public static final boolean DEBUG = false;
    /**
     * Upper bound for any cloud timeout read from config; getCloudTimeOut replaces larger values
     * with its default.
     */
    public static final int MAX_TIME_OUT_MS = 90000;
    public static final int DEF_READDAT_TIME_OUT_MS = 10000;
    public static final int DEF_CONNECT_TIME_OUT_MS = 10000;
    
    /**
     * App-type codes compared against strings from cloud config in getCloudAppFilters
     * (case-insensitive) and in the no-running scan setup of toPowerEngineScanSetting
     * (case-sensitive).
     */
    public static final String APP_TYPE_SYS = "s";
    public static final String APP_TYPE_SYSCORE = "sc";
    public static final String APP_TYPE_SYSUPDATE = "su";
    public static final String APP_TYPE_HIDE = "h";
    
    public static final String APP_TYPE_DEFAULT = "default";
    
    public static final String APP_TYPE_USER = "u";
    public static final String APP_TYPE_SYSNOUPDATE = "snu";
    public static final String APP_TYPE_STOPPED = "stp";
    
    /**
     * Accepted values of the dynamic white-list config; isUseDynamicWhite maps any other value to
     * USE_DYNAMIC_WHITE.
     */
    public static final int USE_DYNAMIC_WHITE = 0;
    public static final int USE_DYNAMIC_WHITE_NET = 1;
    public static final int USE_DYNAMIC_WHITE_NOT = 2;//都不查询动态白名单
    
    /**
     * Set on the first toPowerEngineScanSetting call so the engine version goes to the log only
     * once per process.
     */
    private static boolean gs_bLogEngineVersion = false;
    
    public static final void initDebug() {
        ProcCloudDefine.DEBUG = DEBUG;
    }
    
    /**
     * Merges a full local scan into the map: an unknown package gets a fresh model filled by
     * updateProcessModel, while a known one has only its memory refreshed, plus its title when
     * bGetAppName is set. Entries with a null model or empty package name are skipped, and nothing
     * is removed from the map.
     */
    public static void updateScanResult(HashMap<String, ProcessModel> mapLocalScanProcessModels, 
            List<com.alterel.boost.powerengine.process.ProcessModel> listResult, boolean bGetAppName, int nFrom) {
        if (mapLocalScanProcessModels == null || listResult == null) {
            return;
        }
        
        for (com.alterel.boost.powerengine.process.ProcessModel powerModel : listResult) {
            if (powerModel == null || TextUtils.isEmpty(powerModel.getPkgName())) {
                continue;
            }
            
            ProcessModel procModel = mapLocalScanProcessModels.get(powerModel.getPkgName());
            if (procModel == null) {
                procModel = new ProcessModel();
                mapLocalScanProcessModels.put(powerModel.getPkgName(), procModel);
                updateProcessModel(procModel, powerModel, nFrom);
            }
            procModel.setMemory(powerModel.getMemory());
            if (bGetAppName) {
                String strAppName = powerModel.getTitle();
                // When the engine gave no title, the label is looked up by package name and
                // written back into the power model too, so later readers of that model see the
                // same name.
                if (TextUtils.isEmpty(strAppName)) {
                    strAppName = LabelNameUtil.getInstance().getLabelNameOut(powerModel.getPkgName(), null);
                    powerModel.setTitle(strAppName);
                }
                procModel.setTitle(strAppName);
            }
            
            if (ProcCloudDefine.DEBUG) {
                Log.d("cm_power_cloud", "local_scan_finish, pkg:" + powerModel.getPkgName() +
                        ", title:" + (procModel.getTitle() == null ? "" : procModel.getTitle()) +
                        ", check:" + procModel.getCheckReason() + ", keep:" + procModel.getKeepReason() + 
                        ", from:" + procModel.getFrom());
            }
        }
    }
    
    /**
     * Makes the map mirror a pre-scan list: each listed package is created if absent and fully
     * overwritten by updateProcessModel, and packages not in the list are dropped. Example: the
     * map holds a, b, c and the list has a, d; afterwards the map holds a and d.
     */
    public static void updatePreScanResult(HashMap<String, ProcessModel> mapLocalScanProcessModels, 
            List<com.alterel.boost.powerengine.process.ProcessModel> listResult, int nFrom) {
        if (mapLocalScanProcessModels == null || listResult == null) {
            return;
        }
        HashSet<String> setPkgNames = new HashSet<String>();
        for (com.alterel.boost.powerengine.process.ProcessModel powerModel : listResult) {
            if (powerModel == null || TextUtils.isEmpty(powerModel.getPkgName())) {
                continue;
            }
            setPkgNames.add(powerModel.getPkgName());
            
            ProcessModel procModel = mapLocalScanProcessModels.get(powerModel.getPkgName());
            if (procModel == null) {
                procModel = new ProcessModel();
                mapLocalScanProcessModels.put(powerModel.getPkgName(), procModel);
            }
            updateProcessModel(procModel, powerModel, nFrom);
        }
        // Every name in the set was just put into the map, so equal sizes mean the key sets match
        // and there is nothing to remove.
        if (setPkgNames.size() == mapLocalScanProcessModels.size()) {
            return; 
        }
        // Keys are collected first and removed afterwards because removing from a HashMap while
        // iterating its entry set would break the iteration.
        List<String> listRemovePkgs = new ArrayList<String>();
        for (Map.Entry<String, ProcessModel> entry : mapLocalScanProcessModels.entrySet()) {
            if (entry == null) {
                continue;
            }
            String strPkg = entry.getKey();
            // Entries with an empty key are never queued for removal, so they survive even though
            // the list cannot name them.
            if (TextUtils.isEmpty(strPkg)) {
                continue;
            }
            if (!setPkgNames.contains(strPkg)) {
                listRemovePkgs.add(strPkg);
            }
        }
        for (String strPkg : listRemovePkgs) {
            mapLocalScanProcessModels.remove(strPkg);
        }
    }
    
    /**
     * Copies every field of the power-engine model into retModel and stamps it with nFrom. It
     * returns false only when either argument is null, and true in all other cases. List-valued
     * fields (service components, bound package names, pids, process states) go through add
     * methods rather than being replaced.
     */
    public static boolean updateProcessModel(ProcessModel retModel, 
            com.alterel.boost.powerengine.process.ProcessModel model, int nFrom) {
        boolean bUpdated = false;
        if (retModel == null || model == null) {
            return bUpdated;
        }
        
        bUpdated = true;
        retModel.setFrom(nFrom);
        
        retModel.setResult(model.getResult(), model.getResultFrom());
        retModel.setPkgStatus(model.getPkgStatus());
        com.alterel.boost.powerengine.process.ProcessModel.KILL_LEVEL killLevel = model.getKillLevel();
        // The two KILL_LEVEL enums are mapped value by value; a kill level outside the three
        // handled cases, or a null one, leaves retModel with a null level.
        ProcessModel.KILL_LEVEL retKillLevel = null;
        if (killLevel == com.alterel.boost.powerengine.process.ProcessModel.KILL_LEVEL.UNABLE) {
            retKillLevel = ProcessModel.KILL_LEVEL.UNABLE;
        } else if (killLevel == com.alterel.boost.powerengine.process.ProcessModel.KILL_LEVEL.WITH_ROOT) {
            retKillLevel = ProcessModel.KILL_LEVEL.WITH_ROOT;
        } else if (killLevel == com.alterel.boost.powerengine.process.ProcessModel.KILL_LEVEL.WITHOUT_ROOT) {
            retKillLevel = ProcessModel.KILL_LEVEL.WITHOUT_ROOT;
        }
        retModel.setKillLevel(retKillLevel);
        retModel.setServicesCount(model.getServicesCount());
        retModel.setRecentestlastActivityTime(model.getRecentestlastActivityTime());
        
        retModel.setUid(model.getUid());
        retModel.setChecked(model.isChecked());
        retModel.setIgnoreMark(model.getIgnoreMark());
        retModel.setId(model.getId());
        retModel.setPkgName(model.getPkgName());
        retModel.setTitle(model.getTitle());
        retModel.setMemory(model.getMemory());
        retModel.setAccountStatus(model.getAccoutStatus());
        retModel.setAppFlags(model.getAppFlags());
        retModel.setCertMd5(model.getCertMd5());
        retModel.setVersionCode(model.getVersionCode());
        
        retModel.setCleanStrategy(model.getCleanStrategy());
        retModel.setCleanStrategySource(model.getCleanStrategySource());
        int nUserCheck = model.getUserCheck();
        // Only a positive user-check value is applied: 1 means checked and any other positive
        // value unchecked. Zero or a negative value leaves retModel's previous user-check state
        // untouched.
        if (nUserCheck > 0) {
            retModel.setUserCheck(nUserCheck == 1 ? true : false);
        }
        retModel.setCloudCheckReason(model.getCloudCheckReason());
        retModel.setCheckReason(model.getCheckReason());
        retModel.setKeepReason(model.getKeepReason());
        
        retModel.setDependUid(model.getDependUid());
        
        retModel.setAppLastUpdateTime(model.getAppLastUpdateTimeMS());
        retModel.mbSystemSignaturesApp = model.mbSystemSignaturesApp;
        retModel.type = model.type;
        retModel.mIsHide = model.mIsHide;
        retModel.mHasMemory = model.mHasMemory;
        
        ArrayList<ComponentName> listServComps = model.getServComponentList();
        if (listServComps != null) {
            for (ComponentName cp : listServComps) {
                retModel.addServComponent(cp);
            }
        }
        List<String> listBindServPkgNames = model.getBindServPkgNames();
        if (listBindServPkgNames != null) {
            for (String str : listBindServPkgNames) {
                retModel.addBindServPkgName(str);
            }
        }
        retModel.addOOM(model.getOOMADJ());
        ArrayList<Integer> listPids = model.getPidList();
        if (listPids != null) {
            for (Integer objInt : listPids) {
                if (objInt != null) {
                    retModel.addPid(objInt);
                }
            }
        }
        ArrayList<Integer> listProcStates = model.getProcStates();
        if (listProcStates != null) {
            for (Integer objInt : listProcStates) {
                if (objInt != null) {
                    retModel.addProcState(objInt);
                }
            }
        }
        // The importance reason is read once and reused both for the stored reason and for looking
        // up its display name.
        int nImportanceReason = model.getImportanceReason();
        retModel.setImportanceValue(model.getImportanceValue());
        retModel.setImportaceReason(nImportanceReason);
        retModel.updateExistForcegroundServiceFlag(model.isExistForcegroundService());
        retModel.setImportanceReasonName(model.getImportanceReasonName(nImportanceReason));
        return bUpdated;
    }
    
    /**
     * Wraps updateProcessModel in a fresh model; for a non-null input the update always succeeds,
     * so null is returned only when model is null.
     */
    public static ProcessModel toBoostEngineProcessModel(com.alterel.boost.powerengine.process.ProcessModel model, int nFrom) {
        if (model == null) {
            return null;
        }
        
        ProcessModel retModel = new ProcessModel();
        if (!updateProcessModel(retModel, model, nFrom)) {
            retModel = null;
        }
        return retModel;
    }
    
    /**
     * Builds the power-engine scan setting: plain flags are copied from the caller's setting, and
     * timeouts, clean strategies, cache lifetimes, app filters and no-running scan options come
     * from cloud config. The dependency objects the engine calls back into are attached near the
     * end. Returns null when setting is null.
     */
    public static ProcessScanSetting toPowerEngineScanSetting(com.alterel.boost.boostengine.process.ProcessScanSetting setting, int nFrom, 
            ScanReportRecord reportRecord) {
        if (setting == null) {
            return null;
        }
        
        // Must run before the DEBUG checks below so ProcCloudDefine.DEBUG reflects this class's
        // constant.
        initDebug();
        if (ProcCloudDefine.DEBUG) {
            Log.d("cm_power_cloud", "cmboostengine_version:" + BoostEngine.getVersionCode());
        }
        if (!gs_bLogEngineVersion) {
            gs_bLogEngineVersion = true;
            Log.d("boost", "ver:" + BoostEngine.getVersionCode());
        }
        
        ProcessScanSetting retSetting = new ProcessScanSetting();
        retSetting.isUseDataManager = false;
        retSetting.taskType = setting.taskType;
        retSetting.scanType = setting.scanType;
        retSetting.quickCount = setting.quickCount;
        retSetting.checkLastApp = setting.checkLastApp;
        retSetting.getMemory = setting.getMemory;
        retSetting.checkUidDependency = setting.checkUidDependency;
        retSetting.mbIgnoreLastCleanTime = setting.mbIgnoreLastCleanTime;
        retSetting.mbCheckDynamicWhite = setting.mbCheckDynamicWhite;
        retSetting.mbGetMemoryBeforePreFinish = setting.mbGetMemoryBeforePreFinish;
        retSetting.mnCloudQueryType = setting.mnCloudQueryType;
        Context ctx = MoSecurityApplication.getInstance().getApplicationContext();
        
        // App names are fetched here only when the caller asked for them and also asked for them
        // before the pre-scan finishes.
        if (setting.mbGetAppName && setting.mbGetAppNameBeforePreFinish) {
            retSetting.mbGetAppName = true;
        } else {
            retSetting.mbGetAppName = false;
        }
        
        retSetting.mbRetryIfTimeOut = nFrom == 3 ? false : true;
        // 48 is the fallback handed to the config when no recent-use check time is stored.
        retSetting.recentUseCheckTime = BoostCloudConfig.BoostPowerCloud.getRecentUseCheckTime(48);
        
        retSetting.userAppDefaultCleanStrategy = getLocalCleanStrategy(false);
        retSetting.preinstAppDefaultCleanStratety = getLocalCleanStrategy(true);
        
        retSetting.accountScan = null;
        retSetting.mnCloudScanDataCollectionType = getCloudScanDataCollectionType();
        updateCloudQueryChannel(retSetting);
        
        retSetting.mnConnectTimeOutMS = getCloudTimeOut(nFrom, true, DEF_CONNECT_TIME_OUT_MS);
        retSetting.mnReadDatTimeOutMS = getCloudTimeOut(nFrom, false, DEF_READDAT_TIME_OUT_MS);
        
        retSetting.mlCloudCacheTimeOutMS = getCloudCacheTimeOutMS();
        retSetting.mlCloudCacheDiedTimeMS = getCloudCacheDiedTimeMS();
        // Replaces the value copied from the caller's setting above, so the dynamic white-list
        // choice always comes from cloud config.
        retSetting.mbCheckDynamicWhite = isUseDynamicWhite();
        
        retSetting.mlistCloudAppFilter = getCloudAppFilters();
        
        retSetting.mbScanNoRunningUsrInstPkg = false;
        retSetting.mbScanNoRunningPreInstPkg = false;
        retSetting.mbScanStoppedPkg = false;
        
        retSetting.mbDefaultCheckNoRunningUsrApp = BoostCloudConfig.BoostPowerCloud.isCheckNoRunningUsrApp(false);
        retSetting.mbDefaultCheckNoRunningSysApp = BoostCloudConfig.BoostPowerCloud.isCheckNoRunningPreInstApp(false);
        // When config says to scan non-running apps only online (the default) and no network is
        // available, the no-running scan options below stay off.
        boolean bScanNoRunning = true;
        if (BoostCloudConfig.BoostPowerCloud.isScanNoRunningOnlyNetwork(true)) {
            if (!NetworkUtil.IsNetworkAvailable(MoSecurityApplication.getInstance().getApplicationContext())) {
                bScanNoRunning = false;
            }
        }
        
        // The pre-installed filter starts with both system-app filters, and each pre-installed
        // type listed in config removes its filter and turns on pre-installed scanning. Example:
        // types ["u", "su"] set user and pre-installed scanning and leave only
        // FILTER_SYSNOUPDATE_APP in the filter list. Unknown strings are ignored.
        if (bScanNoRunning && nFrom == 3/*power main page*/) {
            String[] listData = BoostCloudConfig.BoostPowerCloud.getPowerMainPageScanNoRunningAppTypes();
            if (listData != null && listData.length > 0) {
                retSetting.mlistScanNoRunningPreInstFilter = new ArrayList<CLOUD_APP_FILTER>();
                retSetting.mlistScanNoRunningPreInstFilter.add(CLOUD_APP_FILTER.FILTER_SYSNOUPDATE_APP);
                retSetting.mlistScanNoRunningPreInstFilter.add(CLOUD_APP_FILTER.FILTER_SYSUPDATE_APP);
                for (String str : listData) {
                    if (!TextUtils.isEmpty(str)) {
                        if (str.equals(APP_TYPE_USER)) {
                            retSetting.mbScanNoRunningUsrInstPkg = true;
                        } else if (str.equals(APP_TYPE_SYSNOUPDATE)) {
                            retSetting.mbScanNoRunningPreInstPkg = true;
                            retSetting.mlistScanNoRunningPreInstFilter.remove(CLOUD_APP_FILTER.FILTER_SYSNOUPDATE_APP);
                        } else if (str.equals(APP_TYPE_SYSUPDATE)) {
                            retSetting.mbScanNoRunningPreInstPkg = true;
                            retSetting.mlistScanNoRunningPreInstFilter.remove(CLOUD_APP_FILTER.FILTER_SYSUPDATE_APP);
                        } else if (str.equals(APP_TYPE_STOPPED)) {
                            retSetting.mbScanStoppedPkg = true;
                        }
                    }
                }
            }
        }
        
        retSetting.checker = new WhiteListsWrapperCheckerDepsImpl();
        // The wrapper gets true only when the caller's task type is 16.
        retSetting.wrapper = new WhiteListsWrapperDepsImpl(setting.taskType == 16 ? true : false);
        
        retSetting.detectAppOpenClient = new DetectAppOpenClientDepsImpl();
        
        retSetting.launcherProcFilter = new LauncherProcFilterDepsImpl(ctx);
        retSetting.processHelper = new ProcessHelperDepsImpl();
        retSetting.reportData = new ReportDataDepsImpl(reportRecord, setting.mnCloudQueryType);
        retSetting.mRTApiClient = RTApiClient.getInst();
        
        retSetting.uuid = Commons.GetAndroidID();
        retSetting.versionCode = Env.getVersionCode(ctx);
        retSetting.uriString = DatebaseProvider.POWER_CLOUD_CACHE_CONTENT_URL;
        
        retSetting.localLibName = "clearprocess.filter";
        retSetting.localLibPath = null;
        
        retSetting.mbSupportCtrlRule = false;
        
        return retSetting;
    }
    
    /**
     * Applies a cloud result for one package to its existing map entry, copying only the hide
     * flag, checked state, keep and check reasons, and clean strategy with its source. Returns
     * null when the package is not already in the map, so cloud results never add entries.
     */
    public static ProcessModel updateCloudScanData(HashMap<String, ProcessModel> mapLocalScanProcessModels, 
            com.alterel.boost.powerengine.process.ProcessModel powerModel) {
        if (mapLocalScanProcessModels == null || powerModel == null || TextUtils.isEmpty(powerModel.getPkgName())) {
            return null;
        }
        
        ProcessModel retModel = mapLocalScanProcessModels.get(powerModel.getPkgName());
        if (retModel == null) {
            return null;
        }
        
        retModel.mIsHide = powerModel.mIsHide;
        retModel.setChecked(powerModel.isChecked());
        retModel.setKeepReason(powerModel.getKeepReason());
        retModel.setCleanStrategy(powerModel.getCleanStrategy());
        retModel.setCleanStrategySource(powerModel.getCleanStrategySource());
        retModel.setCheckReason(powerModel.getCheckReason());
        retModel.setCloudCheckReason(powerModel.getCloudCheckReason());
        
        return retModel;
    }
    
    /**
     * Valid range is 0 to 7 and 6 is the default; for example a stored 9 or -1 becomes 6.
     */
    public static int getCloudScanDataCollectionType() {
        int nRet = BoostCloudConfig.BoostPowerCloud.getCloudScanDataCollectionType(6);
        if (nRet < 0 || nRet > 7) {
            nRet = 6;
        }
        return nRet;
    }
    
    /**
     * The power-page values are chosen when nFrom is 3. A result that is zero, negative or above
     * MAX_TIME_OUT_MS becomes the given default; for example a stored 120000 with a default of
     * 10000 returns 10000.
     */
    public static int getCloudTimeOut(int nFrom, boolean bConnect, int DefaultTimeOutMS) {
        boolean bPowerPage = nFrom == 3 ? true : false;
        int nRet;
        if (bConnect) {
            nRet = BoostCloudConfig.BoostPowerCloud.getCloudConnectTimeOut(bPowerPage, DefaultTimeOutMS);
        } else {
            nRet = BoostCloudConfig.BoostPowerCloud.getCloudReadDatTimeOut(bPowerPage, DefaultTimeOutMS);
        }
        
        if (nRet <= 0 || nRet > MAX_TIME_OUT_MS) {
            nRet = DefaultTimeOutMS;
        }
        return nRet;
    }
    
    /**
     * Only strategies 1 and 2 are accepted; anything else becomes the default, which is 1 for
     * pre-installed apps and 2 for user apps.
     */
    public static int getLocalCleanStrategy(boolean bPreInstApp) {
        int nDefault;
        int nRet;
        if (bPreInstApp) {
            nDefault = 1;
            nRet = BoostCloudConfig.BoostPowerCloud.getPreInstAppCleanStratety(nDefault);
            if (2 != nRet && 1 != nRet) {
                nRet = nDefault;
            }
        } else {
            nDefault = 2;
            nRet = BoostCloudConfig.BoostPowerCloud.getUserAppCleanStrategy(nDefault);
            if (2 != nRet && 1 != nRet) {
                nRet = nDefault;
            }
        }
        return nRet;
    }
    
    /**
     * Accepts query types 0 to 5 and otherwise returns the default, 2 for the power-save cloud and
     * 5 for any other caller; for example a stored 7 with bPowerSaveCloud false returns 5.
     */
    public static int getCloudQueryType(boolean bPowerSaveCloud) {
        int nDefault;
        if (bPowerSaveCloud) {
            nDefault = 2;
        } else {
            nDefault = 5;
        }
        int nRet = BoostCloudConfig.BoostPowerCloud.getCloudQueryType(nDefault, bPowerSaveCloud);
        if (nRet != 0 && 
                nRet != 1 && 
                nRet != 2 && 
                nRet != 3 && 
                nRet != 4 && 
                nRet != 5) {
            nRet = nDefault;
        }
        return nRet;
    }
    
    /**
     * Turns the config's app-type strings into filter values, matching case-insensitively and
     * skipping empty or unknown strings. "default" expands to the hide, system-core and
     * not-updated-system filters, and addCloudFilter drops duplicates. Example: ["default", "s",
     * "h"] gives HIDE, SYSCORE, SYSNOUPDATE, SYSTEM. Returns null when config yields no strings,
     * but an empty list when every string is unknown.
     */
    public static List<CLOUD_APP_FILTER> getCloudAppFilters() {
        String[] listStr = BoostCloudConfig.BoostPowerCloud.getCloudAppFilters(APP_TYPE_DEFAULT);
        if (listStr != null && listStr.length > 0) {
            List<CLOUD_APP_FILTER> listFilter = new ArrayList<CLOUD_APP_FILTER>();
            for (String str : listStr) {
                if (!TextUtils.isEmpty(str)) {
                    if (str.equalsIgnoreCase(APP_TYPE_DEFAULT)) {
                        addCloudFilter(listFilter, CLOUD_APP_FILTER.FILTER_HIDE_APP);
                        addCloudFilter(listFilter, CLOUD_APP_FILTER.FILTER_SYSCORE_APP);
                        addCloudFilter(listFilter, CLOUD_APP_FILTER.FILTER_SYSNOUPDATE_APP);
                    } else if (str.equalsIgnoreCase(APP_TYPE_HIDE)) {
                        addCloudFilter(listFilter, CLOUD_APP_FILTER.FILTER_HIDE_APP);
                    } else if (str.equalsIgnoreCase(APP_TYPE_SYS)) {
                        addCloudFilter(listFilter, CLOUD_APP_FILTER.FILTER_SYSTEM_APP);
                    } else if (str.equalsIgnoreCase(APP_TYPE_SYSCORE)) {
                        addCloudFilter(listFilter, CLOUD_APP_FILTER.FILTER_SYSCORE_APP);
                    } else if (str.equalsIgnoreCase(APP_TYPE_SYSUPDATE)) {
                        addCloudFilter(listFilter, CLOUD_APP_FILTER.FILTER_SYSUPDATE_APP);
                    } else if (str.equalsIgnoreCase(APP_TYPE_SYSNOUPDATE)) {
                        addCloudFilter(listFilter, CLOUD_APP_FILTER.FILTER_SYSNOUPDATE_APP);
                    }
                }
            }
            return listFilter;
        }
        return null;
    }
    
    /**
     * USE_DYNAMIC_WHITE always returns true and USE_DYNAMIC_WHITE_NOT always returns false.
     * USE_DYNAMIC_WHITE_NET returns true only while no network is available.
     */
    public static boolean isUseDynamicWhite() {
        int nRet = BoostCloudConfig.BoostPowerCloud.getCloudUseDynamicWhiteType(USE_DYNAMIC_WHITE);
        if (nRet != USE_DYNAMIC_WHITE && USE_DYNAMIC_WHITE_NET != nRet && USE_DYNAMIC_WHITE_NOT != nRet) {
            nRet = USE_DYNAMIC_WHITE;
        }
        
        boolean bRet = false;
        switch (nRet) {
        case USE_DYNAMIC_WHITE:
            bRet = true;
            break;
        case USE_DYNAMIC_WHITE_NET:
            bRet = NetworkUtil.IsNetworkAvailable(MoSecurityApplication.getInstance().getApplicationContext()) ? false : true;
            break;
        case USE_DYNAMIC_WHITE_NOT:
            bRet = false;
            break;
        default:
            bRet = false;
        }
        
        return bRet;
    }
    
    /**
     * Config is read in seconds with 0 as its default, so an absent value gives 0 ms. A negative
     * value falls back to 86400 seconds (one day); for example -5 yields 86400000 ms.
     */
    public static long getCloudCacheTimeOutMS() {
        long lRetS = BoostCloudConfig.BoostPowerCloud.getCloudCacheTimeOutS(0L);
        if (lRetS < 0) {
            lRetS = 86400L;
        }
        return lRetS * 1000;
    }
    
    /**
     * Same rules as getCloudCacheTimeOutMS, but a negative value falls back to 604800 seconds
     * (seven days), giving 604800000 ms.
     */
    public static long getCloudCacheDiedTimeMS() {
        long lRetS = BoostCloudConfig.BoostPowerCloud.getCloudCacheDiedTimeS(0L);
        if (lRetS < 0) {
            lRetS = 604800L;
        }
        return lRetS * 1000;
    }
    
    /**
     * Sets the fixed channel id and key used for cloud queries; in debug builds only the channel
     * id is logged.
     */
    private static void updateCloudQueryChannel(ProcessScanSetting retSetting) {
        if (retSetting == null) {
            return;
        }
        
        retSetting.channelId = 6001;
        retSetting.channelKey = "YOUR_CHANNEL_KEY";
        
        if (ProcCloudDefine.DEBUG) {
            Log.d("cm_power_cloud", "c:" + (int) retSetting.channelId);
        }
    }
    
    /**
     * Keeps the list free of duplicates, which matters because "default" and explicit types in the
     * config can name the same filter.
     */
    private static void addCloudFilter(List<CLOUD_APP_FILTER> listFilter, CLOUD_APP_FILTER filter) {
        if (listFilter == null || filter == null) {
            return;
        }
        if (!listFilter.contains(filter)) {
            listFilter.add(filter);
        }
    }
}
