/*
 * Periodically fetches a version list from the server into a local file, parses it into
 * VersionsData and, on success, triggers the cloud-data monitor and reports the outcome.
 * getInstance builds the singleton, registers a broadcast receiver and a repeating alarm, and runs
 * a first check. Each alarm goes through startNetControl and each network-arrival event through
 * networkComing; both compare the last poll time stored in ServiceConfigManager against an
 * interval before calling startDownload. The download runs on its own thread and reports back
 * through downloadObserver, which branches to downloadSuccess or downloadFailure. An unknown host
 * swaps mUrl to an IP address until the next success, and four failures in a row stop
 * network-triggered retries.
 */
package com.ixvatra.security.update.netreqestmanager;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.text.TextUtils;

import com.alterel.common.Commons;
import com.alterel.common.UrlParamBuilder;
import com.alterel.configmanager.ServiceConfigManager;
import com.alterel.kinfoc.KInfocCommon;
import com.garvelin.check.ConflictCommons;
import com.ixvatra.security.monitor.MonitorManager;
import com.ixvatra.security.update.UpdateManager;
import com.ixvatra.security.update.updateitem.ItemCMWizardReqVer;
import com.ixvatra.security.update.updateitem.ItemCloudMessage2ReqVer;
import com.ixvatra.security.update.updateitem.ItemDbDataReqVer;
import com.ixvatra.security.update.updateitem.ItemDownZipReqVer;
import com.ixvatra.security.update.updateitem.ItemReqVer;
import com.ixvatra.security.update.updateitem.ItemResultPageCloudCfg;
import com.ixvatra.security.util.NetworkUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

public class NetReqManager extends NetRequest implements
        Download.DownloadObserver {

    private static final String TIMER_ACTION = "com.drarivik.alterel_lite_get_versions";
    /**
     * Eight hours in milliseconds; startNetControl waits this long after the last poll, and
     * networkComing derives its 2-hour and 6-hour intervals from it.
     */
    private static final long INTERVAL_CHECK_VERSIONS_UPDATE = 8 * 60 * 60 * 1000; // 8 hours

    /**
     * Static, so the current URL survives across uses; it holds either URL_NET or an IP-based URL
     * chosen after an unknown-host failure.
     */
    private static String mUrl = null;
    private static String mPath = null;

    private static NetReqManager instance = null;
    private VersionsData mData = null;

    /**
     * Limits the IP fallback to one attempt per ten minutes.
     */
    private long mUnHostReqTime = 0; // 网络请求unknow Host时间（单位：毫秒）

    /**
     * Set true when a download starts or succeeds, and false after one of the first four failures
     * or a parse exception; networkComing retries sooner while it is false.
     */
    protected boolean mbSucess = false;

    // -----------------Delay run
    private BroadcastReceiver mDelayDataReceiver = null;
    private final String msUrl = "/alterel_lite_cn/getversions.php";
    /**
     * Resolved when the instance is built, from UpdateManager's URL root plus msUrl.
     */
    private final String URL_NET = UpdateManager.getInstance().getUrlRoot() + msUrl;
    private IntentFilter mFilter = null;
    private Intent mIntent = null;
    private PendingIntent mSender = null;
    private AlarmManager mAlarm = null;


    private ArrayList<ItemReqVer> mArrayItems = new ArrayList<ItemReqVer>();

    /**
     * Failures in a row; cleared after a successful download and when startNetControl starts a
     * scheduled fetch.
     */
    private int mFailureCount = 0;

    private NetReqManager() {

        mUrl = URL_NET;
        // mPath is static, so it is looked up only while empty; startDownload retries the lookup
        // if it is still empty.
        if (TextUtils.isEmpty(mPath)) {
            mPath = UpdateManager.getInstance().getUpdateDataPath(
                    "versions_get");
        }

        mArrayItems.add(new ItemDbDataReqVer());
        mArrayItems.add(new ItemDownZipReqVer());
        mArrayItems.add(new ItemResultPageCloudCfg());
        mArrayItems.add(new ItemCloudMessage2ReqVer());
        mArrayItems.add(new ItemCMWizardReqVer());
    }

    private void resetmUrl() {
        mUrl = URL_NET;
    }

    private String getUrlFromIps() {
        String sUrl  = null;
        int nRandom = 0;

        // Returns null when the IP list for the current region is empty.
        if (mData.getVersionIps(ConflictCommons.isCNVersion()).size() <= 0) {
            return sUrl;
        }

        long lNow = System.currentTimeMillis();
        lNow /= 1000;

        int sz = (int) lNow;

        // The index is the current time in seconds modulo the list size, e.g. 1000 seconds with
        // three addresses picks index 1.
        nRandom = sz  % mData.getVersionIps(ConflictCommons.isCNVersion()).size();
        sUrl = "http://" + mData.getVersionIps(ConflictCommons.isCNVersion()).get(nRandom);
        sUrl = sUrl + msUrl;

        return sUrl;
    }

    public static synchronized NetReqManager getInstance() {
        if (instance == null) {
            instance = new NetReqManager();
            // mData is set before the timer and the first check can lead to callbacks that use it.
            instance.mData = new VersionsData();
            // This must run before setRepeating below, because it creates mAlarm and mSender.
            instance.initDelayTimer();
            // 在原有基础上，随机推迟
            long nInterval = Commons.random(6*60*60, 8*60*60)*1000L;
            // The first alarm fires after half the interval and then repeats every full interval;
            // Commons.random gets the 6-hour and 8-hour bounds in seconds, and its result is
            // scaled to milliseconds.
            instance.mAlarm.setRepeating(AlarmManager.RTC,
                    System.currentTimeMillis() + nInterval/2,
                    nInterval,
                    instance.mSender);
            // Runs an immediate check, which downloads only if the stored poll time is more than
            // eight hours old.
            instance.startNetControl();

        }
        return instance;
    }

    @Override
    public void downloadObserver(int nType, int nErrorCode, int totalSize,
                                 Object strError) {

        // Any exception while handling a callback is printed and not propagated back into the
        // downloader.
        try {
            if (nErrorCode != Download.ERROR_SUCCESS) {
                String sError = "";
                if (strError != null && strError instanceof String) {
                    sError = (String) strError;
                }
                NetLog.getLogInstance().log(
                        "error msg = " + sError + " nType = " + nType);
            }

            if (nType == Download.TYPE_BEGIN_DOWNLOAD) {
                NetLog.getLogInstance().log(
                        "type begin download");
            } else if (nType == Download.TYPE_PROGRESS_DOWNLOAD) {

            } else if (nType == Download.TYPE_END_DOWNLOAD) {
                NetLog.getLogInstance().log(
                        "type end download");
                if (nErrorCode == Download.ERROR_SUCCESS) {
                    downloadSuccess();
                    // The failure count resets only after the success path has run.
                    mFailureCount = 0;
                } else {
                    downloadFailure(nType, nErrorCode, totalSize, strError);
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    private void downloadFailure(int nType, int nErrorCode, int totalSize,
                                 Object strError) {
        NetLog.getLogInstance().log(
                "download failure");
        if (nType == Download.TYPE_END_DOWNLOAD
                && nErrorCode == Download.ERROR_NETWORK_UN_KNOW_HOST) {
            // An unknown host switches to an IP-based URL and restarts the download, at most once
            // per ten minutes; when no IPs are known, nothing is restarted.
            if (System.currentTimeMillis() - mUnHostReqTime > 10 * 60 * 1000) {
                mUnHostReqTime = System.currentTimeMillis();
                String sIpUrl = getUrlFromIps();
                if (sIpUrl != null) {
                    mUrl = sIpUrl;
                    startDownload();
                }
                NetLog.getLogInstance().log(
                        "download failure, because of unknow host");
            }
        }

        // mbSucess is cleared only for the first four failures, while the count keeps growing.
        if (mFailureCount < 4) {
            mbSucess = false;
        }
        mFailureCount++;

        // The error code is reported in the param field.
        upLoadInfocLogs(false, nErrorCode);
    }

    private void downloadSuccess() {
        File file = new File(mPath);
        // A missing file is only logged; the FileReader below then throws, which is caught and
        // reported as ERROR_JSON_PARSER_ERROR with mbSucess set to false.
        if (file == null || !file.isFile() || !file.exists()) {
            NetLog.getLogInstance().log(
                    "not exist " + mPath);
        }
        // mbSucess becomes true before parsing; a parse that returns false leaves it true, and
        // only an exception clears it.
        mbSucess = true;
        BufferedReader br = null;
        try {
            NetLog.getLogInstance().log(
                    "get version download Success");
            br = new BufferedReader(new FileReader(file));
            StringBuffer jsonStrSb = new StringBuffer();
            String line;
            while ((line = br.readLine()) != null) {
                jsonStrSb.append(line);
            }
            String jsonStr = jsonStrSb.toString();
            boolean bFlag = mData.dataParser(jsonStr);
            if (bFlag) {
                triggerMonitor();
            }
            if (bFlag) {
                // On success the param field carries the parsed map size instead of an error code.
                upLoadInfocLogs(true, mData.getMapSize());
            } else {
                upLoadInfocLogs(false, Download.ERROR_JSON_PARSER_ERROR);
            }
        } catch (Exception e) {
            e.printStackTrace();
            mbSucess = false;
            upLoadInfocLogs(false, Download.ERROR_JSON_PARSER_ERROR);
        } finally {
            if (br != null) {
                try {
                    br.close();
                    br = null;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // After a completed download the URL goes back to URL_NET, which undoes any IP fallback.
        resetmUrl();

        // Stores the current MCC for later reports when one is available.
        String mcc = KInfocCommon.getMCC(mCtx);
        if (!TextUtils.isEmpty(mcc)) {
            ServiceConfigManager.getInstanse(mCtx).setStringValue("cm_default_mcc_for_report", mcc);
        }
    }

    public void upLoadInfocLogs(boolean bSucess, int isReadRemoteNMaxLen) {
        short nType = Download.getNetWorkType();

        // A success with map size 5 on Wi-Fi gives "issuc=1&param=5&nettype=102"; with
        // Download.DEBUG off, infocReportValide only returns true.
        String stemp = "issuc=" + (bSucess ? 1 : 0) + "&" + "param="
                + isReadRemoteNMaxLen + "&nettype=" + nType;
        Download.infocReportValide("cm_update_getversions_info", stemp);
    }

    private void triggerMonitor() {

        NetLog.getLogInstance().log(
                "NetReqManager triggerMonitor");

        MonitorManager.getInstance().triggerMonitor(
                MonitorManager.TYPE_CLOUD_DATA_VERSION_INDEX, mData.getVersionData(), null);
    }

    public void startNetControl() {
        long pollTime = ServiceConfigManager.getInstanse(
                mCtx).getPollVersionsTime();
        // Example: a poll time nine hours ago passes the eight-hour test and starts a download
        // with the failure count cleared.
        if (INTERVAL_CHECK_VERSIONS_UPDATE + pollTime < System
                .currentTimeMillis()) {
            mFailureCount = 0;
            startDownload();
        } else if (pollTime > System.currentTimeMillis()) {
            ServiceConfigManager
                    .getInstanse(mCtx)
                    .setPollVersionsTime(System.currentTimeMillis());
        }
    }

    @Override
    protected void startDownload() {
        // Both early returns leave the poll time and the flags untouched.
        if (!NetworkUtil.isNetWorkingEnable(mCtx)) {
            NetLog.getLogInstance().log("have no network");
            return;
        }
        if (mUrl == null) {
            NetLog.getLogInstance().log("have no network");
            return ;
        }

        // 修改下载versions命令
        ServiceConfigManager.getInstanse(mCtx)
                .setDownzipHaveWifiTaskWait(false);
        // The poll time is recorded before the thread starts, so checks that arrive while the
        // download runs see a fresh time.
        ServiceConfigManager.getInstanse(mCtx)
                .setPollVersionsTime(System.currentTimeMillis());
        // The attempt is marked successful up front; downloadFailure or a parse exception sets it
        // back.
        mbSucess = true;
        Thread thread = new Thread() {
            @Override
            public void run() {
                try {
                    if(TextUtils.isEmpty(mPath))
                        mPath = UpdateManager.getInstance().getUpdateDataPath(
                            "versions_get");

                    if (TextUtils.isEmpty(mPath))
                        return;

                    if (mData == null) {
                        mData = new VersionsData();
                    }

                    NetLog.getLogInstance().log(
                            "getversions, begin, url = " + mUrl + " path = "
                                    + mPath);

                    HttpDownload httpDownload = new HttpDownload();
                    // The old result file is deleted first, so a failed download cannot leave
                    // stale data for downloadSuccess to parse.
                    new File(mPath).delete();
                    // Query parameters from UrlParamBuilder are appended on each attempt; mUrl
                    // itself holds only the host and path.
                    String sUrl = mUrl + UrlParamBuilder.getGetVersionsUrlParam();
                    // The singleton is the observer, so results arrive in downloadObserver; no
                    // extra parameter is passed.
                    httpDownload.downloadData(sUrl, mPath,
                            instance, null);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        thread.setName("getversions");
        thread.start();
    }

    private void initDelayTimer() {
        // When mCtx is null nothing is created, and mAlarm and mSender stay null.
        if (mCtx != null) {
            mFilter = new IntentFilter();
            mFilter.addAction(TIMER_ACTION);
            mDelayDataReceiver = new TimerReceiver();
            mIntent = new Intent();
            mIntent.setAction(TIMER_ACTION);
            // Request code 0 and flags 0 give the broadcast PendingIntent for TIMER_ACTION that
            // the alarm fires.
            mSender = PendingIntent.getBroadcast(mCtx, 0,
                    mIntent, 0);
            mCtx.registerReceiver(mDelayDataReceiver, mFilter);
            mAlarm = (AlarmManager) mCtx
                    .getSystemService(Context.ALARM_SERVICE);
        }
    }


    class TimerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only TIMER_ACTION triggers a check, and startNetControl still applies the eight-hour
            // rule.
            if (intent.getAction().equals(
                    TIMER_ACTION)) {
                startNetControl();
                NetLog.getLogInstance()
                        .log("---- onReceive ---- has been called, "
                                + "will check getversion new version-----");
            }
        }
    }

    @Override
    public void networkComing(final boolean isWifi) {
        if (mHandler == null) {
            // new Handler() binds to the calling thread's Looper, so the first caller decides
            // which thread runs the delayed checks.
            mHandler = new Handler();
        }
        if (mHandler != null) {
            NetRetryLog.getLogInstance().log(
                    "network comong" + getClass().toString() + isWifi);
            // The check runs 20 seconds after the network event.
            mHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    NetRetryLog.getLogInstance().log(
                            "NetReqMananger wifiComing()");
                    long pollTime = ServiceConfigManager.getInstanse(
                            mCtx).getPollVersionsTime();

                    boolean bAgin = false;
                    boolean bDown = ServiceConfigManager
                            .getInstanse(mCtx).getDownzipHaveWifiTaskWait();
                    // A faster retry is allowed when the last attempt failed or a download is
                    // waiting for Wi-Fi.
                    if (mbSucess == false || (bDown == true)) {
                        bAgin = true;
                    }

                    long interval = 0;
                    if(isWifi){
                        // wifi 2小时自动更新一次
                        interval = INTERVAL_CHECK_VERSIONS_UPDATE / 4;
                    }else{
                        // 移动网络6小时自动更新一次
                        interval = INTERVAL_CHECK_VERSIONS_UPDATE * 3 / 4;
                    }

                    // 连续4次失败不重试
                    if (mFailureCount < 4) {
                        NetRetryLog.getLogInstance().log(
                                this.getClass().toString() + " mbScu= "
                                        + mbSucess + " bAgin= " + bAgin);
                        // Example: on Wi-Fi with the last poll 2.5 hours ago, the 2-hour interval
                        // has passed; on mobile with the last poll 10 minutes ago, the check
                        // passes only because bAgin holds and more than 3 minutes have elapsed.
                        if (pollTime + interval < System
                                .currentTimeMillis()
                                || (bAgin && pollTime + 3 * 60 * 1000 < System
                                .currentTimeMillis())) {
                            NetRetryLog.getLogInstance().log(
                                    "getversions retry");
                            startDownload();
                        }
                    }
                }
            }, 20 * 1000);
        }
    }

}
