/*
 * Coordinates cloud configuration for processes other than the UI process. A lazily created
 * singleton reads the downloaded files into CloudCfgData on a background thread and answers string
 * lookups from that data. When a download completes, the callback promotes each .new file to its
 * final name and records its version. It then reparses the files and stores the update time. A
 * flag guarded by a lock lets only one parse run at a time, and a parse requested during another
 * is dropped.
 */
package com.alterel.cloudconfig;

import android.content.Context;

import com.alterel.common.CMLogWrapper;
import com.alterel.configmanager.ServiceConfigManager;
import com.alterel.watcher.BackgroundThread;
import com.ixvatra.security.MoSecurityApplication;
import com.ixvatra.security.RuntimeCheck;

import java.io.File;

public class CloudCfgManager {

    public static final int CLOUD_CFG_UPDATE_BY_SERVER = 2;

    /**
     * volatile lets the double-checked locking in getInstance see a fully built instance without
     * taking the lock on every call.
     */
    private static volatile CloudCfgManager mInstance = null;

    private CloudCfgDownload mCloudCfgDownload = null;
    private CloudCfgParser mCloudCfgParser = null;

    /**
     * True while initLocalCfg is parsing; it is read and written only inside mInitSyncObj.
     */
    private Boolean mIsIniting = false;
    private final Object mInitSyncObj = new Object();

    public static CloudCfgManager getInstance () {
        if (mInstance != null) {
            return mInstance;
        }

        synchronized (CloudCfgManager.class) {
            if (mInstance == null) {
                mInstance = new CloudCfgManager();
            }
        }
        return mInstance;
    }

    /**
     * In the UI process this always returns the default, because initCfg never loads data there.
     */
    public String getCloudCfgStringValue (String category, String key, String defaultValue) {
        if (RuntimeCheck.IsUIProcess()
                || CloudCfgData.getInstance() == null) {
            return defaultValue;
        }

        return CloudCfgData.getInstance().getStringValue(category, key, defaultValue);
    }

    public void initCfg () {
        if (RuntimeCheck.IsUIProcess()) {
            return;
        }

        //从本地文件读取配置项
        BackgroundThread.post(new Runnable() {
            @Override
            public void run() {
                if (!initLocalCfg()) {
                    //初始化失败，待处理
                }
            }
        });
    }

    /**
     * Returns false without parsing when another parse is running. The finally block clears the
     * flag even if parsing throws, so later calls are not locked out.
     */
    private boolean initLocalCfg () {
        boolean result = true;
        synchronized (mInitSyncObj) {
            if (mIsIniting) {
                return false;
            }
            mIsIniting = true;
        }

        try {
            if (mCloudCfgParser == null) {
                mCloudCfgParser = new CloudCfgParser();
            }

            if (mCloudCfgDownload == null) {
                mCloudCfgDownload = new CloudCfgDownload(mDLCompletedNotify);
            }

            String fileRoot = mCloudCfgDownload.getCloudConfigSavePath();
            int iret = mCloudCfgParser.parseLocalCfg(fileRoot);
            result = (iret == CloudCfgParser.PARSE_RESULT_SUCCESS);
        } finally {
            synchronized (mInitSyncObj) {
                mIsIniting = false;
            }
        }

        return result;
    }

    /**
     * Renaming removes every .new, so cpu.new becomes cpu. The old file is deleted first so the
     * rename has a free target, and a missing version is stored as 0.
     */
    private CloudCfgDownload.DownloadCompletedNotify mDLCompletedNotify = new CloudCfgDownload.DownloadCompletedNotify() {

        @Override
        public void notifyCompleted() {
            CMLogWrapper.cloudCfgLog("get cloud Cfg completed");
            if(mCloudCfgDownload == null
                    ||CloudCfgData.getInstance().getMainCloudCfg()==null){
                return;
            }
            Context context = MoSecurityApplication.getInstance().getApplicationContext();
            for (File f : mCloudCfgDownload.getUpdateFile()) {
                String fname = f.getName();
                if(fname.endsWith(".new")){
                    fname = fname.replace(".new","");
                    File dstFile = new File(f.getParent()+"/"+fname);
                    if (dstFile.exists()) {
                        dstFile.delete();
                    }
                    f.renameTo(dstFile);
                    String version = CloudCfgData.getInstance().getMainCloudCfg().getValue(fname, "version");
                    ServiceConfigManager.getInstanse(context).setCloudCfgVersion(fname, version==null?"0":version);
                }
            }

            // If a parse is already running, this call returns false, and the renamed files are
            // not read until the next initLocalCfg.
            initLocalCfg();

            ServiceConfigManager.getInstanse(MoSecurityApplication.getInstance().getApplicationContext()).setCloudUpdateTime(System.currentTimeMillis());
            brocastDataRefresh(CLOUD_CFG_UPDATE_BY_SERVER);
        }

    };

    /**
     * Creates the downloader on first use and passes forceUpgrade straight to getCloudMainCfg; the
     * result arrives through mDLCompletedNotify.
     */
    public void startUpdateCloudCfg (boolean forceUpgrade) {
        if (mCloudCfgDownload == null) {
            mCloudCfgDownload = new CloudCfgDownload(mDLCompletedNotify);
        }

        mCloudCfgDownload.getCloudMainCfg(forceUpgrade);
    }

    private void brocastDataRefresh(int type) {
    }

}
