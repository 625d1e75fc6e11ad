/*
 * Reacts to package added and removed broadcasts by taking the package name from the intent's data
 * URI. Every broadcast that passes the checks updates the notification package filter list. Add
 * and remove events are also forwarded to the monitor manager. Fresh installs and true uninstalls,
 * but not app updates, post a CPU history cache update to a background handler. Adds are then
 * routed to onPackageAdd or onPackageReplace, depending on whether they replace an existing app.
 */
package com.drarivik.cleaner.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.alterel.func.cache.CpuOptionHistoryCache;
import com.alterel.notification.NotificationManagerWrapper;
import com.alterel.watcher.BackgroundThread;
import com.ixvatra.security.monitor.MonitorManager;

public class UninstallBroadcastReceiver extends BroadcastReceiver {
    private static final String KEY_APK_PATH = ":apk-path";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts with no action, no data URI or an empty scheme-specific part are ignored.
        String action = intent.getAction();
        if (TextUtils.isEmpty(action)) {
            return;
        }
        if (intent.getData() == null) {
            return;
        }
        // For a URI such as package:com.example.app, the scheme-specific part is com.example.app.
        final String pkgName = intent.getData().getSchemeSpecificPart();
        if (TextUtils.isEmpty(pkgName)) {
            return;
        }

        // EXTRA_REPLACING is true when the add or remove is one half of an app update; it defaults
        // to false when the extra is absent.
        boolean isReplace = intent.getBooleanExtra(
                Intent.EXTRA_REPLACING, false);

        // This runs for any action that passes the checks, not only added and removed.
        NotificationManagerWrapper.getInstance().updateCMPkgFilterList(pkgName, action);

        if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
            MonitorManager.getInstance().triggerMonitor(MonitorManager.TYPE_PACKAGE_ADD, context, intent);
            if (isReplace) {
                onPackageReplace(context, pkgName, intent);
            } else {
                final String installPkgName = pkgName;
                // The cache update is posted to the background handler, so it runs after onReceive
                // returns rather than inside it.
                BackgroundThread.getHandler().post(new Runnable() {
                    public void run() {
                        CpuOptionHistoryCache.getInstance().updateCpuHistroyInstalled(installPkgName);
                    }
                });
                onPackageAdd(context, pkgName, intent);
            }
        } else if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
            MonitorManager.getInstance().triggerMonitor(MonitorManager.TYPE_PACKAGE_REMOVE, context, intent);
            // The remove half of an update skips the cache, so only a true uninstall records the
            // package as uninstalled.
            if (!isReplace) {
                final String unistallPkgName = pkgName;
                BackgroundThread.getHandler().post(new Runnable() {
                    public void run() {
                        CpuOptionHistoryCache.getInstance().updateCpuHistoryUnistalled(unistallPkgName);
                    }
                });
            }
        }
    }

    private void onPackageAdd(Context context, String pkgName, Intent intent) {

    }

    private void onPackageReplace(Context context, String pkgName, Intent intent) {

    }
}
