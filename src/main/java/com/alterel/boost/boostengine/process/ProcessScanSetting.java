/*
 * Gathers the options a process scan reads: task type, quick or normal scan, which checks to run,
 * whether names and memory are fetched during pre-scan, how the cloud is queried, and an optional
 * cloud callback. Every instance field is public and mutable, so callers set them before handing
 * the setting to a task.
 */
package com.alterel.boost.boostengine.process;

import com.alterel.boost.boostengine.scan.BaseScanSetting;
import com.alterel.boost.boostengine.scan.BoostScanTask;
import com.alterel.boost.powerengine.deps.DataConversionUtil;

import java.util.ArrayList;

public class ProcessScanSetting extends BaseScanSetting
{
    // Task type.
    public int taskType = 1;

    // Task scan type.
    public static final int SCANTYPE_QUICK = 0;
    public static final int SCANTYPE_NORMAL = 1;
    public int scanType = SCANTYPE_NORMAL;
    // Scan top count.
    public int quickCount = 0;

    // Scan last opened app.
    public boolean checkLastApp = false;

    // Abnormal.
    // Check memory leak process.
    public boolean checkAbnormalMemory = true;

    // Available memory.
    // Get available memory.
    public boolean getMemory = true;

    public boolean checkUidDependency = true;

    public boolean checkCloudControl = true;

    public boolean mbIgnoreLastCleanTime = false;
    public boolean mbCheckDynamicWhite = true;
    public boolean mbGetAppName = true;

    /**
     * 指定进程扫描时的云查询逻辑
     */
    public int mnCloudQueryType = DataConversionUtil.getCloudQueryType(true);

    /** 在预扫描阶段就获取进程名称.*/
    public boolean mbGetAppNameBeforePreFinish = false;
    /** 在预扫描阶段，获取可用内存的大小.*/
    public boolean mbGetMemoryBeforePreFinish = false;

    public static final int CLOUD_QUERY_NOT = 0;
    /** 异步查询云控.*/
    public static final int CLOUD_QUERY_ASYNC = 1;
    /** 同步查询云控.*/
    public static final int CLOUD_QUERY_SYNC = 2;
    /** 只从cache取数据，没有就跳过，不Query.*/
    public static final int CLOUD_ONLY_CACHE_SYNC = 3;
    /** 先从cache取数据，没有的话就异步query.*/
    public static final int CLOUD_CACHE_SYNC_AND_QUERY_ASYNC = 4;
    /** 先从cache取数据，没有的话就异步query，query完存cache.*/
    public static final int CLOUD_CACHE_SYNC_AND_QSAVE_ASYNC = 5;
    /** 不从cache取数据，异步query，query完存cache.*/
    public static final int CLOUD_ONLY_QSAVE_ASYNC = 6;

    /**
     * Stays null unless the caller sets it.
     */
    public BoostScanTask.IScanTaskCallback miCloudScanCallBack = null;
    /**
     * Starts as an empty list, so it is not null unless reassigned.
     */
    public ArrayList<String> scanExtensionList = new ArrayList<String>();
}
