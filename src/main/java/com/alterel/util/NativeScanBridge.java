/*
 * Declares static native methods whose signatures take paths, name filters, progress controls,
 * long arrays and output lists, next to static Java helpers. Most helpers forward to the crash
 * handler, the reporting client, the environment and the log. The file helpers create the
 * mini-dump directory and delete media files. The only shared state is defaultSdCardPath, read
 * once when the class initializes. The delete helper uses it to refuse anything under external
 * storage, and the root helper compares against it too.
 */
package com.alterel.util;

import android.os.Build;
import android.os.Environment;

import com.alterel.common.Commons;
import com.alterel.kinfoc.KInfocClientAssist;
import com.ixvatra.security.Env;
import com.ixvatra.security.MyCrashHandler;
import com.ixvatra.security.malware.SuExec;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.List;

public class NativeScanBridge {	
    /**
     * Captured once at class initialization, so later changes to external storage are not seen.
     * Checks against it are plain string prefixes, so any path whose text begins with this value
     * counts as inside it.
     */
    private static String defaultSdCardPath = Environment.getExternalStorageDirectory().getAbsolutePath();

    // Always reports false; nothing is done even when root is available.
    public static boolean checkRootOutsideSdCard(String path) {
        if (SuExec.getInstance().checkRoot() && !path.startsWith(defaultSdCardPath)) {
        }
        return false;
    }

    public static native boolean a(String path);

    public static native boolean b(String path, int flags);

    public static void triggerNativeCrashHandler() {
        MyCrashHandler.getInstance().nativeCrashedHandler();
    }

    public static void reportKInfocData(String tableName, String data) {
        KInfocClientAssist.getInstance().reportData(tableName, data);
    }

    public static int getRealVersionCode() {
        return Env.getRealVersionCode();
    }

    /**
     * mkdir creates only the last directory level. If a parent directory is missing, the directory
     * still does not exist afterwards and null is returned instead of a path.
     */
    public static String getMiniDumpDir() {
        File f = new File(MyCrashHandler.getMiniDumpPath());
        if (!f.exists()) {
            f.mkdir();
        }
        return (f.exists() ? f.getPath() : null);
    }

    /**
     * Returns null only if the UTF-8 charset is unsupported. Otherwise the String constructor
     * decodes the bytes and replaces malformed sequences.
     */
    public static String bytesToUtf8String(byte[] bytes) {
        String str = null;
        try {
            str = new String(bytes, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return str;
    }

    public static void logDebug(String tag, String message) {
        OpLog.d(tag, message);
    }

    /**
     * Refuses below SDK level 19 and for any path under the default external storage. Otherwise it
     * wraps the file in a MediaFile bound to the application's content resolver and returns that
     * object's delete result. An IOException from building or deleting it yields false.
     */
    public static boolean deleteMediaFile(String filename) {
        if (Build.VERSION.SDK_INT < 19)
            return false;

        if (filename.startsWith(defaultSdCardPath)) {
            return false;
        }

        File file = new File(filename);
        OpLog.d("(M)deleteFile", filename);
        try {
            MediaFile mediaFile = new MediaFile(Commons.getContext().getContentResolver(), file);
            return mediaFile.delete();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return false;
    }

    public static native PathFilterResult a(String path, INameFilter filter);

    public static native NativeSizeNode aa(String path, INameFilter filter);

    public static native void b(int[] ids, List<String> fileNames);

    public static native void b(String path, int type, IProgressCtrl progressCtrl, long[] progress, List<String> fileNames, ScanAction action);

    public static native void b(String path, IProgressCtrl progressCtrl, long[] progress, ScanAction action, ScanFilter filter, boolean deepSearch, List<String> fileNames);

    public static native void b(String path, IProgressCtrl progressCtrl, int type, int scene, int metric, List<String> outSet, List<SpecialFolder> specialFolders, int limit, IPathScanCallback callback);

    public static native void a(String path, int type, IProgressCtrl progressCtrl, long[] progress, List<String> files);

    public static native void c(int[] ids, List<String> files, int type, int excludeSubItem, List<String> filterPaths, List<String> containPaths, ScanAction action);

    public static native boolean a(String path, int type, IProgressCtrl progressCtrl, List<String> containPaths, List<String> filterPaths);

    public static native long b(String path);

    public static native void b(String path, int type, IProgressCtrl progressCtrl, long[] progress, List<String> files, ScanAction action, ScanFilter filter, boolean checkHidden, int maxDepth, long lastModifiedTime, ScanProgressListener progressListener);

    public static native void b(String path, int type, IProgressCtrl progressCtrl, long[] progress, List<String> files, ScanAction action, boolean filterSystem);

    public static native boolean c(String path, int type, boolean showInfo, boolean deleteNative, int maxFileCount, IProgressCtrl progressCtrl, long[] deleteCount, long[] scannedCount, List<String> filterPaths, List<String> fileNames, ScanFilter filter);

    /**
     * Callback carrying the path being processed together with its current and total progress
     * counts.
     */
    public interface ScanProgressListener {
        void onProgress(String path, long curProgress, long totalProgress);
    }

}
