/*
 * Tracks one screen-off to screen-on cycle. When the screen stayed off long enough without
 * charging, it posts a report of lock and unlock times, battery levels and charge status to a
 * background thread. setScreenOff captures the starting state, setIsCharging can update the charge
 * flag while the screen is off, and setScreenOn either reports or resets. Both screen events are
 * first forwarded to PowerSaveInfocClient2, which runs its own cycle; setIsCharging is not
 * forwarded.
 */
package com.alterel.acc.utils;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.alterel.common.Commons;
import com.alterel.configmanager.ServiceConfigManager;
import com.alterel.functionactivity.report.BaseTracer;
import com.alterel.ui.process.BoostCloudConfig;
import com.alterel.utilext.BackgroundThread;
import com.drarivik.cleaner.receiver.CMPhoneStateListenerHolder;
import com.ixvatra.security.MoSecurityApplication;

/**
 * 计算数据的类。
 */
public class PowerSaveInfocClient {

    private static final boolean DEBUG = false;

    private static PowerSaveInfocClient mInstance = null;

    /**
     * Creates the one instance lazily, taking the class lock only while it is still null.
     */
    public static PowerSaveInfocClient getIns() {
        if (mInstance == null) {
            synchronized (PowerSaveInfocClient.class) {
                if (mInstance == null) {
                    mInstance = new PowerSaveInfocClient();
                }
            }
        }
        return mInstance;
    }

    private long mLastScreenOnTime = 0;
    private long mLastScreenOffTime = 0;
    private boolean mIsCharging = false;
    private boolean mIsPlaySound = false;
    private boolean mIsPhoneCall = false;
    private int mScreenOnPower = 0;
    private int mScreenOffPower = 0;

    private boolean mIsScreenOff = false;

    /**
     * Reports only when a screen-off time was recorded, the screen was off for at least the cloud
     * gap, and no charging was seen. With 120 minutes as the passed default, the gap is 120 × 60 ×
     * 1000 = 7,200,000 ms. A screen-off of 121 minutes (7,260,000 ms) is reported, and one of 119
     * minutes is reset.
     */
    public void setScreenOn() {
        PowerSaveInfocClient2.getIns().setScreenOn();

        mLastScreenOnTime = System.currentTimeMillis();
        mIsScreenOff = false;

        boolean isNeedReport = false;
        long mCloudScreenOnGap = BoostCloudConfig.BoostPowerCloud.getCloudScreenOffGapTimeMins(120);
        mCloudScreenOnGap *= 60 * 1000;
        if (mLastScreenOffTime > 0
                && mLastScreenOnTime - mLastScreenOffTime >= mCloudScreenOnGap
                && !mIsCharging) {
            isNeedReport = true;
        }

        // This path does not call reset. The captured values stay in the fields, and the posted
        // task reads them when it runs.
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
     * Ignored while the screen is on. Besides the sample taken in setScreenOff, only calls made
     * while the screen is off decide whether charging suppresses the next report.
     */
    public void setIsCharging(boolean isCharging) {
        // 屏幕灭了才需要处理
        if (mIsScreenOff) {
            this.mIsCharging = isCharging;
        }
    }

    public void setScreenOff() {
        PowerSaveInfocClient2.getIns().setScreenOff();
        mIsScreenOff = true;
        mLastScreenOffTime = System.currentTimeMillis();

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
                // gaptime is the number of seconds from the stored force-stop timestamp to the
                // screen-off moment. Times are cut to whole seconds, and battery percentages are
                // cast to byte, which holds 0 to 100.
                long lastTs = sm.getLastPowerSaveForcestopTime();

                cm_charge_lockscreen reporttable = new cm_charge_lockscreen();
                reporttable.unlocktime((int) (PowerSaveInfocClient.this.mLastScreenOnTime / 1000));
                reporttable
                        .locktime((int) (PowerSaveInfocClient.this.mLastScreenOffTime / 1000));
                reporttable.unlockpower((byte) PowerSaveInfocClient.this.mScreenOnPower);
                reporttable.lockpower((byte) PowerSaveInfocClient.this.mScreenOffPower);
                reporttable.gaptime((int) ((PowerSaveInfocClient.this.mLastScreenOffTime - lastTs) / 1000));
                reporttable.romver(Build.FINGERPRINT);

                // Status is judged when the task runs, not from the captured flags. It is 2 when
                // charging, else 1 during a busy call, else 0, so charging wins when both hold.
                if (Commons.isBatteryCharging(MoSecurityApplication.getInstance()
                        .getApplicationContext())) {
                    reporttable.status((byte) 2);
                } else if (CMPhoneStateListenerHolder.getInst().isPhoneCommunicationBusy()) {
                    reporttable.status((byte) 1);
                } else {
                    reporttable.status((byte) 0);
                }

                reporttable.report();
            }
        });
    }

    private class cm_charge_lockscreen extends BaseTracer {

        /**
         * public cm_charge_lockscreen() 初始化参数
         */
        public cm_charge_lockscreen() {
            super("cmlite_charge_lockscreen");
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

        public void status(byte status) {
            set("status", status);
        }

    }

}
