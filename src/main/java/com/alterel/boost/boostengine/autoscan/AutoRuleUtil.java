/*
 * Routes screen on/off events to the auto-rule trigger, but only in the service process. Each
 * event first lazily initializes the trigger with an AutoProcDependencyImpl. The event is then
 * forwarded only when screen-off power saving is enabled. That requires low battery mode to be
 * open and the cloud switch not turned off.
 */
package com.alterel.boost.boostengine.autoscan;

import com.alterel.boost.lowbatterymode.LowBatteryModeManager;
import com.alterel.boost.powerengine.deps.DataConversionUtil;
import com.alterel.boost.sceneengine.autorule.AutoRuleTrigger;
import com.alterel.boost.sceneengine.autorule.IAutoRule;
import com.alterel.ui.process.BoostCloudConfig;
import com.ixvatra.security.MoSecurityApplication;
import com.ixvatra.security.RuntimeCheck;

public class AutoRuleUtil {
    public static boolean isEnableScreenOffPowerSave() {
        // The cloud flag is read only when low battery mode is open, with true as its default.
        boolean bRet = LowBatteryModeManager.isLowBatteryModeOpened();
        if (bRet) {
            bRet = BoostCloudConfig.BoostPowerCloud.isEnableScreenOffPowerSave(true);
        }
        return bRet;
    }

    /**
     * Returns true only in the service process with power saving enabled. The cleaned-model cache
     * is cleared first, so each screen-off session starts empty.
     */
    public static boolean onScreenOffSync() {
        boolean bRet = false;
        boolean bScreenOffPowerSave = false;

		//Init.
        DataConversionUtil.initDebug();

        if (RuntimeCheck.IsServiceProcess()) {
			//Clear.
            AutoProcClient.getInstance().setClearData();

			//AutoRuleTrigger, onScreenOff
            bScreenOffPowerSave = AutoRuleUtil.isEnableScreenOffPowerSave();
            AutoRuleUtil.initAutoRuleTrigger();
            if (bScreenOffPowerSave) {
                AutoRuleTrigger.getInst().onScreenOff();
            }

			//Ret.
            bRet = bScreenOffPowerSave;
        }

        return bRet;
    }

    /**
     * Unlike onScreenOffSync, this returns true in the service process whether or not power saving
     * is enabled.
     */
    public static boolean onScreenOnSync() {
        boolean bRet = false;
        boolean bScreenOffPowerSave = false;

        if (RuntimeCheck.IsServiceProcess()) {
            //AutoRuleTrigger, onScreenOn
            bScreenOffPowerSave = AutoRuleUtil.isEnableScreenOffPowerSave();
            AutoRuleUtil.initAutoRuleTrigger();
            if (bScreenOffPowerSave) {
                AutoRuleTrigger.getInst().onScreenOn();
            }

            //Ret.
            bRet = true;
        }

        return bRet;
    }

    /**
     * Returns true only for the call that performed the initialization. Later calls, and calls
     * outside the service process, get false.
     */
    private static boolean initAutoRuleTrigger() {
        boolean bRet = false;

        if (RuntimeCheck.IsServiceProcess()) {
            if (false == AutoRuleTrigger.getInst().isInited()) {
                //1.
                IAutoRule.IAutoProcDependency iAutoProcDependency = new AutoProcDependencyImpl();

                //2.
                AutoRuleTrigger.getInst().init(iAutoProcDependency, MoSecurityApplication.getInstance().getApplicationContext(), null);

                bRet = true;
            }
        }

        return bRet;
    }

}
