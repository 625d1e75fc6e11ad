package com.alterel.boost.powerengine.deps;

import com.alterel.boost.powerengine.process.clond.ProcCloudDefine;

import java.util.List;

/**
 * The app's scan and clean bookkeeping that the engine asks for.
 */
public interface IProcessHelper {
    boolean isScanDataVaild(int taskType);

    /** True while a clean of the type is recent enough to protect what it stopped. */
    boolean isCleanProtect(int taskType);

    void updateLastScanTime(int taskType);

    List<String> cleanProtectPkgNameList(int taskType);

    long getAppProtectTimeMS(int nAppType);

    long getAvailableMemoryByte();

    byte[] getBatterystatsData(boolean bEnabled);

    List<String> getCurrentScenes();

    List<Long> getQueryCloudPkgCrcList();

    String[] getBlackBoxCtrlRuleJsons();

    List<Long> getBlackBoxCtrlRuleFilterPkgCrcList();

    List<ProcCloudDefine.CLOUD_APP_FILTER> getBlackBoxCtrlRuleFilterTypeList();

    int getCtrlRuleMinUid();

    int getSpecListResult(String pkg);
}
