/*
 * Supplies the auto-rule engine with the app-side hooks it needs: starting a scan, killing a
 * chosen process, logging and cloud-tuned timing. autoScan builds a scan configuration and a
 * wrapper dependency, then starts a scan with the caller's callback. cleanProcess skips the
 * foreground app, converts the model, requests an asynchronous kill and reports the converted
 * model through AutoProcClient. The foreground package name is cached under the mTopQuery lock. It
 * is cleared whenever autoScan starts and read again on the first cleanProcess call that finds it
 * empty.
 */
package com.alterel.boost.boostengine.autoscan;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.alterel.boost.powerengine.deps.DataConversionUtil;
import com.alterel.boost.powerengine.deps.ScanReportRecord;
import com.alterel.boost.powerengine.process.ProcessModel;
import com.alterel.boost.powerengine.process.clond.ProcCloudDefine;
import com.alterel.boost.powerengine.scan.BoostScanEngine;
import com.alterel.boost.sceneengine.autorule.IAutoRule;
import com.alterel.func.process.ProcessUtils;
import com.alterel.ui.process.BoostCloudConfig;
import com.alterel.util.OpLog;
import com.alterel.util.TopAppQuery;
import com.cmcm.powerwrapper.IPowerWrapper;
import com.cmcm.powerwrapper.PowerWrapperScan;
import com.britenor.power.CMPolicyItem;
import com.ixvatra.security.MoSecurityApplication;
import com.ixvatra.security.util.NetworkUtil;

import java.util.List;

public class AutoProcDependencyImpl extends IAutoRule.IAutoProcDependency {
    private Context mContext = null;
    
    /**
     * Foreground package name cached across cleanProcess calls. Null or empty means it has not
     * been looked up since the last autoScan reset.
     */
    private String mCurrentTopPkgNames;
    private TopAppQuery mTopQuery;

    public AutoProcDependencyImpl() {
    	super();
    	mContext = MoSecurityApplication.getInstance().getApplicationContext();
    	mTopQuery = new TopAppQuery();
    	return;
    }

    @Override
    public boolean clearNetworkPolicy() {
        return false;
    }

    @Override
    public boolean setCMPolicyItems(List<CMPolicyItem> listCMPolicys) {
        return false;
    }
    
    @Override
    public boolean cleanProcess(ProcessModel model) {
    	boolean bRet = false;
    	
    	// Locking mTopQuery keeps this lookup from interleaving with the reset in autoScan. An
    	// empty lookup result is queried again on the next call.
    	synchronized(mTopQuery) {
	    	if (TextUtils.isEmpty(mCurrentTopPkgNames)) {
	    		mCurrentTopPkgNames = mTopQuery.getTopAppPkgName(mContext);
	    	}
	    	// Never clean the app currently in the foreground.
	    	if (null != model && !TextUtils.isEmpty(mCurrentTopPkgNames)) {
		    	if (mCurrentTopPkgNames.equals(model.getPkgName())) {
		    		return bRet;
		    	}
	    	}
    	}

    	//Convert.
        com.alterel.func.process.ProcessModel boostProcessModel = DataConversionUtil.toBoostEngineProcessModel(model, 0);

        //Kill asynchronously.
        ProcessUtils.killAsync(boostProcessModel);
        
        //Dispatch.
        AutoProcClient.getInstance().addModels(boostProcessModel);        
        if (null != model) {
            if (ProcCloudDefine.DEBUG) {
                Log.d("cm_power_cloud", "** auto_clean, " + model.toString());
            }
        }

        // Only the foreground-package match above returns false; every other path reports true.
        bRet = true;
        return bRet;
    }
    
    @Override
    public void recordLog(String strTag, String strInfo) {
    	// Logs only when both the tag and the message are non-empty.
    	if (false == TextUtils.isEmpty(strTag)) {
    		if (false == TextUtils.isEmpty(strInfo)) {
    	    	OpLog.d(strTag, strInfo);
    		}
    	}
        return;
    }
    
    @Override
    public boolean autoScan(BoostScanEngine.IScanEngineCallback iScanEngineCallback) {
    	//-1.
    	synchronized(mTopQuery) {
        	// Clearing the cache makes the first cleanProcess of this scan read the foreground app
        	// again.
        	mCurrentTopPkgNames = null;
    	}

    	//0.
        ScanReportRecord scanReportRecord = new ScanReportRecord();
        IPowerWrapper.IPowerWrapperDependency iPowerWrapperDependency = new PowerWrapperDependencyImpl(mContext);

        //1.
        //Config.{nTaskType, nQueryType, isUseDataManager, bGetAppName, bIgnoreLastCleanTime, bCheckLastApp, scanReportRecord}
        boolean bCheckLastApp = false;
        // With no network available, the last-app check flag is switched on for this scan.
        if (!NetworkUtil.IsNetworkAvailable(MoSecurityApplication.getInstance().getApplicationContext())) {
            bCheckLastApp = true;
        }
        // Task type 0x20 (32) makes PowerScanCfgImpl build an automatic-task whitelist. The data
        // manager and app names are off, and the last clean time is ignored.
        IPowerWrapper.IPowerScanCfg iPowerScanCfg = new PowerScanCfgImpl(mContext, 0x20, 2, false, false, true, bCheckLastApp, scanReportRecord);

        //2.
        PowerWrapperScan scanObj = new PowerWrapperScan(mContext, iPowerScanCfg, iPowerWrapperDependency, false);

        //3.
        scanObj.scan(iScanEngineCallback, null);

        // Returns true once the scan has been started, whatever it finds.
        return true;
    }
    
    @Override
    public boolean isEnableScreenOffTriggerClean() {
        // Screen-off cleaning follows AutoRuleUtil, which requires low battery mode on and the
        // cloud switch allowing it.
        return AutoRuleUtil.isEnableScreenOffPowerSave();
    }

    @Override
    public boolean isEnableScreenOffTriggerCtrlRule() {
        return false;
    }

    @Override
    public long getAutoProcessTriggerDelayTimeS(long lDefaultS) {
        // The cloud value is looked up with lDefaultS as its default. The DEBUG log shows both
        // values side by side.
        long lRet = BoostCloudConfig.BoostPowerCloud.getAutoProcessTriggerDelayTimeS(lDefaultS);

        if (ProcCloudDefine.DEBUG) {
            Log.d("cm_power_cloud", "getAutoProcessTriggerDelayTimeS , lDefaultS = " + lDefaultS + " , cloudResult = " + lRet);
        }

        return lRet;
    }
    
    @Override
    public long getAutoProcessMinIntervalTimeS(long lDefaultS) {
        // Same lookup pattern as the trigger delay, for the minimum interval between automatic
        // process runs.
        long lRet = BoostCloudConfig.BoostPowerCloud.getAutoProcessMinIntervalTimeS(lDefaultS);

        if (ProcCloudDefine.DEBUG) {
            Log.d("cm_power_cloud", "getAutoProcessMinIntervalTimeS , lDefaultS = " + lDefaultS + " , cloudResult = " + lRet);
        }

        return lRet;
    }

}
