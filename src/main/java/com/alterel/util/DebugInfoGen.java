/*
 * Collects diagnostics into a _cm_log_ folder on external storage, zips that folder to
 * Commons.getLogZipPath(), then deletes the folder. generateAllDebugInfo drives the sequence:
 * prepare the folder, write a logcat dump, copy the ANR directory, crash dumps and OpLog output,
 * then zip. An optional callback is told five steps up front, receives one step after each stage,
 * and gets notifyFinish from the finally block even if collection throws. Everything runs on the
 * caller's thread, including waiting for logcat.
 */
package com.alterel.util;

import android.content.Context;
import android.os.Environment;

import com.alterel.common.Commons;
import com.ixvatra.security.MyCrashHandler;
import com.ixvatra.security.update.FileUtils;

import java.io.File;
import java.io.IOException;

public class DebugInfoGen {
    public static final boolean IS_UNINSTALL_BACKUP = false;
    private static final String DEBUG_INFO_FOLDER_NAME = "_cm_log_";

    /**
     * In this struction, you must to consider "UI thread blocked" or "timeout".
     */
    public static void generateAllDebugInfo(Context context, IDebugInfoGenCallback callback) {
        // A null context returns without touching the callback, so notifyFinish is not called.
        if (null == context) {
            return;
        }
        try {
            generate(context, callback);
            // Zip failures are only printed; the folder is still removed and the callback still
            // finished.
            try {
                deleteLastZipFile();
                ZipHelper.zipFolder(getDebugFolderPath(), Commons.getLogZipPath());
            } catch (Exception e) {
                e.printStackTrace();
            }
        } finally {
            // Runs even when generate throws, so collected files do not stay behind outside the
            // zip.
            if (null != getDebugFolderPath()) {
                File file = new File(getDebugFolderPath());
                if (file.exists()) {
                    Commons.deleteAllFile(file);
                }
            }
            if (null != callback) {
                callback.notifyFinish();
            }
        }
    }

    private static void deleteLastZipFile() {
        if (null == Commons.getLogZipPath()) {
            return;
        }
        File zipFile = new File(Commons.getLogZipPath());
        if (zipFile.exists()) {
            zipFile.delete();
        }
    }

    /**
     * One step is reported for the prepared folder, three inside generateAllData and one after it,
     * which is five in total and matches notifyStepSize. If the folder can't be prepared, no step
     * is reported.
     */
    private static void generate(Context context, IDebugInfoGenCallback callback) {
        if (null != callback) {
            callback.notifyStepSize(5);
        }
        String debugFolderPath = prepareDebugInfoFolder(context);
        if (null != debugFolderPath) {
            if (null != callback) {
                callback.notifyAddOneStep();
            }
            generateAllData(context, debugFolderPath, callback);
            if (null != callback) {
                callback.notifyAddOneStep();
            }
        }
    }

    /**
     * Null when external storage is not mounted; otherwise <storage root>/_cm_log_, recomputed on
     * each call.
     */
    private static String getDebugFolderPath() {
        String debugFolderPath = null;
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            String storageDir = Environment.getExternalStorageDirectory()
                    .getPath();
            if (null != storageDir) {
                String debugPath = FileUtils.addSlash(storageDir)
                        + DEBUG_INFO_FOLDER_NAME;
                debugFolderPath = debugPath;
            }
        }
        return debugFolderPath;
    }

    /**
     * Creates the folder when missing, using mkdir so the parent must exist. Returns null when the
     * path is not a directory; otherwise runs Commons.DeleteFile on it before any data is written.
     */
    private static String prepareDebugInfoFolder(Context context) {
        String debugFolderPath = getDebugFolderPath();
        if (null == debugFolderPath) {
            return null;
        }
        File debugFolder = new File(debugFolderPath);
        if (!debugFolder.exists()) {
            debugFolder.mkdir();
        }
        if (!debugFolder.isDirectory()) {
            return null;
        } else {
            Commons.DeleteFile(debugFolder, null);
        }
        return debugFolderPath;
    }

    private static void generateAllData(Context context, String debugFolderPath, IDebugInfoGenCallback callback) {
        if (null == context || null == debugFolderPath) {
            return;
        }

        generateLogcatData(debugFolderPath);
        if (null != callback) {
            callback.notifyAddOneStep();
        }

        copyANRLog(debugFolderPath);
        if (null != callback) {
            callback.notifyAddOneStep();
        }

        copyDump(debugFolderPath);
        if (null != callback) {
            callback.notifyAddOneStep();
        }

        // Called before copyOpLog, which copies from OpLog.LOG_HOME. This stage adds no step of
        // its own; generate reports the fifth.
        OpLog.getInstance().dumpSysteminfo();
        copyOpLog(debugFolderPath);
    }

    private static void generateLogcatData(String debugFolderPath) {
        StringBuilder sb = new StringBuilder();

        // Builds a command such as "logcat -v threadtime -d -f <root>/_cm_log_/logcat.log". Here
        // -d dumps the current buffer and exits instead of streaming, and -f writes the output to
        // that file.
        sb.append("logcat -v threadtime -d -f ");

        sb.append(FileUtils.addSlash(debugFolderPath));
        sb.append("logcat.log");

        try {
            // exec returns once the process has started, so wait here for logcat to finish
            // writing before the folder is zipped.
            java.lang.Process process = Runtime.getRuntime().exec(sb.toString());
            try {
                process.waitFor();
            } catch (InterruptedException e) {
                // Restores the interrupt flag rather than swallowing it; zipping then proceeds
                // with whatever logcat has written.
                Thread.currentThread().interrupt();
            } finally {
                // Runs whether or not the wait finished, killing logcat if it is still running.
                process.destroy();
                process.getOutputStream().close();
                process.getInputStream().close();
                process.getErrorStream().close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static void copyANRLog(String debugFolderPath) {
        String anrPathStr = "/data/anr";

        String destPathStr = new StringBuilder().append(FileUtils.addSlash(debugFolderPath)).append("data.anr").toString();
        // The callback answers 2 for every file reported as already existing, and all four copies
        // use the same answer.
        PathOperFunc.copyFile(anrPathStr, destPathStr, null, new PathOperFunc.ICopyCallback.Stub() {
            @Override
            public int onExistFile(File file) {
                return 2;
            }
        });
    }

    private static void copyDump(String debugFolderPath) {
        // Copies both the crash handler's log directory and its minidump directory, each into its
        // own subfolder.
        String dumpPathStr = MyCrashHandler.getInstance().getLogPath();

        String destDumpPathStr = new StringBuilder().append(FileUtils.addSlash(debugFolderPath)).append("dump").toString();
        PathOperFunc.copyFile(dumpPathStr, destDumpPathStr, null, new PathOperFunc.ICopyCallback.Stub() {
            @Override
            public int onExistFile(File file) {
                return 2;
            }
        });

        String miniDumpPathStr = MyCrashHandler.getMiniDumpPath();
        String destMiniDumpPathStr = new StringBuilder().append(FileUtils.addSlash(debugFolderPath)).append("minidump").toString();
        PathOperFunc.copyFile(miniDumpPathStr, destMiniDumpPathStr, null, new PathOperFunc.ICopyCallback.Stub() {
            @Override
            public int onExistFile(File file) {
                return 2;
            }
        });
    }

    private static void copyOpLog(String debugFolderPath) {
        String opLogPathStr = OpLog.LOG_HOME.getPath();

        String destPathStr = new StringBuilder().append(FileUtils.addSlash(debugFolderPath)).append("op.log").toString();
        PathOperFunc.copyFile(opLogPathStr, destPathStr, null, new PathOperFunc.ICopyCallback.Stub() {
            @Override
            public int onExistFile(File file) {
                return 2;
            }
        });
    }

    public static interface IDebugInfoGenCallback {
        void notifyStepSize(int stepSize);

        void notifyAddOneStep();

        void notifyFinish();
    }
}
