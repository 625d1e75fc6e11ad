package com.alterel.funcrecommend;

import android.content.Context;

import com.alterel.common.StorageInsufficientCheckHelp;
import com.ixvatra.security.MoSecurityApplication;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Periodically checks whether the storage space is insufficient and stops
 * checking once it is.
 */
public class StorageSpaceMonitor {

    private static StorageSpaceMonitor instance = null;

    private Context mContext = null;

    /**
     * monitor the frequency cycle
     */
    private static final long STORAGE_MONITOR_FREQ_PERIOD = 60 * 1000;

    private Timer mTimerStorageMonitor = null;

    private static final long ONEHOUR_INTERVAL = 60 * 60 * 1000;

    /**
     * Created lazily under the class lock, so concurrent first calls still share one instance.
     */
    public static synchronized StorageSpaceMonitor getInstance() {
        if (instance == null) {
            instance = new StorageSpaceMonitor();
        }
        return instance;
    }

    private StorageSpaceMonitor() {
        mContext = MoSecurityApplication.getInstance().getApplicationContext();
    }

    public void startMonitor() {
        // Start monitoring only when the start conditions are met
        if (isOnTimeStartStorageMoniter()) {
            startStorageUsedMonitor();
        }
    }

    /**
     * Start periodic storage checking
     */
    private void startStorageUsedMonitor() {
        // Cancels any running timer first, so repeated starts never leave two timers checking at
        // once.
        stopMonitorTimer();
        mTimerStorageMonitor = new Timer();
        // Delay 0 runs the first check immediately, then every 60,000 ms until storage is found
        // insufficient or stopMonitorTimer is called.
        mTimerStorageMonitor.schedule(new TimerTask() {

            @Override
            public void run() {

                // Once the storage is found insufficient, no further checks are needed
                if (StorageInsufficientCheckHelp.checkStorageWhetherInsufficient()) {
                    // Close the timer
                    stopMonitorTimer();
                }
            }

        }, 0, STORAGE_MONITOR_FREQ_PERIOD);
    }

    /**
     * End storage monitoring
     */
    public synchronized void stopMonitorTimer() {
        // Synchronized because the timer thread calls this from inside its own task as well as
        // other callers. Cancelling from within the task stops later runs.
        if (mTimerStorageMonitor != null) {
            mTimerStorageMonitor.cancel();
            mTimerStorageMonitor = null;
        }
    }

    /**
     * Whether monitoring should be started; currently always disabled.
     */
    private boolean isOnTimeStartStorageMoniter() {
        return false;
    }

}
