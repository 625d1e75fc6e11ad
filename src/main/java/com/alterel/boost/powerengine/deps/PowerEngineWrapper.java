/*
 * Runs one power-engine process scan on behalf of the boost engine and converts its events back
 * into boost-engine types. scan() converts the setting, attaches a cloud-task callback, starts the
 * engine with a local callback, calls waitComplete, then reports timing. Both callbacks share one
 * HashMap of boost-engine ProcessModel objects keyed by package name. Local progress fills the
 * map, cloud progress merges into it, and pre-finish and finish fold the engine's lists into it,
 * each time under a lock on the map. Results go to the caller's IScanEngineCallback and, for cloud
 * data, to the setting's own cloud callback.
 */
package com.alterel.boost.powerengine.deps;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import com.alterel.boost.boostengine.data.BoostDataManager;
import com.alterel.boost.boostengine.process.ProcessHelper;
import com.alterel.boost.boostengine.process.ProcessResult;
import com.alterel.boost.boostengine.process.ProcessScanSetting;
import com.alterel.boost.boostengine.scan.BoostScanEngine;
import com.alterel.boost.powerengine.process.clond.ProcCloudDefine;
import com.alterel.boost.powerengine.scan.BoostScanSetting;
import com.alterel.boost.powerengine.scan.BoostScanTask;
import com.alterel.func.process.ProcessModel;
import com.alterel.kinfoc.KInfocClientAssist;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PowerEngineWrapper {
    /**
     * Passed as the origin value to every DataConversionUtil conversion in this class.
     */
    private int mnFrom = 0;
    private Context mContext = null;
    private ProcessScanSetting mSetting = null;
    /**
     * Receives local-scan events re-tagged with mSetting.taskType; when null, events are only
     * logged.
     */
    private BoostScanEngine.IScanEngineCallback miCallBack = null;

    public PowerEngineWrapper(final int nFrom, final Context context,
            final ProcessScanSetting setting, final BoostScanEngine.IScanEngineCallback iCallBack) {
        mnFrom = nFrom;
        mContext = context;
        mSetting = setting;
        miCallBack = iCallBack;
    }

    /**
     * Returns false without scanning when there is no setting or the conversion yields null.
     * Otherwise it scans, reports and returns true, so true says the scan ran, not that it or the
     * cloud query succeeded.
     */
    public boolean scan() {
        boolean bRet = false;
        // Taken before conversion, so the reported total time covers conversion, engine setup and
        // the wait.
        long lStartTime = SystemClock.elapsedRealtime();

        if (mSetting != null) {
            // The conversion receives this record, and whatever it accumulates is read back in
            // reportScanTime for query time, error code and retry flag.
            ScanReportRecord reportRecord = new ScanReportRecord();
            com.alterel.boost.powerengine.process.ProcessScanSetting powerSetting = DataConversionUtil
                    .toPowerEngineScanSetting(mSetting, mnFrom, reportRecord);
            if (powerSetting != null) {
                // Lives for the whole scan and is mutated from both callbacks, which is why every
                // access below synchronizes on the map itself.
                final HashMap<String, ProcessModel> mapLocalScanProcessModels = new HashMap<String, ProcessModel>();
                // Sharing the map with the local callback created below is how cloud data is
                // merged into the local models.
                powerSetting.miCloudScanCallBack = getTaskCloudCallBack(mapLocalScanProcessModels);
                BoostScanSetting powerScanSettings = new BoostScanSetting();
                powerScanSettings.taskType = mSetting.taskType;
                // The same task type is used as the map key and as taskType.
                powerScanSettings.mSettings.put(powerScanSettings.taskType, powerSetting);
                com.alterel.boost.powerengine.scan.BoostScanEngine powerEngine = new com.alterel.boost.powerengine.scan.BoostScanEngine(
                        mContext, powerScanSettings);

                powerEngine.scan(getEngineLocalCallBack(mapLocalScanProcessModels, mSetting.isUseDataManager));
                powerEngine.waitComplete();
                // The app count is the number of distinct package names in the map, not the
                // engine's own result count.
                int nScanAppCount = mapLocalScanProcessModels.size();
                long lEndTime = SystemClock.elapsedRealtime();

                reportScanTime((lEndTime - lStartTime), nScanAppCount,
                        reportRecord, mSetting.mnCloudQueryType);

                bRet = true;
            }
        }

        return bRet;
    }

    // 上报耗时信息
    private void reportScanTime(long lTotalTimeMS, int nAppCount,
            ScanReportRecord reportRecord, int nQueryType) {
        // Without a record, error code and query time are reported as -1 and the retry flag as 0.
        int nErrorCode = (reportRecord == null) ? -1
                : reportRecord.getLastErrCode();
        long lQueryTimeS = (reportRecord == null) ? -1
                : reportRecord.getScanTime();
        // The flag is the retry count times ten, clamped at zero, so 2 retries give 20. No
        // base-URL index is added here, unlike the cloud report in ReportDataDepsImpl.
        int nRetryTime = (reportRecord == null) ? 0
                : reportRecord.getRetryCount() * 10;
        if (nRetryTime < 0) {
            nRetryTime = 0;
        }

        // querytype is sent one-based, so type 0 is reported as 1; scantype 1 marks this
        // whole-scan report, against 2 for the per-query cloud report.
        KInfocClientAssist.getInstance().reportData("cmlite_standby_query",
                "errcode=" + nErrorCode + "&appcount=" + nAppCount + "&querytime=" + lQueryTimeS
                        + "&totaltime=" + (lTotalTimeMS) + "&querytype=" + (nQueryType + 1)
                        + "&scantype=1&retryflag=" + nRetryTime);
    }


    /**
     * Returns null only for a null map, which scan never passes. The callback converts
     * power-engine events and forwards them with mSetting.taskType in place of the engine's type.
     */
    private com.alterel.boost.powerengine.scan.BoostScanEngine.IScanEngineCallback getEngineLocalCallBack(
            final HashMap<String, ProcessModel> mapLocalScanProcessModels, final boolean isUseDataManager) {
        return (mapLocalScanProcessModels == null) ? null
                : new com.alterel.boost.powerengine.scan.BoostScanEngine.IScanEngineCallback() {

                    // One result object, filled at pre-finish and sent again at finish;
                    // onScanFinish does not refill it, so it depends on onScanPreFinish having run
                    // first.
                    private final ProcessResult mRetLocalProcResult = new ProcessResult();
                    // Size of the pre-finish list; used only by the finish log.
                    private int mnRetCount = 0;

                    @Override
                    public void onScanStart(int type) {
                        if (miCallBack != null) {
                            miCallBack.onScanStart(mSetting.taskType);
                        }

                        if (ProcCloudDefine.DEBUG) {
                            Log.d("cm_power_cloud", "scanPower, local_onScanStart:" + mSetting.taskType);
                        }
                    }

                    @Override
                    public void onScanProgress(int type, Object o) {
                        // Progress objects that are not power-engine models, or that the
                        // conversion rejects, are neither stored nor forwarded. A later model with
                        // the same package name replaces the earlier one.
                        if (o != null
                                && o instanceof com.alterel.boost.powerengine.process.ProcessModel) {
                            ProcessModel proceModel = DataConversionUtil.toBoostEngineProcessModel(
                                    (com.alterel.boost.powerengine.process.ProcessModel) o, mnFrom);
                            if (proceModel != null) {
                                synchronized (mapLocalScanProcessModels) {
                                    mapLocalScanProcessModels.put(
                                            proceModel.getPkgName(), proceModel);
                                }

                                if (miCallBack != null) {
                                    miCallBack.onScanProgress(
                                            mSetting.taskType, proceModel);
                                }

                                if (ProcCloudDefine.DEBUG) {
                                    Log.d("cm_power_cloud",
                                            "scanPower, local_onScanProgress:" + proceModel.getPkgName() + ", from:" + proceModel.getFrom());
                                }
                            }
                        }
                    }

                    @Override
                    public void onScanPreFinish(int type, Object o) {
                        // Rebuilt from the map's values as a snapshot of every local and
                        // cloud-merged model. If the payload is not a ProcessResult the list stays
                        // empty and an empty result is sent.
                        List<ProcessModel> listLocalScanProcessModels = new ArrayList<ProcessModel>();

                        if (o != null
                                && o instanceof com.alterel.boost.powerengine.process.ProcessResult) {

                            com.alterel.boost.powerengine.process.ProcessResult powerResult = (com.alterel.boost.powerengine.process.ProcessResult) o;
                            List<com.alterel.boost.powerengine.process.ProcessModel> listResult = powerResult
                                    .getData();
                            // Merging and copying under one lock keeps a cloud update from landing
                            // between them.
                            synchronized (mapLocalScanProcessModels) {
                                DataConversionUtil
                                        .updatePreScanResult(
                                                mapLocalScanProcessModels,
                                                listResult, mnFrom);
                                listLocalScanProcessModels
                                        .addAll(mapLocalScanProcessModels.values());
                            }
                        }

                        // The result stores the engine's own type, while the caller is called with
                        // mSetting.taskType.
                        mRetLocalProcResult.setScanTaskType(type);
                        mRetLocalProcResult.updateData(listLocalScanProcessModels);

                        if (miCallBack != null) {
                            miCallBack.onScanPreFinish(mSetting.taskType,
                                    mRetLocalProcResult);
                        }

                        mnRetCount = listLocalScanProcessModels.size();
                        if (ProcCloudDefine.DEBUG) {
                            Log.d("cm_power_cloud",
                                    "scanPower, local_onScanPreFinish:" + mnRetCount);
                        }
                    }

                    @Override
                    public void onScanFinish(int type, Object o) {
                        if (o != null
                                && o instanceof com.alterel.boost.powerengine.process.ProcessResult) {

                            com.alterel.boost.powerengine.process.ProcessResult powerResult = (com.alterel.boost.powerengine.process.ProcessResult) o;
                            List<com.alterel.boost.powerengine.process.ProcessModel> listResult = powerResult
                                    .getData();
                            synchronized (mapLocalScanProcessModels) {
                                boolean bGetAppName = true; // 暂定加载名字标志
                                // App names are loaded unless the setting turns them off; true is
                                // the fallback when there is no setting.
                                if (mSetting != null) {
                                    bGetAppName = mSetting.mbGetAppName;
                                }
                                DataConversionUtil.updateScanResult(
                                        mapLocalScanProcessModels, listResult,
                                        bGetAppName, mnFrom);
                            }
                        }

                        // With the data manager in use, the last scan time is stamped and the
                        // pre-finish result stored before the caller's onScanFinish runs.
                        if (isUseDataManager) {
                            ProcessHelper.updateLastScanTime(mSetting.taskType);
                            // 写数据返回管理模块
                            BoostDataManager.getInstance().updateResult(
                                    mSetting.taskType,
                                    mRetLocalProcResult);
                        }

                        if (miCallBack != null) {
                            miCallBack.onScanFinish(mSetting.taskType, mRetLocalProcResult);
                        }

                        if (ProcCloudDefine.DEBUG) {
                            Log.d("cm_power_cloud",
                                    "scanPower, local_onScanFinish:" + mnRetCount);
                        }
                    }
                };
    }

    private com.alterel.boost.powerengine.scan.BoostScanTask.IScanTaskCallback
    getTaskCloudCallBack(final HashMap<String, ProcessModel> mapLocalScanProcessModels) {
        // Each cloud model is merged into the shared map, and only the models the merge returns
        // are collected and forwarded to mSetting.miCloudScanCallBack.
        return (mapLocalScanProcessModels == null) ? null : new BoostScanTask.IScanTaskCallback() {

            // A list in arrival order, so a model returned twice for one package is kept twice,
            // unlike in the keyed map.
            final List<ProcessModel> mListCloudScanProcessModels = new ArrayList<ProcessModel>();
            final ProcessResult mRetCloudProcResult = new ProcessResult();

            @Override
            public void onScanStart() {
                if (mSetting != null && mSetting.miCloudScanCallBack != null) {
                    mSetting.miCloudScanCallBack.onScanStart();
                }

                if (ProcCloudDefine.DEBUG) {
                    Log.d("cm_power_cloud", "scanPower, cloud_onScanStart");
                }
            }

            @Override
            public void onScanProgress(Object o) {

                if (o != null
                        && o instanceof com.alterel.boost.powerengine.process.ProcessModel) {
                    ProcessModel procModel = null;
                    synchronized (mapLocalScanProcessModels) {
                        // A null return means the item was not merged; it is then neither
                        // collected nor forwarded.
                        procModel = DataConversionUtil
                                .updateCloudScanData(
                                        mapLocalScanProcessModels,
                                        (com.alterel.boost.powerengine.process.ProcessModel) o);
                    }

                    if (procModel != null) {
                        mListCloudScanProcessModels.add(procModel);

                        if (mSetting != null && mSetting.miCloudScanCallBack != null) {
                            mSetting.miCloudScanCallBack.onScanProgress(procModel);
                        }

                        if (ProcCloudDefine.DEBUG) {
                            Log.d("cm_power_cloud",
                                    "scanPower, cloud_onScanProgress:"
                                            + procModel.getPkgName()
                                            + ", checkReason:"
                                            + procModel.getCheckReason()
                                            + ", cloudCheckReason:"
                                            + ((procModel.getCloudCheckReason() == null) ? ""
                                                    : procModel.getCloudCheckReason()));
                        }
                    }
                }

            }

            @Override
            public void onScanPreFinish(Object o) {
                // Packs the collected cloud models, tagged with the setting's task type, into the
                // one result that onScanFinish forwards again unchanged.
                mRetCloudProcResult.setScanTaskType(mSetting.taskType);
                mRetCloudProcResult.updateData(mListCloudScanProcessModels);
                if (mSetting != null && mSetting.miCloudScanCallBack != null) {
                    mSetting.miCloudScanCallBack.onScanPreFinish(mRetCloudProcResult);
                }

                if (ProcCloudDefine.DEBUG) {
                    Log.d("cm_power_cloud",
                            "scanPower, cloud_onScanPreFinish:"
                                    + mListCloudScanProcessModels.size());
                }
            }

            @Override
            public void onScanFinish(Object o) {
                // Forwards the result built at pre-finish without refilling it.
                if (mSetting != null && mSetting.miCloudScanCallBack != null) {
                    mSetting.miCloudScanCallBack.onScanFinish(mRetCloudProcResult);
                }

                if (ProcCloudDefine.DEBUG) {
                    Log.d("cm_power_cloud",
                            "scanPower, cloud_onScanFinish:"
                                    + mListCloudScanProcessModels.size());
                }
            }
        };

    }
}
