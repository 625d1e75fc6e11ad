package com.alterel.boost.sceneengine.autorule;

import com.alterel.boost.powerengine.process.ProcessModel;
import com.alterel.boost.powerengine.scan.BoostScanEngine;
import com.britenor.power.CMPolicyItem;

import java.util.List;

/**
 * Automatic rules that act on scene changes (the screen going off and on).
 */
public interface IAutoRule {

    /**
     * What the automatic clean needs from the app: its switches and timing, a scan, and the
     * stopping of one app.
     */
    abstract class IAutoProcDependency {
        public abstract boolean clearNetworkPolicy();

        public abstract boolean setCMPolicyItems(List<CMPolicyItem> listCMPolicys);

        /** Stops the app; false when it is left alone. */
        public abstract boolean cleanProcess(ProcessModel model);

        public abstract void recordLog(String strTag, String strInfo);

        /** Starts a scan whose results reach the callback. */
        public abstract boolean autoScan(BoostScanEngine.IScanEngineCallback iScanEngineCallback);

        public abstract boolean isEnableScreenOffTriggerClean();

        public abstract boolean isEnableScreenOffTriggerCtrlRule();

        public abstract long getAutoProcessTriggerDelayTimeS(long lDefaultS);

        public abstract long getAutoProcessMinIntervalTimeS(long lDefaultS);
    }
}
