/*
 * Reacts to screen-off events that arrive through MonitorManager rather than as a broadcast
 * receiver. It records the off state and time in ScreenState, stops the memory watcher and stores
 * the screen as locked. In the service process it also queues a memory clean and a UI-exit signal.
 * Each waits 30 seconds and is skipped if the screen is on again by then. The clean saves its
 * freed amount in the config, where the unlock handling reads it back.
 */
package com.drarivik.cleaner.receiver;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import com.alterel.acc.utils.PowerSaveInfocClient;
import com.alterel.batteryinfoc.BatteryInfocClient;
import com.alterel.boost.lowbatterymode.LowBatteryModeManager;
import com.alterel.cleanhelper.Inotify.IProcessCleanerToolNotify;
import com.alterel.common.Commons;
import com.alterel.configmanager.ServiceConfigManager;
import com.alterel.func.process.ProcessCleanModel;
import com.alterel.func.process.ProcessCleanerTool;
import com.alterel.func.process.ProcessModel;
import com.alterel.toolboost.quickcamera.ShakeManager;
import com.alterel.watcher.MemoryWatcherClient;
import com.drarivik.cloudconfig.deepcloudconfig.PullCloudConfig;
import com.ixvatra.security.MoSecurityApplication;
import com.ixvatra.security.RuntimeCheck;
import com.ixvatra.security.monitor.MonitorManager;
import com.ixvatra.security.util.NetworkUtil;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ScreenOFFReceiver implements MonitorManager.IMonitor {
    /**
     * 30000 ms, the wait before both the delayed clean and the UI-exit check.
     */
    static final long delay_time = 30000;
    private static ScreenOFFReceiver mInstance = null;
    /**
     * Timer for the pending memory clean, kept so that a new screen-off can cancel one that is
     * still waiting.
     */
    private Timer mTimer = null;

    public static ScreenOFFReceiver getInstance() {
        if (mInstance == null) {
            mInstance = new ScreenOFFReceiver();
        }

        return mInstance;
    }

    /**
     * Null intents and empty actions are ignored, and only ACTION_SCREEN_OFF has any effect.
     */
    private void onReceive(final Context context, Intent intent) {
        if (null == intent) return;

        String action = intent.getAction();
        if (TextUtils.isEmpty(action)) return;

        if (action.equals(Intent.ACTION_SCREEN_OFF)) {
            ScreenState.getInst().setState(ScreenState.STATE_OFF);
            ScreenState.getInst().setScreeOffStartTime(System.currentTimeMillis());
            MemoryWatcherClient.getIns().stopMonitor();
            Commons.startPermanentService(context, 10);
            ServiceConfigManager acManager = ServiceConfigManager.getInstanse(context);
            acManager.setScreenUnlock(false);

            // The clean, the UI kill and the remaining notifications run only in the service
            // process; other processes just update the shared state.
            if (RuntimeCheck.IsServiceProcess()) {
                doScreenOffMemoryCleanTask(context);
                doScreenOffKillCMUIProcess(context);
                ShakeManager.getInst().setScreenOn(ScreenState.STATE_OFF);
                BatteryInfocClient.getIns().screenOff();
                PowerSaveInfocClient.getIns().setScreenOff();
                LowBatteryModeManager.clearAutoStopRecord();
                PullCloudConfig.getInstance().getConfig();
            }
        }
    }

    /**
     * Creates a fresh Timer on each call, held in a local that is separate from the mTimer field.
     * After 30 s it signals the UI to exit only if the screen is still off. The finally block
     * cancels the timer so its thread ends even if signalUIExit throws.
     */
    private void doScreenOffKillCMUIProcess(final Context context) {
        final Timer mTimer = new Timer();
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                try {
                    if (!ScreenState.getInst().isScreenOn()) {
                        MainProcessReceiver.signalUIExit(context);
                    }
                } finally {
                    mTimer.cancel();
                }
            }
        }, delay_time);
    }
    /**
     * Posted to the main looper, so cancelling and replacing mTimer happens on one thread.
     * Example: two screen-offs 10 s apart cancel the first timer, and only one clean runs, 30 s
     * after the second.
     */
    Runnable mScreenOffMemCleanTask = new Runnable() {
        @Override
        public void run() {
            if (mTimer != null) {
                mTimer.cancel();
                mTimer = null;
            }

            mTimer = new Timer();
            mTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // If the screen came back on during the wait, no clean runs.
                    if (ScreenState.getInst().isScreenOn()) {
                        return;
                    }

                    ProcessCleanerTool tool = new ProcessCleanerTool();
                    // Without a network the tool gets scan type 16 instead of its default.
                    if (!NetworkUtil.IsNetworkAvailable(
                            MoSecurityApplication.getInstance().getApplicationContext())) {
                        tool.setScanType(16);
                    }

                    tool.setNotify(new IProcessCleanerToolNotify() {
                        @Override
                        public void finishClean(ProcessCleanModel processCleanModel) {
                            Context context = MoSecurityApplication.getInstance()
                                    .getApplicationContext();
                            // Only a successful clean stores its freed memory, cast to int, for
                            // the unlock toast; a failure leaves the previous value.
                            if (processCleanModel
                                    .getResultCode() == ProcessCleanModel.CLEAN_RESULT.SUCCESS) {
                                ServiceConfigManager.getInstanse(context)
                                        .setFreeRAMScreenOFF((int) processCleanModel
                                                .getReleaseMemory());
                            }
                        }

                        @Override
                        public void onScanPreFinish(List<ProcessModel> runningApps) {

                        }
                    });
                    tool.start();

                    MemoryWatcherClient.getIns().postponeNotification();
                }
            }, delay_time);

        }
    };
    private Handler mHandler = null;

    /**
     * Runs only when the kill-on-screen-off setting is on and no call is ringing or off-hook. The
     * handler is created once on the main looper and then reused.
     */
    private void doScreenOffMemoryCleanTask(final Context context) {
        boolean killBGProcess = ServiceConfigManager.getInstanse(context)
                .getKillProcessScreenOFF();
        if (killBGProcess && !CMPhoneStateListenerHolder.getInst().isPhoneCommunicationBusy()) {
            Context ct = MoSecurityApplication.getInstance().getApplicationContext();
            if (mHandler == null) {
                mHandler = new Handler(ct.getMainLooper());
            }

            mHandler.post(mScreenOffMemCleanTask);
        }
    }

    /**
     * Only TYPE_SCREEN_OFF is handled, with paramOne cast to the Context and paramTwo to the
     * Intent; every event type returns 1.
     */
    @Override
    public int monitorNotify(int eventType, Object paramOne, Object paramTwo) {
        if (MonitorManager.TYPE_SCREEN_OFF == eventType) {
            onReceive((Context) paramOne, (Intent) paramTwo);
        }

        return 1;
    }
}
