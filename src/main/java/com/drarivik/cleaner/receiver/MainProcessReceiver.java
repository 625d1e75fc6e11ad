/*
 * Lets any process of the app ask the UI process to exit. signalUIExit sends a broadcast limited
 * to the app's own package, but only when the caller is the UI process or the UI process is found
 * alive. onReceive acts only in the UI process. On a background thread it checks whether the app
 * is the top component; if not, it sets ui_pid to -1 in the config and kills its own process. A UI
 * kept in the foreground therefore survives the signal.
 */
package com.drarivik.cleaner.receiver;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.alterel.configmanager.ServiceConfigManager;
import com.alterel.util.PackageUtil;
import com.alterel.watcher.BackgroundThread;
import com.ixvatra.security.MoSecurityApplication;
import com.ixvatra.security.RuntimeCheck;

import java.util.List;

public class MainProcessReceiver extends BroadcastReceiver {
    static final String TAG = "MainProcessReceiver";
    /**
     * onReceive matches this action exactly, so senders and the receiver must share the same
     * constant.
     */
    public static final String Action = "com.drarivik.cleaner.receiver.MainProcessReceiver.Action1";
    /**
     * Filled lazily with the package name, which is the process name the liveness check looks for.
     */
    private static String sUiProcessName = null;

    public static void signalUIExit(Context context) {
        if (null == context) return;

        if (!isNeedSendBroadcastReceiver(context)) {
            return;
        }

        Intent intent = new Intent(Action);
        // Limiting the intent to the app's package keeps the broadcast among this app's receivers.
        intent.setPackage(MoSecurityApplication.getInstance().getPackageName());
        context.sendBroadcast(intent);
    }

    /**
     * Returns true at once in the UI process. Elsewhere it asks PackageUtil whether a process
     * named after the package runs under this app's uid. Example: called from the service process
     * after the UI has closed, it returns false, and no broadcast is sent.
     */
    private static boolean isNeedSendBroadcastReceiver(Context context)
    {
        boolean isRunning = false;
        if(RuntimeCheck.IsUIProcess())
        {
            isRunning = true;
        }
        else
        {
            if(TextUtils.isEmpty(sUiProcessName))
            {
                sUiProcessName = MoSecurityApplication.getInstance().getPackageName();
            }

            isRunning = PackageUtil.isProcessAlive(sUiProcessName,context.getApplicationInfo().uid);
        }

        return isRunning;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(Action)) {
            if (RuntimeCheck.IsUIProcess()) {
                // The top-component lookup and the kill run on the background handler, not on the
                // thread that delivered the broadcast.
                BackgroundThread.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if(!isFrontActivity())
                        {
                            // ui_pid is set to -1 before the kill, because nothing in this process
                            // can run after killProcess.
                            ServiceConfigManager.getInstanse(MoSecurityApplication.getInstance()
                                    .getApplicationContext())
                                    .setIntValue("ui_pid", -1);
                            Log.d(TAG, "onReceive Exit current process");
                            android.os.Process.killProcess(android.os.Process.myPid());
                        }
                    }
                });
            }
        }
    }

    /**
     * Asks for the single top component (MAX_MONITOR_NUM is 1) and returns true as soon as an
     * entry's package equals the app's package. A null list, null entries and null package names
     * all lead to false.
     */
    private boolean isFrontActivity() {
        boolean isUIActive = false;
        final int MAX_MONITOR_NUM = 1;
        List<ComponentName> compareList = PackageUtil.getCurrentTopComponentName(MAX_MONITOR_NUM);
        if (compareList != null) {
            for (int i = 0; i < compareList.size(); i++) {
                if (i + 1 > compareList.size()) {
                    break;
                }

                if (compareList.get(i) == null) {
                    continue;
                }

                if (compareList.get(i).getPackageName() == null) {
                    continue;
                }

                if (compareList.get(i).getPackageName().equals(MoSecurityApplication.getInstance()
                        .getPackageName())) {
                    isUIActive = true;
                    return isUIActive;
                }
            }
        }

        return isUIActive;
    }

    /**
     * Runs the same scan over the top two components, but matches package names that contain a
     * fixed string instead of equalling the app's package.
     */
    private boolean isFrontOrLastRunningActivity() {
        boolean isUIActive = false;
        final int MAX_MONITOR_NUM = 2;
        List<ComponentName> compareList = PackageUtil.getCurrentTopComponentName(MAX_MONITOR_NUM);
        if (compareList != null) {
            for (int i = 0; i < compareList.size(); ++i) {
                if (i + 1 > compareList.size()) {
                    break;
                }

                if (compareList.get(i) == null) {
                    continue;
                }

                if (compareList.get(i).getPackageName() == null) {
                    continue;
                }

                if (compareList.get(i).getPackageName().contains("com.alterel.boost")) {
                    isUIActive = true;
                    return isUIActive;
                }
            }
        }

        return isUIActive;
    }
}
