package com.alterel.func.process;

import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;

import com.alterel.activitymanagerhelper.ActivityManagerHelper;
import com.alterel.activitymanagerhelper.RunningAppProcessInfo;
import com.alterel.util.OpLog;
import com.alterel.watcher.BackgroundThread;
import com.cmcm.rtstub.RTApiClient;
import com.ixvatra.security.MoSecurityApplication;

import org.apache.http.util.EncodingUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.CRC32;

/**
 * Listing and stopping of running apps. Without the root service an app is stopped with
 * ActivityManager.killBackgroundProcesses, which needs KILL_BACKGROUND_PROCESSES.
 */
public class ProcessUtils {
    private static final String TAG = "ProcessUtils";
    /** ProcessModel clean strategy that asks for a force stop. */
    public static final int CLEAN_STRATEGY_FORCESTOP = 2;

    private static Context getContext() {
        return MoSecurityApplication.getInstance().getApplicationContext();
    }

    public static List<RunningAppProcessInfo> getRunningAppProcesses() {
        ActivityManagerHelper helper = new ActivityManagerHelper();
        helper.setSkeyclient(RTApiClient.getInst());
        return helper.getRunningAppProcesses(getContext());
    }

    public static void killBackground(String pkgName) {
        if (TextUtils.isEmpty(pkgName)) {
            return;
        }
        ActivityManager am = (ActivityManager) getContext().getSystemService(Context.ACTIVITY_SERVICE);
        try {
            am.killBackgroundProcesses(pkgName);
        } catch (Exception e) {
            OpLog.x(TAG, "kill " + pkgName + ": " + e);
        }
    }

    /**
     * Stops the app of the model: a force stop through the root service when the model asks for
     * one and the service is bound, otherwise a background kill. False when there is nothing to
     * stop.
     */
    public static boolean kill(ProcessModel model) {
        if (model == null || TextUtils.isEmpty(model.getPkgName())
                || model.getKillLevel() == ProcessModel.KILL_LEVEL.UNABLE) {
            return false;
        }
        String pkgName = model.getPkgName();
        if (model.getKillLevel() == ProcessModel.KILL_LEVEL.WITH_ROOT
                || model.getCleanStrategy() == CLEAN_STRATEGY_FORCESTOP) {
            if (RTApiClient.getInst().forceStopPackage(pkgName)) {
                return true;
            }
        }
        killBackground(pkgName);
        return true;
    }

    public static void killAsync(final ProcessModel model) {
        if (model == null) {
            return;
        }
        BackgroundThread.post(new Runnable() {
            @Override
            public void run() {
                kill(model);
            }
        });
    }

    /**
     * Force stop through the root service, else through the framework call that needs
     * FORCE_STOP_PACKAGES. True only when one of them went through.
     */
    public static boolean doForceStopPackage(String pkgName) {
        if (TextUtils.isEmpty(pkgName)) {
            return false;
        }
        if (RTApiClient.getInst().forceStopPackage(pkgName)) {
            return true;
        }
        try {
            ActivityManager am = (ActivityManager) getContext().getSystemService(Context.ACTIVITY_SERVICE);
            Method m = ActivityManager.class.getMethod("forceStopPackage", String.class);
            m.invoke(am, pkgName);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * The shown models whose clean strategy is a force stop; with bCheckedOnly only the checked
     * ones. Never null.
     */
    public static List<ProcessModel> getForceStopModels(List<ProcessModel> models, boolean bCheckedOnly) {
        List<ProcessModel> ret = new ArrayList<ProcessModel>();
        if (models == null) {
            return ret;
        }
        for (ProcessModel model : models) {
            if (model != null && !model.mIsHide && model.getCleanStrategy() == CLEAN_STRATEGY_FORCESTOP
                    && (!bCheckedOnly || model.isChecked())) {
                ret.add(model);
            }
        }
        return ret;
    }

    /**
     * CRC32 of the UTF-8 bytes, the form the cloud lists packages in.
     */
    public static long getStringCrc(String str) {
        CRC32 crc = new CRC32();
        if (str != null) {
            crc.update(EncodingUtils.getBytes(str, "UTF-8"));
        }
        return crc.getValue();
    }

    /**
     * Memory in KB the system keeps free before it starts killing background apps.
     */
    public static int getReservedMemorySize() {
        ActivityManager am = (ActivityManager) getContext().getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);
        return (int) (info.threshold / 1024);
    }
}
