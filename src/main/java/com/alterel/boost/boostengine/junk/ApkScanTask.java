/*
 * Walks external storage from its root, builds one APKModel per apk file found and decides whether
 * it is ticked, then wraps the list in an ApkResult. scan runs the same walk with start, per-file
 * progress, pre-finish and finish callbacks; scanSync runs it with no callback. When the setting
 * asks for it, the result is handed to BoostDataManager before either method returns.
 */
package com.alterel.boost.boostengine.junk;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;

import com.alterel.boost.boostengine.data.BoostDataManager;
import com.alterel.boost.boostengine.data.BoostResult;
import com.alterel.boost.boostengine.scan.BaseScanSetting;
import com.alterel.boost.boostengine.scan.BoostScanTask;
import com.alterel.dao.DaoFactory;
import com.alterel.model.APKModel;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Finds .apk files on external storage (task type 32). A file whose app is installed at the same
 * or a newer version, or that is no valid package, is ticked; one on the apk whitelist is marked
 * ignored and left unticked.
 */
public class ApkScanTask extends BoostScanTask<BaseScanSetting> {
    /**
     * Directories are entered only while depth is below this; the root is depth 0, so files up to
     * six levels under it are still listed.
     */
    private static final int MAX_DEPTH = 6;

    public ApkScanTask(Context context, BaseScanSetting setting) {
        super(context, setting);
    }

    @Override
    public int getType() {
        return 32;
    }

    @Override
    public BoostResult scanSync() {
        return doScan(null);
    }

    @Override
    public void scan(IScanTaskCallback callback) {
        if (callback != null) {
            callback.onScanStart();
        }
        // When the data manager is used, doScan has already stored this same object there, so
        // pre-finish and finish listeners get the stored result.
        ApkResult result = doScan(callback);
        if (callback != null) {
            callback.onScanPreFinish(result);
            callback.onScanFinish(result);
        }
    }

    private ApkResult doScan(IScanTaskCallback callback) {
        List<APKModel> apks = new ArrayList<APKModel>();
        // A missing storage root gives an empty result, which is still stored and returned.
        File root = Environment.getExternalStorageDirectory();
        if (root != null) {
            walk(root, 0, apks, callback);
        }
        ApkResult result = new ApkResult();
        result.updateData(apks);
        if (isUseDataManager()) {
            BoostDataManager.getInstance().updateResult(getType(), result);
        }
        return result;
    }

    private void walk(File dir, int depth, List<APKModel> apks, IScanTaskCallback callback) {
        // listFiles gives null for an unreadable directory, which is then skipped.
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            if (f.isDirectory()) {
                if (depth < MAX_DEPTH && !f.getName().startsWith(".")) {
                    walk(f, depth + 1, apks, callback);
                }
            } else if (f.getName().toLowerCase().endsWith(".apk")) {
                APKModel model = new APKModel(f.getPath());
                // A whitelisted file is marked ignored and its package is never read.
                if (DaoFactory.getJunkApkWhiteListDAO(mContext).queryExists(f.getPath())) {
                    model.setIgnore(true);
                    model.setCheck(false);
                } else {
                    model.setCheck(isInstalledOrBroken(f.getPath()));
                }
                apks.add(model);
                if (callback != null) {
                    callback.onScanProgress(model);
                }
            }
        }
    }

    private boolean isInstalledOrBroken(String path) {
        PackageManager pm = mContext.getPackageManager();
        // An archive the package manager cannot parse is ticked. Otherwise, with the installed app
        // at version 12, a file of version 10 or 12 is ticked and one of 15 is not; a file whose
        // package is not installed is never ticked.
        PackageInfo archive = pm.getPackageArchiveInfo(path, 0);
        if (archive == null) {
            return true;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(archive.packageName, 0);
            return installed.versionCode >= archive.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
