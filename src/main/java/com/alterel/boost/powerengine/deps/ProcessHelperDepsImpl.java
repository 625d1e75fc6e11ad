/*
 * Supplies the power engine's IProcessHelper from app-side helpers: scan validity, clean
 * protection and last-scan time go to ProcessHelper, the last-cleaned list to
 * MemoryLastCleanHelper, memory to ProcessInfoHelper, cloud settings to BoostCloudConfig, and
 * scenes to the process-manager service. The battery-stats, black-box rule, UID and spec-list
 * methods return fixed null, empty or zero values.
 */
package com.alterel.boost.powerengine.deps;

import android.os.RemoteException;

import com.alterel.boost.boostengine.process.ProcessHelper;
import com.alterel.boost.powerengine.process.clond.ProcCloudDefine;
import com.alterel.func.process.MemoryLastCleanHelper;
import com.alterel.func.process.ProcessInfoHelper;
import com.alterel.synipc.IProcessManager;
import com.alterel.synipc.ServiceManager;
import com.alterel.ui.process.BoostCloudConfig;

import java.util.List;

public class ProcessHelperDepsImpl implements IProcessHelper {

    @Override
    public boolean isScanDataVaild(final int taskType) {
        return ProcessHelper.isScanDataVaild(taskType);
    }

    @Override
    public boolean isCleanProtect(final int taskType) {
        return ProcessHelper.isCleanProtect(taskType);
    }

    @Override
    public void updateLastScanTime(final int taskType) {
        ProcessHelper.updateLastScanTime(taskType);
    }

    @Override
    public List<String> cleanProtectPkgNameList(final int taskType) {
        // Type 1 reads the last-clean list with false and type 16 with true; any other type gets
        // null, not an empty list.
        return (taskType == 1) ? MemoryLastCleanHelper.getInst()
                .getLastCleanList(false) : (taskType == 16) ? MemoryLastCleanHelper
                .getInst().getLastCleanList(true) : null;
    }

    @Override
    public long getAppProtectTimeMS(int nAppType) {
        long lRet = 0L;

        // Only app type 20 has a protect time, and every other type gets 0. The cloud value is
        // minutes with 0 as default, clamped at 0, so 5 gives 300000 ms.
        switch (nAppType) {
            case 20:
                long lTimeM = BoostCloudConfig.BoostPowerCloud.getCloudAudioAppProtectTimeM(0L);
                if (lTimeM < 0L) {
                    lTimeM = 0L;
                }
                lRet = lTimeM * 60L * 1000L;
                break;

            default:
                break;
        }

        return lRet;
    }

    @Override
    public long getAvailableMemoryByte() {
        return ProcessInfoHelper.getAvailableMemoryByte();
    }

    @Override
    public byte[] getBatterystatsData(final boolean bEnabled) {
        return null;
    }

    @Override
    public List<String> getCurrentScenes() {
        List<String> list = null;
        try {
            IProcessManager ipm = (IProcessManager) ServiceManager.getInstance()
                    .getService(ServiceManager.PROCESS_MANAGER);
            // A RemoteException leaves the list null, so callers cannot tell failure from a null
            // reply.
            list = ipm.getCurrentScenes();
        } catch (RemoteException e) {
        }
        return list;
    }

    @Override
    public List<Long> getQueryCloudPkgCrcList() {
        return BoostCloudConfig.BoostPowerCloud.getQueryCloudPkgCrcList();
    }

    @Override
    public String[] getBlackBoxCtrlRuleJsons() {
        return new String[0];
    }

    @Override
    public List<Long> getBlackBoxCtrlRuleFilterPkgCrcList() {
        return null;
    }

    @Override
    public List<ProcCloudDefine.CLOUD_APP_FILTER> getBlackBoxCtrlRuleFilterTypeList() {
        return null;
    }

    @Override
    public int getCtrlRuleMinUid() {
        return 0;
    }

    @Override
    public int getSpecListResult(String pkg) {
        return 0;
    }
}
