/*
 * Answers the power wrapper's cloud configuration reads by passing each typed lookup to
 * CloudCfgDataWrapper. Each lookup uses the caller's section, key and default. All four getters
 * follow the same steps: fetch the value, log the section, key, default and result under the
 * cm_power_cloud tag when ProcCloudDefine.DEBUG is set, and return the fetched value unchanged.
 */
package com.alterel.boost.boostengine.autoscan;

import android.content.Context;
import android.util.Log;

import com.alterel.boost.powerengine.process.clond.ProcCloudDefine;
import com.alterel.cloudconfig.CloudCfgDataWrapper;
import com.cmcm.powerwrapper.IPowerWrapper;

public class PowerWrapperDependencyImpl extends IPowerWrapper.IPowerWrapperDependency {
	private Context mContext = null;

	public PowerWrapperDependencyImpl(Context context) {
		super();
		mContext = context;
	}
	
    @Override
	public int getCloudCfgIntValue(String strSection, String strKey, int nDefault) {
		// Logging the default next to the result makes any difference the cloud configuration
		// introduced visible in debug output.
		int cloudResult = CloudCfgDataWrapper.getCloudCfgIntValue(strSection, strKey, nDefault);
        if (ProcCloudDefine.DEBUG) {
            Log.d("cm_power_cloud", " strSection = " + strSection + " , strKey = " + strKey + " , nDefault = " + nDefault + " , cloudResult = " + cloudResult);
        }
        return cloudResult;
    }
	
    @Override
	public long getCloudCfgLongValue(String strSection, String strKey, long lDefault) {
		// Same pattern as the int lookup, for long values such as timing settings.
		long cloudResult = CloudCfgDataWrapper.getCloudCfgLongValue(strSection, strKey, lDefault);
        if (ProcCloudDefine.DEBUG) {
            Log.d("cm_power_cloud", " strSection = " + strSection + " , strKey = " + strKey + " , lDefault = " + lDefault + " , cloudResult = " + cloudResult);
        }
        return cloudResult;
    }
	
    @Override
	public String getCloudCfgStringValue(String strSection, String strKey, String strDefault) {
        // A null default is passed through as given; string concatenation prints it in the log as
        // the text null.
        String cloudResult =  CloudCfgDataWrapper.getCloudCfgStringValue(strSection, strKey, strDefault);
        if (ProcCloudDefine.DEBUG) {
            Log.d("cm_power_cloud", " strSection = " + strSection + " , strKey = " + strKey + " , strDefault = " + strDefault + " , cloudResult = " + cloudResult);
        }
        return cloudResult;
    }
	
    @Override
	public boolean getCloudCfgBooleanValue(String strSection, String strKey, boolean bDefault) {
        // Same pattern again for boolean switches, with the caller's default logged beside the
        // result.
        boolean cloudResult =  CloudCfgDataWrapper.getCloudCfgBooleanValue(strSection, strKey, bDefault);
        if (ProcCloudDefine.DEBUG) {
            Log.d("cm_power_cloud", " strSection = " + strSection + " , strKey = " + strKey + " , bDefault = " + bDefault + " , cloudResult = " + cloudResult);
        }
        return cloudResult;
    }
	
}
