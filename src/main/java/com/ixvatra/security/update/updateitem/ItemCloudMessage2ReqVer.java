/*
 * Keeps the cloud message resource in step with the cloudMsgEx version from the cloud version
 * index. The base constructor subscribes each instance, and monitorNotify downloads only when the
 * announced version compares newer than the one stored under the class name in
 * ServiceConfigManager. Downloads go into a working file. Once it parses as JSON, the callback
 * records the announced version and copies the file to a .default sibling, so the download path
 * never writes to the default copy directly. msVersion carries the announced version from the
 * notification to the callback.
 */
package com.ixvatra.security.update.updateitem;

import android.content.Context;

import android.util.ArrayMap;

import com.alterel.common.UrlParamBuilder;
import com.alterel.configmanager.ServiceConfigManager;
import com.ixvatra.security.MoSecurityApplication;
import com.ixvatra.security.monitor.MonitorManager;
import com.ixvatra.security.update.FileUtils;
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

public class ItemCloudMessage2ReqVer extends ItemReqVer {
    /**
     * Key for the stored version; resetVersionManually writes the same literal because a static
     * method cannot read this instance field.
     */
    private String TAG = "ItemCloudMessage2ReqVer";
    private String msVersion = null;

    public ItemCloudMessage2ReqVer() {
    }

    @Override
    public int monitorNotify(int type, Object data, Object source) {
        if (type == MonitorManager.TYPE_CLOUD_DATA_VERSION_INDEX && data != null && (data instanceof ArrayMap)) {
            ArrayMap<String, String> map = (ArrayMap) data;
            this.msVersion = map.get(CItemIDs.NET_CLOUD_MESSAGE_VERSION2);
            // Stays -1 when cloudMsgEx is missing or empty, so nothing is downloaded; unlike the
            // wizard item, a missing local file does not start a download either.
            int nResult = -1;
            if (this.msVersion != null && this.msVersion.length() > 0) {
                String sCurrentVersion = getCurrentVersion();
                nResult = VersionUtils.compare(this.msVersion, sCurrentVersion);
            }
            if (nResult > 0) {
                startDownload();
            }
        }
        // Returns 1 whatever the notification type.
        return 1;
    }

    /**
     * Puts "0" under the same key that getCurrentVersion reads, so the next announced version is
     * compared against "0".
     */
    public static void resetVersionManually() {
        Context ctx = MoSecurityApplication.getInstance().getApplicationContext();
        ServiceConfigManager.getInstanse(ctx).setStringValue("ItemCloudMessage2ReqVer", "0");
    }

    @Override
    public void setCurrentVersion(String sVer) {
        Context ctx = MoSecurityApplication.getInstance().getApplicationContext();
        ServiceConfigManager.getInstanse(ctx).setStringValue(this.TAG, sVer);
    }

    @Override
    public String getCurrentVersion() {
        Context ctx = MoSecurityApplication.getInstance().getApplicationContext();
        // Returns an empty string until a version has been stored.
        String sVer = ServiceConfigManager.getInstanse(ctx).getStringValue(this.TAG, "");
        return sVer;
    }

    /**
     * Working file that downloads are written into; it is deleted when its content fails to parse.
     */
    private String getPath() {
        String sPath = UpdateManager.getInstance().getUpdateDataPath("cloud_string_res_2");
        return sPath;
    }

    /**
     * The working path plus ".default"; the download callback fills it by copying the working file
     * after a successful parse.
     */
    public static String getDefaultPath() {
        String sPath = UpdateManager.getInstance().getUpdateDataPath("cloud_string_res_2") + ".default";
        return sPath;
    }

    public void copyTmp2DefaultFile() {
        FileUtils.copyFile(getPath(), getDefaultPath());
    }

    private void startDownload() {
        String sUrl = UpdateManager.getInstance().getServerRoot("https://www.update-service.example") + "/api/GetCloudMsgEx" + UrlParamBuilder.getUrlParam();
        HttpDownload hd = new HttpDownload();
        final String sPath = getPath();
        hd.downloadData(sUrl, sPath, new Download.DownloadObserver() {
            @Override
            public void downloadObserver(int nType, int nParam1, int nParam2, Object obj) {
                BufferedReader reader = null;
                // Type 3 with code 1000 is handled as a finished download and any other type-3
                // code is only reported; other types do nothing.
                if (nType == 3 && nParam1 == 1000) {
                    try {
                        try {
                            try {
                                reader = new BufferedReader(new FileReader(new File(sPath)));
                                StringBuffer jsonStrSb = new StringBuffer();
                                // Lines are concatenated without separators, so the parsed text
                                // has no line breaks.
                                while (true) {
                                    String line = reader.readLine();
                                    if (line == null) {
                                        break;
                                    }
                                    jsonStrSb.append(line);
                                }
                                String jsonStr = jsonStrSb.toString();
                                NetLog.getLogInstance().log(jsonStr);
                                JSONObject objJson = new JSONObject(jsonStr);
                                if (objJson != null) {
                                    // The version is stored before the copy, so if copyFile
                                    // throws, the catch below reports 1001 while the version
                                    // already counts as current.
                                    ItemCloudMessage2ReqVer.this.setCurrentVersion(ItemCloudMessage2ReqVer.this.msVersion);
                                    ItemCloudMessage2ReqVer.this.reportInfoc(nParam1);
                                    ItemCloudMessage2ReqVer.this.copyTmp2DefaultFile();
                                }
                            } catch (JSONException je) {
                                ItemCloudMessage2ReqVer.this.deleteTmpFile();
                                je.printStackTrace();
                                ItemCloudMessage2ReqVer.this.reportInfoc(1016);
                                if (reader != null) {
                                    try {
                                        reader.close();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            } catch (Exception e2) {
                                ItemCloudMessage2ReqVer.this.reportInfoc(1001);
                                if (reader != null) {
                                    try {
                                        reader.close();
                                    } catch (IOException e3) {
                                        e3.printStackTrace();
                                    }
                                }
                            }
                        } catch (Throwable th) {
                            if (reader != null) {
                                try {
                                    reader.close();
                                } catch (IOException e4) {
                                    e4.printStackTrace();
                                }
                            }
                            throw th;
                        }
                    } finally {
                        if (reader != null) {
                            try {
                                reader.close();
                            } catch (IOException e5) {
                                e5.printStackTrace();
                            }
                        }
                    }
                } else if (nType == 3 && nParam1 != 1000) {
                    // Failure codes from the downloader are forwarded unchanged; reader is null on
                    // this branch.
                    try {
                        ItemCloudMessage2ReqVer.this.reportInfoc(nParam1);
                    } catch (Exception e7) {
                        ItemCloudMessage2ReqVer.this.reportInfoc(1001);
                    } finally {
                        if (reader != null) {
                            try {
                                reader.close();
                            } catch (IOException e6) {
                                e6.printStackTrace();
                            }
                        }
                    }
                }
            }
        }, null);
    }

    /**
     * Deletes only the working file, so the .default copy from an earlier successful download
     * survives.
     */
    private void deleteTmpFile() {
        String sPath = getPath();
        File f = new File(sPath);
        if (f != null && f.exists()) {
            f.delete();
        }
    }

    private void reportInfoc(int nType) {
    }
}
