/*
 * Reports each cloud query attempt: builds a parameter string, sends it when the application
 * grants access, and adds the attempt to the ScanReportRecord that PowerEngineWrapper reads later.
 * Running-app read failures go to the crash handler and start an async running-app report.
 */
package com.alterel.boost.powerengine.deps;

import android.util.Log;

import com.alterel.boost.powerengine.process.clond.ProcCloudDefine;
import com.alterel.boost.processreport.ProcessReportWrapper;
import com.alterel.kinfoc.KInfocClientAssist;
import com.ixvatra.security.MoSecurityApplication;
import com.ixvatra.security.MyCrashHandler;

public class ReportDataDepsImpl implements IReportData {
    public static final int SCAN_TYPE_FULL_SCAN = 0x01;
    public static final int SCAN_TYPE_CLOUD_SCAN = 0x02;

    private ScanReportRecord mScanReportRecord = null;
    private int mnQueryType = -1;

    public ReportDataDepsImpl(final ScanReportRecord reportRecord,
            final int nQueryType) {
        mScanReportRecord = reportRecord;
        mnQueryType = nQueryType;
    }

    @Override
    public void reportData(int nErrorCode, int AppCount, long lQueryTimeMS,
            int nRetryCount, int nBaseUrlIdx) {
        // Clamped before it enters both the flag and the record.
        if (nRetryCount < 0) {
            nRetryCount = 0;
        }
        // Tens hold the retries, units the base-URL index plus two clamped at zero: 2 retries with
        // index 0 give 22, with index -1 give 21.
        int nRetryFlag = (nRetryCount * 10)
                + ((nBaseUrlIdx + 2) < 0 ? 0 : (nBaseUrlIdx + 2));

        // totaltime is always -1 here; scantype 2 marks this per-query report.
        int nTotal = -1;
        String strReportInfo = "errcode=" + nErrorCode + "&appcount="
                + AppCount + "&querytime=" + lQueryTimeMS + "&totaltime="
                + nTotal + "&querytype=" + (mnQueryType + 1)
                + "&scantype=2&retryflag=" + nRetryFlag;

        if (ProcCloudDefine.DEBUG) {
            Log.d("cm_power_cloud", "report:" + strReportInfo);
        }

        // 上报云查询耗时及错误码
        if (MoSecurityApplication.getInstance().hasAccess.get()) {
            KInfocClientAssist.getInstance().reportData("cmlite_standby_query", strReportInfo);
        }

        // The record is updated whether or not the report was sent.
        if (mScanReportRecord != null) {
            mScanReportRecord.addScanTime(lQueryTimeMS, nErrorCode, nRetryCount);
        }
    }

    @Override
    public void reportGetRunningAppException(Exception e) {
        if (e != null) {
            MyCrashHandler.getInstance().throwOne(e, false);
        }

        new ProcessReportWrapper().asyncReportGetRunningApp(1, 3);
    }
}
