/*
 * Handles screen-on and user-present events, either as a broadcast receiver or through
 * monitorNotify. It does nothing until the application's hasAccess flag is set. Both events update
 * ScreenState. User-present, and screen-on without a lock, also start a screenUnlockThread. That
 * thread restarts services and the memory watcher, marks the screen unlocked in the config once
 * the keyguard is gone, and may toast the memory freed while the screen was off. Screen-on also
 * rolls a stored next time forward on a 15-day interval.
 */
package com.drarivik.cleaner.receiver;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import com.alterel.acc.utils.PowerSaveInfocClient;
import com.alterel.batteryinfoc.BatteryInfocClient;
import com.alterel.common.Commons;
import com.alterel.configmanager.ServiceConfigManager;
import com.alterel.push.CheckPushPolicy;
import com.alterel.toolboost.quickcamera.ShakeManager;
import com.alterel.ui.process.ProcessNotificationUtils;
import com.alterel.util.TypeToastManager;
import com.alterel.watcher.BackgroundThread;
import com.alterel.watcher.MemoryWatcherClient;
import com.ixvatra.security.MoSecurityApplication;
import com.ixvatra.security.RuntimeCheck;
import com.ixvatra.security.monitor.MonitorManager;
import com.speed.booster.cn.R;

public class ScreenUnlockReceiver extends BroadcastReceiver implements MonitorManager.IMonitor {

    /**
     * 1000 ms times 1,296,000 gives 1,296,000,000 ms, which is 15 days.
     */
    private static final long NEXT_RECOMMAND_UNINSTALL_NOTIFICATION = 1000l * 1296000;
    private static ScreenUnlockReceiver mInstance = null;
    /**
     * Wait in ms before the freed-memory toast appears after an unlock.
     */
    static long SCREEN_UNLOCK_TOAST_DELAY = 1000;
    public static ScreenUnlockReceiver getInstance() {
        if (mInstance == null) {
            mInstance = new ScreenUnlockReceiver();
        }
        return mInstance;
    }
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (TextUtils.isEmpty(action)) {
            return;
        }
        if (!MoSecurityApplication.getInstance().hasAccess.get()) {
            return;
        }

        KeyguardManager mKeyguardManager = (KeyguardManager)context.getSystemService(context.KEYGUARD_SERVICE);
        if (action.equals(Intent.ACTION_SCREEN_ON)) {
            ScreenState.getInst().setState(ScreenState.STATE_ON);
            // With no lock screen, screen-on already counts as an unlock: the thread starts now,
            // and both off times are reset to 0.
            if (!mKeyguardManager.inKeyguardRestrictedInputMode()) {
                new screenUnlockThread(context).start();
                ScreenState.getInst().setScreeOffStartTime(0);
                ScreenState.getInst().setScreeOffEndTime(0);
            }
            checkShowRecommandUninstallGameNotification(context);

            if (RuntimeCheck.IsServiceProcess()) {
                ShakeManager.getInst().setScreenOn(ScreenState.STATE_ON);
                BatteryInfocClient.getIns().screenOn();
                PowerSaveInfocClient.getIns().setScreenOn();
            }

        } else if (action.equals(Intent.ACTION_USER_PRESENT)) {
            // User present means the keyguard was dismissed. The off end time is stamped, and the
            // thread starts, now with the PRESENT state that lets it show the unlock notification.
            ScreenState.getInst().setState(ScreenState.STATE_PRESENT);
            ScreenState.getInst().setScreeOffEndTime(System.currentTimeMillis());
            new screenUnlockThread(context).start();

            if (RuntimeCheck.IsServiceProcess()) {
                ShakeManager.getInst().setScreenOn(ScreenState.STATE_PRESENT);
            }
        }

    }

    /**
     * A stored 0 and a time already past are both replaced with now plus 15 days; a future time is
     * left alone. Example: a stored time one hour ago becomes now + 15 days.
     */
    private void checkShowRecommandUninstallGameNotification(Context context) {
        long nextShowtime = ServiceConfigManager.getInstanse(context)
                .getNextRecommandGameUninstallTime();
        if (nextShowtime == 0) {
            ServiceConfigManager.getInstanse(context)
                    .setNextRecommandGameUninstallTime(System.currentTimeMillis()
                            + NEXT_RECOMMAND_UNINSTALL_NOTIFICATION);
        } else {
            if (nextShowtime < System.currentTimeMillis()) {
                ServiceConfigManager.getInstanse(context)
                        .setNextRecommandGameUninstallTime(System.currentTimeMillis()
                                + NEXT_RECOMMAND_UNINSTALL_NOTIFICATION);
            }
        }

    }

    /**
     * Only TYPE_SCREEN_ON reaches onReceive on this path, with the params cast to Context and
     * Intent; every event returns 1.
     */
    @Override
    public int monitorNotify(int eventType, Object paramOne, Object paramTwo) {
        if (MonitorManager.TYPE_SCREEN_ON == eventType) {
            onReceive((Context) paramOne, (Intent) paramTwo);
        }
        return 1;
    }

    private class screenUnlockThread extends Thread {
        private Context mContext = null;

        screenUnlockThread(Context context) {
            this.mContext = context;
        }

        /**
         * At most one of the two policy services starts, and the daily policy takes priority over
         * the cache scan. Service 11 and the memory watcher start on every run.
         */
        public void run() {
            if (CheckPushPolicy.oneTimeEveryDayPolicy()) {
                Commons.startPermanentService(mContext, 2);
            } else if (CheckPushPolicy.isNeedCacheScan()) {
                Commons.startPermanentService(mContext, 3);
            }

            Commons.startPermanentService(mContext, 11);
            MemoryWatcherClient.getIns().startMonitor();      
            // The unlock notification is shown only when the state is PRESENT, never on a bare
            // screen-on.
            if (ScreenState.getInst().getState() == ScreenState.STATE_PRESENT)
            {
                ProcessNotificationUtils.showUnLockNotify(mContext);
            }

            KeyguardManager mKeyguardManager = (KeyguardManager)
                    mContext.getSystemService(mContext.KEYGUARD_SERVICE);
            // If the keyguard is still up, the unlock flag is checked once more after 1000 ms. If
            // the device is still locked then, the flag stays false until the next event.
            if (!mKeyguardManager.inKeyguardRestrictedInputMode()) {
                ServiceConfigManager acManager =
                        ServiceConfigManager.getInstanse(mContext);
                acManager.setScreenUnlock(true);
            } else {
                BackgroundThread.getHandler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        if (mKeyguardManager != null) {
                            if (!mKeyguardManager.inKeyguardRestrictedInputMode()) {
                                ServiceConfigManager acManager =
                                        ServiceConfigManager.getInstanse(mContext);
                                acManager.setScreenUnlock(true);
                            }
                        }
                    }
                }, 1000);
            }

            if (RuntimeCheck.IsServiceProcess()) {
                ServiceConfigManager mgr = ServiceConfigManager.getInstanse(mContext);
                // Reading the stored amount and then zeroing it means each screen-off clean
                // produces at most one toast.
                int free = mgr.getFreeRAMScreenOFF();
                mgr.setFreeRAMScreenOFF(0);
                boolean killprocess = mgr.getKillProcessScreenOFF();
                // Example: 150 freed with the kill setting on puts "150" into the
                // freeram_toast_screenunlock string and shows it one second later, provided the
                // toast setting is also on.
                if ((free > 0) && killprocess) {
                    Handler handler = new Handler(mContext.getMainLooper());
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            boolean needToast = ServiceConfigManager.getInstanse(
                                    MoSecurityApplication.getInstance()).getKillProcessToast();
                            if (needToast) {
                                Toast toast = Toast.makeText(mContext, String.format(mContext
                                        .getString(R.string.freeram_toast_screenunlock),
                                        Integer.toString(free)), Toast.LENGTH_SHORT);
                                TypeToastManager.showToast(toast);
                            }
                        }
                    }, SCREEN_UNLOCK_TOAST_DELAY);
                }
            }
        }
    }
}
