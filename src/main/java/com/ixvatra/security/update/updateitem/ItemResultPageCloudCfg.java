/*
 * Reacts to a cloud data version notification. When the version it carries for the result-page
 * cloud entry compares newer than the version saved in service config, it downloads that data to a
 * local file. Only when the file parses as JSON does it store the new version. monitorNotify keeps
 * the announced version in msVersion, and the asynchronous download callback reads that field
 * later to persist it. The outcome codes from each attempt go to reportInfoc.
 */
package com.ixvatra.security.update.updateitem;

import android.content.Context;

import android.util.ArrayMap;

import com.alterel.common.UrlParamBuilder;
import com.alterel.configmanager.ServiceConfigManager;
import com.ixvatra.security.MoSecurityApplication;
import com.ixvatra.security.monitor.MonitorManager;
import com.ixvatra.security.update.UpdateManager;
import com.ixvatra.security.update.VersionUtils;
import com.ixvatra.security.update.netreqestmanager.Download;
import com.ixvatra.security.update.netreqestmanager.HttpDownload;
import com.ixvatra.security.update.netreqestmanager.NetLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

// 结果页云端配置
public class ItemResultPageCloudCfg extends ItemReqVer {
    private String TAG = "ItemResultPageCloudCfg";
    private String msVersion = null;

    @Override
    public int monitorNotify(int type, Object param1, Object param2) {

        // Every path returns 1, whether the notification is ignored or acted on.
        if(type != MonitorManager.TYPE_CLOUD_DATA_VERSION_INDEX)
            return 1;

        if(param1 == null || !(param1 instanceof ArrayMap))
            return 1;

        @SuppressWarnings("unchecked")
        ArrayMap<String, String > map = (ArrayMap<String, String >)param1;

        // Kept in a field rather than a local because the download callback runs later and saves
        // this value once the file is valid.
        msVersion = map.get(CItemIDs.NET_CONTROL_RESULT_PAGE_CLOUD_STRING_ID);


        // A null or empty announced version leaves -1, so no download starts.
        int nResult = -1;
        if (msVersion != null && msVersion.length() > 0) {
            String sCurrentVersion = getCurrentVersion();
            nResult = VersionUtils.compare(msVersion, sCurrentVersion);
        }

        // Only a positive result from VersionUtils.compare, the announced version ranking above
        // the stored one, starts a download.
        if (nResult > 0) {
            startDownload();
        }

        return 1;
    }

    @Override
    public void setCurrentVersion(String sVer) {
        Context ctx = MoSecurityApplication.getInstance().getApplicationContext();
        // TAG doubles as the config key, so changing its text orphans any version already stored.
        ServiceConfigManager.getInstanse(ctx).setStringValue(TAG,sVer);
    }

    @Override
    public String getCurrentVersion() {
        Context ctx = MoSecurityApplication.getInstance().getApplicationContext();
        // Returns an empty string when no version has been stored yet.
        String sVer = ServiceConfigManager.getInstanse(ctx).getStringValue(TAG, "");
        return sVer;
    }

    public static String getPath() {
        String sPath =UpdateManager.getInstance().getUpdateDataPath("resultpage_cloud_cfg_res");
        return sPath;
    }

    /**
     * 开始下载
     */
    private void startDownload() {
        String sUrl = UpdateManager.getInstance().getServerRoot("https://api.example") + "/api/GetCloudPriority";
        // Query parameters from UrlParamBuilder are appended directly to the path.
        sUrl = sUrl + UrlParamBuilder.getUrlParam();

        HttpDownload hd = new HttpDownload();
        final String sPath = getPath();

        hd.downloadData(sUrl, sPath, new Download.DownloadObserver() {
            @Override
            public void downloadObserver(int nType, int nParam1, int nParam2, Object Object) {

                // Type 3 with code 1000 is handled as a finished download whose file can be read;
                // other type-3 codes are only reported.
                if ((3 == nType) && (1000 == nParam1)) {
                    //读取文件内容
                    BufferedReader reader = null;
                    try {
                        reader = new BufferedReader(new FileReader(new File(sPath)));
                        String sLine = null;
                        StringBuffer sb = new StringBuffer();
                        // readLine strips line breaks, so the lines are joined with no separators,
                        // which leaves JSON text valid.
                        while ( (sLine = reader.readLine()) != null) {
                            sb.append(sLine);
                        }

                        String sResponse = sb.toString();
                        NetLog.getLogInstance().log(sResponse);

                        // The constructor throws JSONException for text that is not a JSON object,
                        // so execution continues past here only for valid content.
                        JSONObject objJson = new JSONObject(sResponse);

                        if (objJson != null) {
                            // Because the version is saved only here, a failed download leaves the
                            // older stored version, and the next notification tries again.
                            setCurrentVersion(msVersion);

                            //文件读取成功了
                            reportInfoc(nParam1);
                        }
                    } catch (JSONException jE) {
                        // Invalid content is deleted and reported as 1016; other failures, such as
                        // a missing file, report 1001 and leave the file in place.
                        deleteTmpFile();
                        jE.printStackTrace();
                        reportInfoc(1016);
                    } catch (Exception e) {
                        reportInfoc(1001);
                    } finally {
                        if (null != reader) {
                            try {
                                reader.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }


                } else if ((3 == nType) && (1000 != nParam1)) {
                    reportInfoc(nParam1);
                }
            }
        }, null);
    }

    private void deleteTmpFile() {
        String sPath = getPath();
        File f = new File(sPath);
        if (f != null) {
            if (f.exists()) {
                f.delete();
            }
        }
    }

    //数据上报
    private void reportInfoc(int nType) {
    }
}
