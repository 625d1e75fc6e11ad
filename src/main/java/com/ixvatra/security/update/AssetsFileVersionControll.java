/*
 * Sets up the data files described by a version.ini resolver, and keeps a process-wide record of
 * whether that pass finished. controllVersionSync stores the resolver, initializes UpdateManager,
 * then runs one of two passes under one shared mutex. The copy pass may redirect the data
 * directory to SD storage, runs a one-off cleanup of old database files, then registers each ini
 * section with UpdateManager. For each section it deletes the installed file and recopies it from
 * the APK through AssetsFileCopyUtils, recording the bundled version on success. The other pass
 * only registers the sections. clearDbFiles deletes, on a background thread, the installed files
 * whose type is 3.
 */
package com.ixvatra.security.update;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;

import com.alterel.configmanager.ServiceConfigManager;
import com.alterel.exception.AttachInfoException;
import com.garvelin.check.ConflictCommons;
import com.ixvatra.security.MoSecurityApplication;
import com.ixvatra.security.MyCrashHandler;
import com.ixvatra.security.RuntimeCheck;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Collection;
import java.util.Iterator;

public class AssetsFileVersionControll {
    /**
     * Marker stored in ServiceConfigManager once the old-database cleanup has run; while the
     * stored value equals it, deleteOlderVersionDB is skipped.
     */
    private static final String       VER_DELTE_OLD_DB    = "3";

    private static final String       ENCODING            = "utf-8";

    private static final String       VERSION_INI         = "version.ini";

    /**
     * Set only by controllVersionSync; clearDbFiles loads the bundled version.ini itself when this
     * is still null.
     */
    private IniResolver               mResVersionIni;

    /**
     * Cleared at the start of each pass and set only when the pass runs to the end; the early
     * return on a missing package leaves it false.
     */
    private boolean                   mIsCompleteVersionControll;

    private static AssetsFileVersionControll mInstance    = null;

    /**
     * Both passes lock this again while controllVersionSync already holds it; Java monitors are
     * reentrant, so the nested lock does not block.
     */
    private Object                    mMutex              = new Object();

    /**
     * Lazy singleton; the method is synchronized so concurrent first calls create only one
     * instance.
     */
    public static synchronized AssetsFileVersionControll getInstance() {
        if (null == mInstance) {
            mInstance = new AssetsFileVersionControll();
        }
        return mInstance;
    }

    private AssetsFileVersionControll() {
        mResVersionIni = null;
        mIsCompleteVersionControll = false;
    }

    public void controllVersionSync(IniResolver versionIni, boolean isCopyDb)
    {
        // A null resolver is ignored, leaving the previous resolver and state untouched.
        if (versionIni != null) {
            synchronized (mMutex) {
                mResVersionIni = versionIni;
                doVersionCtrl(isCopyDb);
            }
        }
    }

    public boolean getControllVersionState() {
        return mIsCompleteVersionControll;
    }

    private void doVersionCtrlWithCopyDb() {
        synchronized (mMutex) {
            mIsCompleteVersionControll = false;

            Context context = MoSecurityApplication.getInstance()
                    .getApplicationContext();
            ServiceConfigManager serverConfigManager = ServiceConfigManager
                    .getInstanse(context);
            boolean bRes = AssetsControlReporter.CheckShouldInstallDatabaseOnSd(context,mResVersionIni.getValue(
                    "data", "path_data"));
            // When SD installation applies, the data directory is switched before dataDir is read
            // below, so every dstPath in this pass points to the SD path.
            if (bRes)
            {
                UpdateManager.getInstance().setDataDir(FileUtils.addSlash(
                        serverConfigManager.getDbInstallSDPath()));
            }
            // Runs the cleanup once, then stores the marker so later passes skip it.
            if (!VER_DELTE_OLD_DB.equals(serverConfigManager
                    .GetCMVersionDelOlderDB())) {
                deleteOlderVersionDB(context);
                serverConfigManager.SetCMVersionDelOlderDB(VER_DELTE_OLD_DB);
            }

            int nOldVersionCode = serverConfigManager.getVersionCodeForUpdateData();

            Collection<String> itemList = mResVersionIni.getAllSection();
            Iterator<String> itemIter = itemList.iterator();
            try {
                // The ApplicationInfo is not kept; this only checks that the package resolves, and
                // returns before any item is handled when it does not.
                context.getPackageManager().getApplicationInfo( 
                        context.getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException ex) {
                ex.printStackTrace();
                return;
            }
            String dataDir = UpdateManager.getInstance().getDataDir();
            while (itemIter.hasNext()) {
                String id = itemIter.next();
                // The "data" and "config" sections hold global settings, not file items, so they
                // are not registered or copied.
                if (id.equals("data") || id.equals("config"))
                    continue;

                UpdateManager.Item item = new UpdateManager.Item();
                item.initFromIni(mResVersionIni, id);
                UpdateManager.getInstance().putItem(id, item);

                String dstPath = dataDir + item.dataPath;
                String versionRes = mResVersionIni.getValue(id, "version");
                String versionLoc = FileUtils.getFileVersion(item.fileType,
                        dstPath);

                
                // The stored code equals 1045 only after a copy pass has finished (it is written
                // at the end of the pass). In that case items are skipped when the compare returns
                // 0 or less, e.g. bundled "5" against local "5". With any other stored code, every
                // item is recopied.
                if (1045== nOldVersionCode ) {
                    if (VersionUtils.compare(versionRes, versionLoc) <= 0) {
                        continue;
                    }
                }


                // The installed file and its temporary file are removed before the copy, so a
                // failed copy leaves no stale file.
                UpdateManager.deleteTmpDatabaseFile(dstPath);
                new File(dstPath).delete();
                // if delete has failed the first time, report it once with a
                // listing of the directory
                if (!serverConfigManager.isProbeDbCopyRpted()
                        && new File(dstPath).exists()) {
                    serverConfigManager.setProbeDbCopyRpted(true);
                    File tempfile = new File(context.getCacheDir(),
                            "cache_crash_tmp" + System.currentTimeMillis()
                                    + ".txt");
                    listDirToFile(new File(dstPath).getParent(), tempfile);
                    MyCrashHandler.getInstance().throwOne(
                            new AttachInfoException(tempfile, dstPath
                                    + " delete failed"), false);
                }
                String pathRes = mResVersionIni.getValue(id, "path_res");
                RuntimeCheck.CheckServiceProcess();
                if (AssetsFileCopyUtils
                        .copyFileFromApk(context, pathRes, dstPath)) {
                    // The version is recorded only after a successful copy; on failure the old
                    // recorded version stays.
                    serverConfigManager.setFileVersion(dstPath, versionRes);
                }
            }

            // Storing the constant here enables the version-compare skip on the next pass.
            serverConfigManager.setVersionCodeForUpdateData(1045);
            mIsCompleteVersionControll = true;
        }  // synchronized (mMutex)
    }

    /**
     * Registers items with UpdateManager without touching any files; the completion flag follows
     * the same clear-then-set pattern as the copy pass.
     */
    private void doVersionCtrlWithOutCopyDb() {
        synchronized (mMutex) {
            mIsCompleteVersionControll = false;

            Context context = MoSecurityApplication.getInstance()
                    .getApplicationContext();
            ServiceConfigManager.getInstanse(context);

            Collection<String> itemList = mResVersionIni.getAllSection();
            Iterator<String> itemIter = itemList.iterator();
            while (itemIter.hasNext()) {
                String id = itemIter.next();
                if (id.equals("data") || id.equals("config")) {
                    continue;
                }
                UpdateManager.Item item = new UpdateManager.Item();
                item.initFromIni(mResVersionIni, id);
                UpdateManager.getInstance().putItem(id, item);
            }
            mIsCompleteVersionControll = true;
        }
    }

    private void doVersionCtrl(boolean isCopyDb) {
        // UpdateManager is initialized before either pass registers items with it.
        UpdateManager.getInstance().initialize(MoSecurityApplication.getInstance());
        if (isCopyDb) {
            doVersionCtrlWithCopyDb();
        } else {
            doVersionCtrlWithOutCopyDb();
        }
    }
    
    private void deleteOlderVersionDB(Context ctx) {
        File fullPathDir = FileUtils.getFilesDir(ctx);
        // Without a usable files directory, nothing is deleted.
        if (fullPathDir == null || !fullPathDir.exists() || !fullPathDir.isDirectory()) {
            return;
        }

        String strOldPkgQueryHFDb = null;
        String strOldPkgCacheHFDb = null;
        String strOldPkgCacheShowInfoHFDb = null;
        String strOldPkgPreInstallHFDb = null;
        String strGameMemoryBinFile = null;
        String strAppInfoHFDb = null;
        // Six of the names differ between the CN and the other build; the rest of the list is
        // shared.
        if (ConflictCommons.isCNVersion()) {
            strOldPkgQueryHFDb = "pkgquery_hf_cn.db";
            strOldPkgCacheHFDb = "pkgcache_hf_cn.db";
            strOldPkgCacheShowInfoHFDb = "pkgcache_show_hf_cn.db";
            strOldPkgPreInstallHFDb = "preinstall_hf_cn.db";
            strGameMemoryBinFile = "game_memory_cn.bin";
            strAppInfoHFDb = "appinfo2_hf_cn.db";
        } else {
            strOldPkgQueryHFDb = "pkgquery_hf_en.db";
            strOldPkgCacheHFDb = "pkgcache_hf_en.db";
            strOldPkgCacheShowInfoHFDb = "pkgcache_show_hf_en.db";
            strOldPkgPreInstallHFDb = "preinstall_hf_en.db";
            strGameMemoryBinFile = "game_memory_int.bin";
            strAppInfoHFDb = "appinfo2_hf_en.db";
        }

        // files left behind by older versions
        final String[] olderDbNames = { 
                "strings.db",
                "clearpath3.edb",
                "clearpath3.db",
                "clearpath2.db",
                "strings.db-journal",
                "clearpath4.edb",
                "strings2.db",
                "strings2.db-journal",
                
                "clearpath4_cache.edb",
                "clearpath4_other.edb",
                "clearpath4_softdetail.edb",

                "clearpath5_softdetail.db",
                "clearpath5_cache.db",
                
                "strings2_softdetail.db",
                "privacy_cache.db",
                "process_tips3.db",
                
                "appinfo_hf.db",
                
                "descpvirus.db",
                
                "se_dns.bin",
                
                "appmem_hf_cn.db",
                strOldPkgQueryHFDb,
                strOldPkgCacheHFDb, 
                strOldPkgCacheShowInfoHFDb,
                strOldPkgPreInstallHFDb,
                strGameMemoryBinFile,
                strAppInfoHFDb,
                };

        // Only existing regular files are deleted; missing names are skipped and directories with
        // a listed name are left alone.
        for (String db_name : olderDbNames) {
            File older = new File(fullPathDir, db_name);
            if (older.exists() && older.isFile()) {
                older.delete();
            }
        }
    }

    /**
     * Each single quote in a path becomes '\'' (close quote, escaped quote, reopen), so a dir a'b
     * is passed to the shell as 'a'\''b'.
     */
    private void listDirToFile(String dir, File file) {
        // arguments are single-quoted so the shell does not interpret them
        String cmd = "ls -al '" + String.valueOf(dir).replace("'", "'\\''") + "' > '"
                + file.getAbsolutePath().replace("'", "'\\''") + "'\n";
        try {
            // The old file is removed first, so a stale listing is not attached if the command
            // writes nothing.
            file.delete();
            
            // The command goes to the shell through its stdin; closing the stream ends the shell's
            // input after this one line.
            Process process = Runtime.getRuntime().exec("sh");
            OutputStream out = process.getOutputStream();
            out.write(cmd.getBytes());
            
            out.flush();
            out.close();
            
            try {
                // A fixed one-second wait gives ls time to write before the shell is destroyed;
                // the exit status is never read.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
            }
            process.destroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Works on a new thread and swallows every exception, so the caller never waits on it or sees
     * a failure.
     */
    public void clearDbFiles() {
        final Context ctx = MoSecurityApplication.getInstance();
        if (null != ctx) {
            new Thread() {
                public void run() {
                    try {
                        ApplicationInfo pkg_info = null;
                        try {
                            pkg_info = ctx.getPackageManager().getApplicationInfo(
                                    ctx.getPackageName(), 0);
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                            return;
                        }
                        if (null == pkg_info) {
                            return;
                        }
                        
                        // Prefers the resolver stored by controllVersionSync; otherwise it parses
                        // the bundled version.ini as UTF-8, and stops if the load fails.
                        IniResolver resolver = mResVersionIni;
                        if(resolver == null) {
                        	AssetManager asset_mgr = ctx.getAssets();
                        	InputStream is_ver = null;
                            InputStreamReader reader = null;
                            resolver = new IniResolver();
                            try {
                                is_ver = asset_mgr.open(VERSION_INI);
                                reader = new InputStreamReader(is_ver, ENCODING);
                                if (!resolver.load(reader)) {
                                	return;
                                }
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                                return;
                            } catch (IOException e) {
                                e.printStackTrace();
                                return;
                            } finally {
                                if (reader != null) {
                                    try {
                                        reader.close();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                                if (is_ver != null) {
                                    try {
                                        is_ver.close();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                        
                        String dataDir = UpdateManager.getInstance().getDataDir();
                        Collection<String> itemList = resolver.getAllSection();
                        Iterator<String> itemIter = itemList.iterator();
                        while (itemIter.hasNext()) {
                            String id = itemIter.next();
                            if (id.equals("data") || id.equals("config")) {
                                continue;
                            }
                            UpdateManager.Item item = new UpdateManager.Item();
                            item.initFromIni(resolver, id);
                            // Only items with file type 3 are removed, both the data file and its
                            // temporary file; other items keep their files.
                            if (3 == item.fileType) {
                                File file = new File(dataDir + item.dataPath);
                                file.delete();
                                UpdateManager.deleteTmpDatabaseFile(dataDir + item.dataPath);
                            }
                        }
                        
                    } catch (Exception e) {
                    }
                }
            }.start();
        }
    }
}
