/*
 * Keeps a per-language wizard configuration file in step with the CMWizard version that the cloud
 * announces. The base constructor subscribes each instance to cloud version index notifications.
 * monitorNotify compares the announced version with the one stored in ServiceConfigManager under
 * the class tag, then starts an HTTP download into the update data directory. The download
 * callback records the announced version only after the file parses as JSON, so a failed or
 * malformed download leaves the stored version as it was and a later notification tries again.
 * msVersion carries the announced version from the notification to the callback.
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

public class ItemCMWizardReqVer extends ItemReqVer {
    private static final String TAG = "ItemCMWizardReqVer";
    /**
     * Holds the value from the latest notification and is read again when a download succeeds, so
     * a newer notification that arrives mid-download changes what gets recorded.
     */
    private String msVersion = null;

    public ItemCMWizardReqVer() {
    }

    @Override
    public int monitorNotify(int type, Object data, Object source) {
        // Other notification types and payloads that are not an ArrayMap are ignored; every path
        // returns 1.
        if (type != MonitorManager.TYPE_CLOUD_DATA_VERSION_INDEX || data == null || !(data instanceof ArrayMap)) {
            return 1;
        }
        ArrayMap<String, String> map = (ArrayMap) data;
        this.msVersion = map.get(CItemIDs.NET_CLOUD_CMWIZARD);
        // Stays -1 when the map has no non-empty CMWizard entry, so no cache wipe happens, but the
        // file-existence check below still runs.
        int nResult = -1;
        if (this.msVersion != null && this.msVersion.length() > 0) {
            String sCurrentVersion = getCurrentVersion();
            nResult = VersionUtils.compare(this.msVersion, sCurrentVersion);
        }
        // A newer version drops the cache first; otherwise download only if the file is missing
        if (nResult > 0) {
            cleanCache();
            startDownload();
        } else {
            // When the version is not newer, a download still happens if the file for the current
            // language is absent, for example after the language changes and getPath points to a
            // new name.
            File file = new File(getPath());
            if (!file.exists()) {
                startDownload();
            }
        }
        return 1;
    }

    /**
     * The name ends with the language parameter, so each language keeps its own file in the same
     * directory; calling this also creates that directory through getDir.
     */
    public static String getPath() {
        String path = getDir() + File.separator + "cm_wizard_cfg_res_" + UrlParamBuilder.getCMLanguageParam(MoSecurityApplication.getInstance().getApplicationContext());
        return path;
    }

    /**
     * Creates the directory on each call and ignores the result of mkdirs, so the path is returned
     * either way.
     */
    public static String getDir() {
        String sPath = UpdateManager.getInstance().getUpdateDataPath(null);
        sPath = sPath + File.separator + "cmwizard";
        File f = new File(sPath);
        f.mkdirs();
        return sPath;
    }

    /**
     * Deletes only plain files directly inside the wizard directory, which removes every
     * language's file and leaves subdirectories alone.
     */
    private void cleanCache() {
        String cachePath = getDir();
        File f = new File(cachePath);
        File[] filist = f.listFiles();
        if (filist != null && filist.length > 0) {
            for (File file : filist) {
                if (file.exists() && file.isFile()) {
                    file.delete();
                }
            }
        }
    }

    /**
     * Overwrites the stored version under the same key that getCurrentVersion reads, so the next
     * comparison runs against "0" instead of the last downloaded version.
     */
    public static void resetVersionManually() {
        Context ctx = MoSecurityApplication.getInstance().getApplicationContext();
        ServiceConfigManager.getInstanse(ctx).setStringValue(TAG, "0");
    }

    @Override
    public void setCurrentVersion(String sVer) {
        Context ctx = MoSecurityApplication.getInstance().getApplicationContext();
        ServiceConfigManager.getInstanse(ctx).setStringValue(TAG, sVer);
    }

    @Override
    public String getCurrentVersion() {
        Context ctx = MoSecurityApplication.getInstance().getApplicationContext();
        // Returns an empty string until a version has been stored.
        String sVer = ServiceConfigManager.getInstanse(ctx).getStringValue(TAG, "");
        return sVer;
    }

    private void startDownload() {
        String sUrl = UpdateManager.getInstance().getServerRoot("https://www.update-service.example") + "/api/GetCloudWizard" + UrlParamBuilder.getUrlParam();
        HttpDownload hd = new HttpDownload();
        final String sPath = getPath();
        reportInfoc(900);
        hd.downloadData(sUrl, sPath, new Download.DownloadObserver() {
            @Override
            public void downloadObserver(int nType, int nParam1, int nParam2, Object obj) {
                BufferedReader reader = null;
                // Type 3 with code 1000 is handled as a finished download and any other type-3
                // code is only reported; other types fall through with no action.
                if (nType == 3 && nParam1 == 1000) {
                    try {
                        try {
                            try {
                                reader = new BufferedReader(new FileReader(new File(sPath)));
                                StringBuffer jsonStrSb = new StringBuffer();
                                // Lines are joined without separators before parsing, so line
                                // breaks inside the file are dropped.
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
                                    // Reached only when the whole file parsed as a JSON object;
                                    // this is the one place a successful download moves the stored
                                    // version forward.
                                    ItemCMWizardReqVer.this.setCurrentVersion(ItemCMWizardReqVer.this.msVersion);
                                    ItemCMWizardReqVer.this.reportInfoc(nParam1);
                                }
                            } catch (JSONException je) {
                                ItemCMWizardReqVer.this.deleteTmpFile();
                                je.printStackTrace();
                                ItemCMWizardReqVer.this.reportInfoc(1016);
                                if (reader != null) {
                                    try {
                                        reader.close();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            } catch (Exception e2) {
                                ItemCMWizardReqVer.this.reportInfoc(1001);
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
                    // Failure codes from the downloader are passed on as they are; reader is still
                    // null on this branch, so the finally does nothing.
                    try {
                        ItemCMWizardReqVer.this.reportInfoc(nParam1);
                    } catch (Exception e7) {
                        ItemCMWizardReqVer.this.reportInfoc(1001);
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
     * Removes only the file for the current language; files for other languages stay.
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
