/*
 * Holds one scan's settings and answers the power-scan wrapper's questions about them. The
 * constructor stores the task type, query type, flags and a report record, and the getters return
 * those values. Fixed false answers turn off control rules, the default black-box rule and
 * black-box support. The remaining methods create new dependency objects on each call or delegate
 * to ProcessHelper, MemoryLastCleanHelper, ProcessInfoHelper and the process manager service.
 */
package com.alterel.boost.boostengine.autoscan;

import android.content.Context;
import android.os.RemoteException;

import com.alterel.boost.boostengine.process.ProcessHelper;
import com.alterel.boost.powerengine.deps.DetectAppOpenClientDepsImpl;
import com.alterel.boost.powerengine.deps.IDetectAppOpenClient;
import com.alterel.boost.powerengine.deps.IReportData;
import com.alterel.boost.powerengine.deps.IWhiteListsWrapper;
import com.alterel.boost.powerengine.deps.IWhiteListsWrapperChecker;
import com.alterel.boost.powerengine.deps.ReportDataDepsImpl;
import com.alterel.boost.powerengine.deps.ScanReportRecord;
import com.alterel.boost.powerengine.deps.WhiteListsWrapperCheckerDepsImpl;
import com.alterel.boost.powerengine.deps.WhiteListsWrapperDepsImpl;
import com.alterel.func.process.MemoryLastCleanHelper;
import com.alterel.func.process.ProcessInfoHelper;
import com.alterel.provider.DatebaseProvider;
import com.alterel.synipc.IProcessManager;
import com.alterel.synipc.ServiceManager;
import com.cmcm.powerwrapper.IPowerWrapper;
import com.ixvatra.security.Env;

import java.util.List;

public class PowerScanCfgImpl extends IPowerWrapper.IPowerScanCfg {
	private Context mContext = null;

	/**
	 * Scan task type. Values 16 (0x10) and 32 (0x20) make getWhiteListsWrapper build an
	 * automatic-task whitelist; any other value builds a non-automatic one.
	 */
	private int mnTaskType = 0;
	/**
	 * Cloud query type. Besides its getter, it is handed to each ReportDataDepsImpl together with
	 * the report record.
	 */
	private int mnQueryType = 0;

	private boolean misUseDataManager = false;
	private boolean mbGetAppName = false;
	private boolean mbIgnoreLastCleanTime = false;
	private boolean mbCheckLastApp = false;

	/**
	 * The same record object is passed to every ReportDataDepsImpl this config creates, so all of
	 * them share it.
	 */
	private ScanReportRecord mScanReportRecord = null;

	//Cloud query channel id and key.
	private static final short mstChannelId = 6001;
	private static final String mstrChannelKey = "YOUR_CHANNEL_KEY";

	//nTaskType = { 0x01, 0x10, 0x20 }
	public PowerScanCfgImpl(Context context, int nTaskType, int nQueryType, boolean isUseDataManager, boolean bGetAppName, boolean bIgnoreLastCleanTime, boolean bCheckLastApp, ScanReportRecord scanReportRecord) {
		super();

		mContext = context;

		mnTaskType = nTaskType;
		mnQueryType = nQueryType;

		misUseDataManager = isUseDataManager;
		mbGetAppName = bGetAppName;
		mbIgnoreLastCleanTime = bIgnoreLastCleanTime;
		mbCheckLastApp = bCheckLastApp;

		mScanReportRecord = scanReportRecord;

		return;
	}

	//=======================================================================

	@Override
	public boolean isUseDataManager() {
		return misUseDataManager;
	}

	@Override
	public boolean isGetAppName() {
		return mbGetAppName;
	}

	/**
	 * Unlike the constructor-driven flags, this answer is fixed at false.
	 */
	@Override
	public boolean isGetMemoryBeforePreFinish() {
		return false;
	}

	//Config.

	@Override
	public boolean isIgnoreLastCleanTime() {
		return mbIgnoreLastCleanTime;
	}

	@Override
	public boolean isCheckLastApp() {
		return mbCheckLastApp;
	}

	@Override
	public int getScanTaskType() {
		return mnTaskType;
	}
	
	@Override
	public int getCloudQueryType() {
		return mnQueryType;
	}

	//Dependency.

	@Override
	public IWhiteListsWrapperChecker getWhiteListsWrapperChecker() {
		return new WhiteListsWrapperCheckerDepsImpl();
	}

	@Override
	public boolean isSupportCtrlRule() {
		return false;
	}

	@Override
	public boolean isUseDefaultBlackBoxCtrlRule() {
		return false;
	}

	@Override
	public boolean isSupportBlackBox() {
		return false;
	}

	@Override
	public IWhiteListsWrapper getWhiteListsWrapper() {
		boolean bIsAutoTask = false;
		// Example: autoScan passes 0x20, which equals 32, so its whitelist is built with
		// bIsAutoTask set to true.
		if ((mnTaskType == 16) || (mnTaskType == 32)) {
			bIsAutoTask = true;
		}
		return new WhiteListsWrapperDepsImpl(bIsAutoTask);
	}

	@Override
	public IDetectAppOpenClient getDetectAppOpenClient() {
		return new DetectAppOpenClientDepsImpl();
	}

	@Override
	public IReportData getReportData() {
		return new ReportDataDepsImpl(mScanReportRecord, mnQueryType);
	}

	@Override
	public boolean isCleanProtect(int taskType) {
		// Clean-protect state, scan data validity and last scan time are all kept per task type by
		// ProcessHelper, keyed by the taskType argument rather than mnTaskType.
		return ProcessHelper.isCleanProtect(taskType);
	}

	@Override
	public List<String> getCleanProtectPkgList(int taskType) {
		// Task types 1 and 16 map to the two last-clean lists (false and true). Any other type,
		// including 32, gets null.
		if (taskType == 1) {
			return MemoryLastCleanHelper.getInst().getLastCleanList(false);
		} else if (taskType == 16) {
			return MemoryLastCleanHelper.getInst().getLastCleanList(true);
		} else {
			return null;
		}
	}

	@Override
	public boolean isScanDataVaild(int taskType) {
		return ProcessHelper.isScanDataVaild(taskType);
	}

	@Override
	public void updateLastScanTime(int taskType) {
		ProcessHelper.updateLastScanTime(taskType);
	}

	@Override
	public long getAvailableMemoryByte() {
		return ProcessInfoHelper.getAvailableMemoryByte();
	}

	@Override
	public List<String> getCurrentScenes() {
		try {
			// Yields null when the process manager service is not available or the remote call
			// throws RemoteException.
			IProcessManager ipm = (IProcessManager) ServiceManager.getInstance().getService(ServiceManager.PROCESS_MANAGER);
			if (ipm != null) {
				return ipm.getCurrentScenes();
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public int getVersionCode() {
		return Env.getVersionCode(mContext);
	}

	@Override
	public String getCacheSaveUriString() {
		return DatebaseProvider.POWER_CLOUD_CACHE_CONTENT_URL;
	}

	//Dependency.

	@Override
	public String getLocalLibName() {
		// Fixed name of the local filter library, paired with the null path returned by
		// getLocalLibPath.
		return "clearprocess.filter";
	}

	@Override
	public String getLocalLibPath() {
		return null;
	}

	@Override
	public short getCloudQueryChannelId() {
		return mstChannelId;
	}

	@Override
	public String getCloudQueryChannelKey() {
		return mstrChannelKey;
	}

	//=======================================================================

	private boolean contain(int nValue, int[] values) {
		// Linear search that returns true at the first element equal to nValue, and false for a
		// null or empty array.
		boolean bRet = false;

		if (null != values) {
			int nLen = values.length;
			for (int nIdx = 0; nIdx < nLen; nIdx++) {
				if (values[nIdx] == nValue) {
					bRet = true;
					break;
				}
			}

		}

		return bRet;
	}

}
