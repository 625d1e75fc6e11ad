package com.alterel.boost.powerengine.process;

import com.alterel.boost.powerengine.deps.IDetectAppOpenClient;
import com.alterel.boost.powerengine.deps.ILauncherProcFilter;
import com.alterel.boost.powerengine.deps.IProcessHelper;
import com.alterel.boost.powerengine.deps.IReportData;
import com.alterel.boost.powerengine.deps.IWhiteListsWrapper;
import com.alterel.boost.powerengine.deps.IWhiteListsWrapperChecker;
import com.alterel.boost.powerengine.process.clond.ProcCloudDefine.CLOUD_APP_FILTER;
import com.alterel.boost.powerengine.scan.BoostScanTask;
import com.cmcm.rtstub.RTApiClient;

import java.util.List;

/**
 * How one power engine process scan runs, and the app's dependencies it asks. A dependency left
 * null turns its rule off.
 */
public class ProcessScanSetting {
    public boolean isUseDataManager = false;
    /** 1 boost, 0x10 power save, 0x20 automatic clean. */
    public int taskType = 1;
    public int scanType = 1;
    public int quickCount = 0;
    /** Leaves the app opened last unchecked. */
    public boolean checkLastApp = false;
    public boolean getMemory = true;
    public boolean checkUidDependency = true;
    public boolean mbIgnoreLastCleanTime = false;
    /** Leaves apps the system ranks as in use (importance below perceptible) unchecked. */
    public boolean mbCheckDynamicWhite = true;
    public boolean mbGetMemoryBeforePreFinish = false;
    public boolean mbGetAppName = true;
    /** 0 no cloud step; otherwise the cached cloud answers are applied. */
    public int mnCloudQueryType = 0;
    public boolean mbRetryIfTimeOut = true;
    public int recentUseCheckTime = 48;
    public int userAppDefaultCleanStrategy = 2;
    public int preinstAppDefaultCleanStratety = 1;
    public Object accountScan = null;
    public int mnCloudScanDataCollectionType = 6;
    public short channelId = 0;
    public String channelKey = null;
    public int mnConnectTimeOutMS = 10000;
    public int mnReadDatTimeOutMS = 10000;
    /** Age in ms after which a cached cloud answer is no longer used (0: no limit). */
    public long mlCloudCacheTimeOutMS = 0L;
    public long mlCloudCacheDiedTimeMS = 0L;
    /** Kinds of apps left out of the list. */
    public List<CLOUD_APP_FILTER> mlistCloudAppFilter = null;
    public boolean mbScanNoRunningUsrInstPkg = false;
    public boolean mbScanNoRunningPreInstPkg = false;
    public boolean mbScanStoppedPkg = false;
    public boolean mbDefaultCheckNoRunningUsrApp = false;
    public boolean mbDefaultCheckNoRunningSysApp = false;
    public List<CLOUD_APP_FILTER> mlistScanNoRunningPreInstFilter = null;

    public IWhiteListsWrapperChecker checker = null;
    public IWhiteListsWrapper wrapper = null;
    public IDetectAppOpenClient detectAppOpenClient = null;
    public ILauncherProcFilter launcherProcFilter = null;
    public IProcessHelper processHelper = null;
    public IReportData reportData = null;
    public RTApiClient mRTApiClient = null;

    public String uuid = null;
    public int versionCode = 0;
    /** Content uri of the cloud answer cache (ProcCloudCacheDB). */
    public String uriString = null;
    public String localLibName = null;
    public String localLibPath = null;
    public boolean mbSupportCtrlRule = false;

    public BoostScanTask.IScanTaskCallback miCloudScanCallBack = null;
}
