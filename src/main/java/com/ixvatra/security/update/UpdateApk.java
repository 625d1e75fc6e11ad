/*
 * Runs the alterel.apk update step. run clears the error and reports a start code, calls
 * processApk unless stopped, and always reports a final code. processApk exits early when the
 * version ini says no update is due. It reuses a local package whose MD5 matches the listed
 * version and checks disk space. Otherwise it streams bytes to the download path through a
 * UrlNotify that advances progress and can abort. setUpdateIni must be called before run, or
 * nothing happens.
 */
package com.ixvatra.security.update;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Downloads alterel.apk as described by the info ini and reports each stage through
 * triggerMonitor codes.
 */
public class UpdateApk extends UpdateTask {

    /**
     * Read through getProgress while the download callback writes these plain int fields.
     */
    public static class Progress {
        public int totalBytes; // 需要下载的字节数
        public int recvedBytes;// 接收到的字节数
    }

    private Progress progress = new Progress();
    private IniResolver versionIni;
    private IniResolver infoIni;

    public UpdateApk() {
        super(2);
    }

    public Progress getProgress() {
        return progress;
    }

    public void setUpdateIni(IniResolver iniVersion, IniResolver iniApk) {
        versionIni = iniVersion;
        infoIni = iniApk;
    }

    public void run() {
        setLastError(0);
        triggerMonitor(3);
        if (! checkStopped()) {
            processApk();
        }
        triggerMonitor(8);
    }

    // 处理apk下载
    private void processApk() {
        try {
            if (! needToUpdate()) { return; }
            UpdateManager mgr = UpdateManager.getInstance();
            if (! mgr.initApkDownDir()) {
                setLastError(5);
                return;
            }
            String apkVer = mgr.getApkVersion();
            // The item name comes from matchWildcard using the current APK version. Its entry in
            // infoIni supplies the size and download details.
            String item = UpdateIni.matchWildcard(infoIni, "alterel.apk", apkVer);
            final UpdateIni.Item apkItem = new UpdateIni.Item();
            apkItem.initFromIni(infoIni, item);
            progress.totalBytes = apkItem.size;
            triggerMonitor(4);
            // 检测文件的MD5,确认本地的安装包是否已经存在
            boolean existed = mgr.checkApkExisted(versionIni.getValue("version", "alterel.apk"));
            if (existed) {
                // The local package counts as fully received, so progress reads complete and the
                // download is skipped.
                progress.recvedBytes = apkItem.size;
                triggerMonitor(5);
                triggerMonitor(7);
                return;
            }
            // 检测磁盘空间
            if (! mgr.hasEnoughDiskForApk(apkItem.evaluateSize())) {
                setLastError(8);
                return;
            }
            // 开始下载
            FileOutputStream oss = null;
            try {
                oss = new FileOutputStream(mgr.getApkDownPath());
                // The anonymous callback needs an effectively final reference, while oss must stay
                // assignable so the finally block can close it.
                final FileOutputStream os = oss;
                UrlNotify notify = new UrlNotify() {
                    public int urlDown(byte[] buf, int len) {
                        int ret = 0;
                        try {
                            os.write(buf, 0, len);
                            progress.recvedBytes += len;
                            triggerMonitor();
                            if (isStopped()) {
                                // The stop request is checked only after the current chunk has
                                // already been written.
                                ret = 2;
                            }
                        } catch (IOException e) {
                            ret = 6;
                        }
                        return ret;
                    }
                };
                triggerMonitor(5);
                int ret = urlDownloadPath2(apkItem, notify);
                if (ret != 0) {
                    // Returning here still runs the inner finally, which closes the stream, and
                    // the outer finally, which sees the non-zero error and deletes the partial
                    // file.
                    setLastError(ret);
                    return;
                }
            } finally {
                if (oss != null) {
                    try {
                        oss.close();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }catch(java.lang.Error er){
                    	er.printStackTrace();
                    }
                }
            }
            // 更新安装包信息
            if (mgr.updateApk(apkItem)) {
                triggerMonitor(7);
            } else {
                setLastError(7);
            }
        } catch (Exception e) {
            // Any unexpected exception, including one from ini parsing, sets an error and so
            // triggers the cleanup below.
            setLastError(3);
        } finally {
        	// 出错时删除未完成的安装包
        	if (getLastError() != 0) {
	        	try {
					UpdateManager mgr = UpdateManager.getInstance();
					File downFile = new File(mgr.getApkDownPath());
					if (downFile.exists()) {
						downFile.delete();
					}
	            } catch (Exception ex) {
	            }
        	}
        }
    }

    // 判断是否需要下载
    private boolean needToUpdate() {
        // Without setUpdateIni, processApk returns before touching the disk.
        if (versionIni == null) return false;
        UpdateManager mgr = UpdateManager.getInstance();
        String apkVer = mgr.getApkVersion();
        // The switch parsed for the current version can veto the update before the version
        // comparison runs.
        if (! canUpdateApk(UpdateIni.parseUpdateSwitch(versionIni, apkVer))) {
            return false;
        }
        return needToUpdate(versionIni, "alterel.apk", apkVer);
    }
}
