/*
 * Decides whether a power-saver scene dialog for CPU, GPS or battery charging may show, and
 * records what happens to it in settings kept by ServiceConfigManager. A caller checks
 * canShowDialog, calls saveShowTime when the dialog appears, and calls resetShowType plus
 * setIgnoreCount when it closes. A dialog is held back after three dismissals without a positive
 * click. It is also held back within six hours of its last showing, when the launcher is not on
 * top, or while a higher-typed scene is recorded as last shown.
 */
package com.alterel.ui.powersaver;

import android.text.TextUtils;
import android.util.Log;

import com.alterel.common.LauncherUtil;
import com.alterel.configmanager.ServiceConfigManager;
import com.alterel.ui.process.BoostCloudConfig;
import com.alterel.util.PackageUtil;
import com.ixvatra.security.MoSecurityApplication;

public class PowerSaverSceneDialogManager {
    /**
     * Once the stored ignore count reaches 3, canShowDialog returns false until a positive click
     * resets the count to 0.
     */
    private static final int MAX_IGNORE_COUNT = 3;
    /**
     * Six hours in milliseconds: 6 * 60 * 60 * 1000 = 21,600,000.
     */
    private static final long MIN_SHOW_TIME = 6 * 60 * 60 * 1000;
    /**
     * The type number also acts as priority in checkShowDialogPriority: charging 3 outranks CPU 2,
     * which outranks GPS 1.
     */
    public static final int TYPE_CPU_ABNORMAL_SCENE = 2;
    public static final int TYPE_GPS_ABNORMAL_SCENE = 1;
    public static final int TYPE_BATTERY_CHARGING = 3;

    private ServiceConfigManager mSerConfigMgr;
    private int mSceneDialogType = 0;
    private int mIgnoreCount = 0;

    /**
     * Loads the stored ignore count for the CPU and GPS types; any other type starts counting from
     * 0.
     */
    public PowerSaverSceneDialogManager(int sceneType) {
        mSceneDialogType = sceneType;
        mSerConfigMgr = ServiceConfigManager
                .getInstanse(MoSecurityApplication.getInstance());
        if (mSceneDialogType == TYPE_CPU_ABNORMAL_SCENE) {
            mIgnoreCount = mSerConfigMgr.getPowerSceneCpuDialogIgnoreCount();
        } else if (mSceneDialogType == TYPE_GPS_ABNORMAL_SCENE) {
            mIgnoreCount = mSerConfigMgr.getPowerSceneGpsDialogIgnoreCount();
        }
    }

    /**
     * True when no type is recorded (0) or this type is at least the recorded one. For example, a
     * recorded CPU 2 blocks GPS 1 but lets charging 3 through.
     */
    private boolean checkShowDialogPriority() {
        int lastShowType = mSerConfigMgr.getPowerSceneLastShowDialogType();
        if (lastShowType == 0 || mSceneDialogType >= lastShowType) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * The cloud switch for the type gates everything. The other checks then run in order: ignore
     * count, elapsed time, screen (electricity false blocks), launcher on top, priority. Example:
     * a dialog shown 5 hours ago gives 18,000,000 ms, which is not over 21,600,000, so the result
     * is false.
     */
    public boolean canShowDialog(boolean electricity) {
        boolean bRet = false;
        long lastShowTime = 0;
        boolean cloudControl = true;
        if (mSceneDialogType == TYPE_CPU_ABNORMAL_SCENE) {
            lastShowTime = mSerConfigMgr.getPowerSceneCpuDialogShowTime();
            cloudControl = BoostCloudConfig.PowerSaverSceneCloud.isCpuAbnormalSceneDialogShow();
        } else if (mSceneDialogType == TYPE_GPS_ABNORMAL_SCENE) {
            lastShowTime = mSerConfigMgr.getPowerSceneGpsDialogShowTime();
            cloudControl = BoostCloudConfig.PowerSaverSceneCloud.isGpsAbnormalSceneDialogShow();
        } else if (mSceneDialogType == TYPE_BATTERY_CHARGING) {
            lastShowTime = mSerConfigMgr.getPowerSceneBatteryChargingDialogShowTime();
            cloudControl = BoostCloudConfig.PowerSaverSceneCloud.isBatteryChargingDialogShow();
        }
        if (cloudControl) {
            if (mIgnoreCount < MAX_IGNORE_COUNT
                    && (System.currentTimeMillis() - lastShowTime) > MIN_SHOW_TIME) {
                if (!electricity) {
                    log("canShowDialog : screen off");
                } else if (!isOnLauncher()) {
                    log("canShowDialog : do not on Launcher");
                } else if (!checkShowDialogPriority()) {
                    log("canShowDialog : checkShowDialogPriority");
                } else {
                    bRet = true;
                }
            } else {
                log("canShowDialog : ignoreCount=" + mIgnoreCount + " & showtime="
                        + !((System.currentTimeMillis() - lastShowTime) > MIN_SHOW_TIME));
            }
        }
        return bRet;
    }

    public void saveShowTime() {
        long now = System.currentTimeMillis();
        if (mSceneDialogType == TYPE_CPU_ABNORMAL_SCENE) {
            mSerConfigMgr.setPowerSceneCpuDialogShowTime(now);
        } else if (mSceneDialogType == TYPE_GPS_ABNORMAL_SCENE) {
            mSerConfigMgr.setPowerSceneGpsDialogShowTime(now);
        } else if (mSceneDialogType == TYPE_BATTERY_CHARGING) {
            mSerConfigMgr.setPowerSceneBatteryChargingDialogShowTime(now);
        }
        setShowType();
    }

    /**
     * bClose true stores 0. false increments the in-memory count first and stores the new value,
     * so 2 becomes 3.
     */
    public void setIgnoreCount(boolean bClose) {
        if (mSceneDialogType == TYPE_CPU_ABNORMAL_SCENE) {
            mSerConfigMgr.setPowerSceneCpuDialogIgnoreCount(bClose ? 0
                    : ++mIgnoreCount);
        } else if (mSceneDialogType == TYPE_GPS_ABNORMAL_SCENE) {
            mSerConfigMgr.setPowerSceneGpsDialogIgnoreCount(bClose ? 0
                    : ++mIgnoreCount);
        } else if (mSceneDialogType == TYPE_BATTERY_CHARGING) {
            mSerConfigMgr.setPowerSceneBatteryCharginguDialogIgnoreCount(bClose ? 0
                    : ++mIgnoreCount);
        }
    }

    public void setShowType() {
        if (mSerConfigMgr != null) {
            mSerConfigMgr.setPowerSceneLastShowDialogType(mSceneDialogType);
        }
    }

    /**
     * Clearing the recorded type to 0 lets every type pass checkShowDialogPriority again.
     */
    public void resetShowType() {
        if (mSerConfigMgr != null) {
            mSerConfigMgr.setPowerSceneLastShowDialogType(0);
        }
    }

    /**
     * True only when the current launcher package is non-empty and equals the package on top.
     */
    private boolean isOnLauncher() {
        boolean bRet = false;
        String currTopPkg = PackageUtil.getTopPkg21SDK();
        String currLaunchPkg = LauncherUtil.getInst().getCurrentLauncherName(false);
        if (!TextUtils.isEmpty(currLaunchPkg) && currLaunchPkg.equals(currTopPkg)) {
            bRet = true;
        }
        return bRet;
    }

    private void log(String text) {
        boolean _DEBUG = false;
        if (_DEBUG) {
            Log.e("long_cpu", text);
        }
    }

}
