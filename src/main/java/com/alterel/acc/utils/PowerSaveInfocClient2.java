/*
 * Runs the same screen-off to screen-on cycle as PowerSaveInfocClient, which forwards its screen
 * events here, but with its own cloud gap setting and a wider report. Besides wall-clock time, it
 * marks uptime and elapsed realtime at screen-off, so the report carries how far each clock moved
 * since then. The report also includes low-battery-mode state and its auto-stop time. setScreenOff
 * captures state, setIsCharging may update the charge flag while the screen is off, and
 * setScreenOn either posts the report to a background thread or resets.
 */
package com.alterel.acc.utils;

import android.content.Context;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;

import com.alterel.common.Commons;
import com.alterel.configmanager.ServiceConfigManager;
import com.alterel.functionactivity.report.BaseTracer;
import com.alterel.ui.process.BoostCloudConfig;
import com.alterel.utilext.BackgroundThread;
import com.drarivik.cleaner.receiver.CMPhoneStateListenerHolder;
import com.ixvatra.security.MoSecurityApplication;

/**
 * 增加计算数据的类。
 */

public class PowerSaveInfocClient2 {

    private static final boolean DEBUG = false;

    private static PowerSaveInfocClient2 mInstance = null;

    public static PowerSaveInfocClient2 getIns() {
        if (mInstance == null) {
            synchronized (PowerSaveInfocClient2.class) {
                if (mInstance == null) {
                    mInstance = new PowerSaveInfocClient2();
                }
            }
        }
        return mInstance;
    }

    private long mLastScreenOnTime    = 0;
    private long mLastScreenOffTime   = 0;
    private long mLastScreenOffUpTime = 0;
    private long mLastScreenOffElsTime = 0;
    private boolean mIsCharging = false;
    private boolean mIsPlaySound = false;
    private boolean mIsPhoneCall = false;
    private int mScreenOnPower = 0;
    private int mScreenOffPower = 0;

    private boolean mIsScreenOff = false;

    public void setScreenOn() {

        mLastScreenOnTime = System.currentTimeMillis();

        mIsScreenOff = false;

        boolean isNeedReport = false;
        // Only the config getter differs from the first client. With 120 passed as the default,
        // any screen-off shorter than 7,200,000 ms resets instead of reporting.
        long mCloudScreenOnGap = BoostCloudConfig.BoostPowerCloud.getCloudScreenGapTimeMins2(120);
        mCloudScreenOnGap *= 60 * 1000;
        if (mLastScreenOffTime > 0
                && mLastScreenOnTime - mLastScreenOffTime >= mCloudScreenOnGap
                && !mIsCharging) {
            isNeedReport = true;
        }

        if (isNeedReport) {
            Context ctx = MoSecurityApplication.getInstance().getApplicationContext();
            ServiceConfigManager sm = ServiceConfigManager.getInstanse(ctx);
            int per = sm.getCurrentBatteryPercentage();
            this.mScreenOnPower = per;

            reportData();
        } else {
            reset();
        }
    }

    /**
     * Charging changes count only between setScreenOff and the next setScreenOn.
     */
    public void setIsCharging(boolean isCharging) {
        // 屏幕灭了才需要处理
        if (mIsScreenOff) {
            this.mIsCharging = isCharging;
        }
    }

    public void setScreenOff() {

        mIsScreenOff = true;

        mLastScreenOffTime = System.currentTimeMillis();
        // Both clocks are marked together with the wall clock. elapsedRealtime keeps counting
        // through deep sleep while uptimeMillis stops, so comparing their later deltas shows how
        // much of the screen-off span was spent asleep.
        mLastScreenOffUpTime = SystemClock.uptimeMillis();
        mLastScreenOffElsTime = SystemClock.elapsedRealtime();


        Context ctx = MoSecurityApplication.getInstance().getApplicationContext();
        ServiceConfigManager sm = ServiceConfigManager.getInstanse(ctx);
        int per = sm.getCurrentBatteryPercentage();
        this.mScreenOffPower = per;

        String currMusicPkg = Commons.getCurrentMusicPkgName();
        if (!TextUtils.isEmpty(currMusicPkg)) {
            mIsPlaySound = true;
        }

        mIsCharging = Commons.isBatteryCharging(MoSecurityApplication.getInstance()
                .getApplicationContext());
        mIsPhoneCall = CMPhoneStateListenerHolder.getInst().isPhoneCommunicationBusy();
    }

    /**
     * reset leaves the uptime and elapsed-realtime marks in place; the next setScreenOff
     * overwrites them.
     */
    private void reset() {
        mLastScreenOnTime = 0;
        mLastScreenOffTime = 0;
        mIsCharging = false;
        mIsPlaySound = false;
        mIsPhoneCall = false;
        mScreenOnPower = 0;
        mScreenOffPower = 0;
        mIsScreenOff = false;
    }

    private void reportData() {
        BackgroundThread.getHandler().post(new Runnable() {
            @Override
            public void run() {
                Context ctx = MoSecurityApplication.getInstance().getApplicationContext();
                ServiceConfigManager sm = ServiceConfigManager.getInstanse(ctx);
                long lastTs = sm.getLastPowerSaveForcestopTime();

                cm_charge_lockscreen reporttable = new cm_charge_lockscreen();
                reporttable.unlocktime((int)(mLastScreenOnTime / 1000));
                reporttable.locktime((int)(mLastScreenOffTime / 1000));
                reporttable.unlockpower((byte)mScreenOnPower);

                reporttable.lockpower((byte)mScreenOffPower);
                reporttable.gaptime((int)((mLastScreenOffTime - lastTs) / 1000));
                reporttable.romver(Build.FINGERPRINT);

                // gapboosttime and permission are sent as the constant 0.
                int borrtime = 0;

                reporttable.gapboosttime(borrtime);

                byte iisroot = 0;

                reporttable.permission( iisroot);

                boolean isOn = ServiceConfigManager.getInstanse(
                        MoSecurityApplication.getInstance()).isLowBatteryModelAsusOpened();

                // Low-battery mode is encoded as 1 for on and 2 for off.
                reporttable.islowpowermode((byte) (isOn ? 1 : 2));

                reporttable.lastautotime((int)ServiceConfigManager.getInstanse(
                        MoSecurityApplication.getInstance())
                        .getLowBatteryModeLockAutoStopTime());

                // Each delta runs from screen-off to the moment this task runs, in whole seconds,
                // and stays 0 until a mark has been recorded. For example, 3,600 s of elapsed
                // realtime against 600 s of uptime means the device was awake for only 600 s of
                // that hour.
                int irtc = 0;
                if (mLastScreenOffElsTime != 0) {
                    irtc = (int)((SystemClock.elapsedRealtime() - mLastScreenOffElsTime) / 1000);
                }

                int iuptc = 0;
                if (mLastScreenOffUpTime != 0) {
                    iuptc = (int)((SystemClock.uptimeMillis() - mLastScreenOffUpTime) / 1000);
                }
                reporttable.dvcet(irtc);
                reporttable.dvcut(iuptc);
                reporttable.report();
            }
        });
    }

    /**
     * Report table under its own name, with the first client's columns plus gapboosttime,
     * permission, islowpowermode, lastautotime, dvcet and dvcut.
     */
    private class cm_charge_lockscreen extends BaseTracer {

        /**
         * public cm_charge_lockscreen() 初始化参数
         */
        public cm_charge_lockscreen() {
            super("cmlite_charge_lockscreen2");
        }

        public void unlocktime(int unlocktime) {
            set("unlocktime", unlocktime);
        }
        public void locktime(int locktime) {
            set("locktime", locktime);
        }

        public void unlockpower(byte unlockpower) {
            set("unlockpower", unlockpower);
        }
        public void lockpower(byte lockpower) {
            set("lockpower", lockpower);
        }

        public void gaptime(int gaptime) {
            set("gaptime", gaptime);
        }
        public void romver(String romver) {
            set("romver", romver);
        }

        public void gapboosttime(int gapboosttime) {
            set("gapboosttime", gapboosttime);
        }

        public void permission(byte permission) {
            set("permission", permission);
        }

        public void islowpowermode(byte islowpowermode) {
            set("islowpowermode", islowpowermode);
        }

        public void dvcut(int dvcut) {
            set("dvcut", dvcut);
        }

        public void dvcet(int dvcet) {
            set("dvcet", dvcet);
        }

        public void lastautotime(int lastautotime) {
            set("lastautotime", lastautotime);
        }
    }

}
