/*
 * On a new install, deletes a fixed set of database files on a background worker. startPrepare
 * submits one ExtractFileTask to a single-thread executor, and the stored future turns later calls
 * into no-ops, so each manager instance runs the cleanup at most once. The task reads
 * KCleanCloudPref's new-install flag. If the flag is set, it deletes each listed file that exists
 * under the app's database directory.
 */
package com.alterel.cleancloud.core;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class KCleanCloudSignManager {

    private static KCleanCloudSignManager sRef = null;

    public static synchronized KCleanCloudSignManager getInstance() {
        if (sRef == null) {
            sRef = new KCleanCloudSignManager();
        }
        return sRef;
    }

    /**
     * Names resolved through Context.getDatabasePath, so they are relative to the app's database
     * directory; the journal entries cover leftover temporary files next to the databases.
     */
    private static final String[] DELETE_FILE_LIST_IN_DATABASES = {
            "pkgquery_hf.db",
            "residual_cache.db",
            "pkgcache_hf.db",
            "pkgcache_showinfo_hf.db",
            "appinfo_hf.db",
            "pkgquery_hf.db.tmp-journal",
            "pkgcache_hf.db.tmp-journal",
            "pkgcache_showinfo_hf.db.tmp-journal"
    };
    /**
     * Core size 0, max 1 and an unbounded queue: tasks run one at a time on a thread made on
     * demand, which ends after 5 seconds idle.
     */
    private ThreadPoolExecutor  mExtractThreadHandler = new ThreadPoolExecutor(
            0, 1, 5, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
    private ExtractFileTask     mExtractFileTask = new ExtractFileTask();
    private volatile Future<?>  mExtractFileTaskFuture = null;
    
    public void startPrepare() {
        asyncExtractFile();
    }
    
    private void asyncExtractFile() {
        synchronized (KCleanCloudSignManager.this) {
            // Checked under the instance lock so that concurrent callers submit the task only
            // once; the future is never cleared, so no second run can be queued.
            if(null == mExtractFileTaskFuture) {
                mExtractFileTaskFuture = mExtractThreadHandler.submit(mExtractFileTask);
            }
        }
    }

    private class ExtractFileTask implements Runnable {
        public ExtractFileTask() {}
        @Override
        public void run() {
            if(Thread.currentThread().isInterrupted()) {
                Thread.currentThread().interrupt();
            }
            extractFile();
        }
    }

    /**
     * Returns false only for a null context. Null or empty arrays and empty names are skipped, and
     * delete results are ignored, so true does not mean every file is gone.
     */
    static boolean deleteFilesInDatabsesDir(Context context, String[] fileNames) {
        if (context == null) {
            return false;
        }
        if (fileNames != null && fileNames.length > 0) {
            for(String fileName : fileNames) {
                if (!TextUtils.isEmpty(fileName)) {
                    File file = context.getDatabasePath(fileName);
                    boolean exist = file.exists();
                    if (exist) {
                        file.delete();
                    }
                }
            }
        }
        return true;
    }

    /**
     * Reads the application context and the new-install flag at call time. Run it after
     * AppGlobalData has a context, or deletion returns false without doing anything.
     */
    public static void extractFile() {
        Context context = AppGlobalData.getApplicationContext();
        boolean isNewInstall = KCleanCloudPref.getInstanse().isNewInstall();
        if (isNewInstall) {
            deleteFilesInDatabsesDir(context, DELETE_FILE_LIST_IN_DATABASES);
            return;
        }
    }

}
