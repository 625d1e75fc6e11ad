/*
 * Connects the DMC SDK to the app: init starts the SDK with a cloud-config-backed settings
 * delegate and, after a 10 s delay, hands it the installed package list. registerBroadcast listens
 * for package install and removal, and each event is forwarded to the SDK and to a notification
 * package filter. All package work runs on one background handler thread that init creates, so
 * registerBroadcast events arriving before init are dropped. Each step logs a Firebase Analytics
 * event, and failures are caught and logged as events with the exception class name and message
 * instead of being thrown.
 */
package com.ixvatra;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.alterel.notification.NotificationManagerWrapper;
import com.cmcm.dmc.sdk.DmcConfigDelegate;
import com.cmcm.dmc.sdk.DmcContext;
import com.cmcm.dmc.sdk.IUploadCheck;
import com.cmcm.dmc.sdk.base.DmcConfig;
import com.drarivik.cloudconfig.deepcloudconfig.CloudConfigExtra;
import com.ixvatra.security.MoSecurityApplication;

import java.util.List;

public class DmcBridge {


    /**
     * Handler on the single "dmc_receiver_app_event_thread" HandlerThread; tasks posted to it run
     * one at a time, in order, off the main thread. It stays null until init runs.
     */
    private static Handler handler;

    private DmcBridge() {
    }

    /**
     * Registers a new receiver on the application context for each call; a registration failure is
     * reported as an analytics event instead of being thrown.
     */
    public static void registerBroadcast() {
        try {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
            intentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
            // The package scheme makes these broadcasts match; their data string has the form
            // "package:<name>".
            intentFilter.addDataScheme("package");
            MoSecurityApplication.getInstance().registerReceiver(new DmcBroadcastReceiver(), intentFilter);
        } catch (Exception e) {
            Bundle params = new Bundle();
            params.putString(e.getClass().getSimpleName(), e.getLocalizedMessage());
            MoSecurityApplication.getInstance().getFirebaseAnalytics().logEvent("dmc_sdk_broadcast_e_event", params);
        }
    }

    /**
     * Runs on the main thread and only posts work to handler. Events are ignored if init has not
     * created the handler or DmcConfig reports that data by application is off.
     */
    private static class DmcBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            if (handler == null || !DmcConfig.getInstance().isReportDataByApplication()) {
                return;
            }

            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // substring(8) removes the 8-character "package:" prefix, so
                        // "package:com.example.app" becomes "com.example.app". A failure here is
                        // logged and does not stop the SDK steps below.
                        NotificationManagerWrapper.getInstance().updateCMPkgFilterList(intent.getDataString().substring(8),
                                intent.getAction());
                    } catch (Exception e) {
                        Bundle params = new Bundle();
                        params.putString(e.getClass().getSimpleName(), e.getLocalizedMessage());
                        MoSecurityApplication.getInstance().getFirebaseAnalytics().logEvent("dmc_sdk_n_m_w_e", params);
                    }
                    MoSecurityApplication.getInstance().getFirebaseAnalytics().logEvent("dmc_sdk_receive_app_event", null);
                    // pkg stays empty if the data string is null or shorter than the prefix, and
                    // that case is reported as pkg_null instead of reaching the SDK.
                    String pkg = "";
                    try {
                        try {
                            pkg = intent.getDataString().substring(8);
                        } catch (Exception e) {
                        }
                        if (TextUtils.isEmpty(pkg)) {
                            MoSecurityApplication.getInstance().getFirebaseAnalytics().logEvent("dmc_sdk_receive_app_pkg_null", null);
                        } else if (TextUtils.equals(intent.getAction(), Intent.ACTION_PACKAGE_ADDED)) {
                            MoSecurityApplication.getInstance().getFirebaseAnalytics().logEvent("dmc_sdk_receive_app_add", null);
                            PackageManager packageManager = null;
                            PackageInfo info = null;
                            try {
                                packageManager = context.getPackageManager();
                                // Lookup fails if the package is already gone again by the time
                                // this task runs; info then stays null, and the SDK call is
                                // skipped after logging.
                                info = packageManager.getPackageInfo(pkg, PackageManager.GET_ACTIVITIES);
                            } catch (Exception e) {
                                Bundle params = new Bundle();
                                params.putString(e.getClass().getSimpleName(), e.getLocalizedMessage());
                                MoSecurityApplication.getInstance().getFirebaseAnalytics().logEvent("dmc_sdk_receive_app_add_e", params);
                            }
                            if (info != null && packageManager != null) {
                                MoSecurityApplication.getInstance().getFirebaseAnalytics().logEvent("dmc_sdk_add_app_add", null);
                                try {
                                    DmcContext.getInstance().addApplicationInstalled(info, packageManager);
                                } catch (Exception e) {
                                    Bundle params = new Bundle();
                                    params.putString(e.getClass().getSimpleName(), e.getLocalizedMessage());
                                    MoSecurityApplication.getInstance().getFirebaseAnalytics().logEvent("dmc_sdk_add_app_add_e", params);
                                }
                            }
                        } else if (TextUtils.equals(intent.getAction(), Intent.ACTION_PACKAGE_REMOVED)) {
                            MoSecurityApplication.getInstance().getFirebaseAnalytics().logEvent("dmc_sdk_receive_app_remove", null);
                            try {
                                MoSecurityApplication.getInstance().getFirebaseAnalytics().logEvent("dmc_sdk_add_app_remove", null);
                                // Removal needs only the package name, since the package info is
                                // no longer available.
                                DmcContext.getInstance().addApplicationUnInstalled(pkg);
                            } catch (Exception e) {
                                Bundle params = new Bundle();
                                params.putString(e.getClass().getSimpleName(), e.getLocalizedMessage());
                                MoSecurityApplication.getInstance().getFirebaseAnalytics().logEvent("dmc_sdk_add_app_remove_e", params);
                            }

                        }
                    } catch (Exception e) {
                        Bundle params = new Bundle();
                        params.putString(e.getClass().getSimpleName(), e.getLocalizedMessage());
                        MoSecurityApplication.getInstance().getFirebaseAnalytics().logEvent("dmc_sdk_app_broadcast_e", params);
                    }
                }
            });
        }
    }

    /**
     * Idempotent for the handler: repeated calls reuse the existing thread, but each call starts
     * the SDK again and schedules another package-list upload.
     */
    public static void init() {
        if (handler == null) {
            HandlerThread handlerThread = new HandlerThread("dmc_receiver_app_event_thread");
            handlerThread.start();
            handler = new Handler(handlerThread.getLooper());
        }
        // Set before startup, so the flag is in place when the SDK initializes.
        DmcContext.getInstance().reportDataByApplication(true);
        // The delegate answers each SDK settings lookup from CloudConfigExtra and falls back to
        // the caller's default on any exception. The upload check always allows both identifiers.
        boolean dmcSdkInitSuccess = DmcContext.getInstance().startup(MoSecurityApplication.getInstance(), 1,
                new DmcConfigDelegate() {
                    @Override
                    public String getStringValue(Integer categorize, String module, String value, String def) {
                        try {
                            return CloudConfigExtra.getStringValue(categorize, module, value, def);
                        } catch (Exception e) {
                            return def;
                        }
                    }

                    @Override
                    public boolean getBoolValue(Integer categorize, String module, String value, boolean def) {
                        try {
                            return CloudConfigExtra.getBooleanValue(categorize, module, value, def);
                        } catch (Exception e) {
                            return def;
                        }
                    }

                    @Override
                    public int getIntValue(Integer categorize, String module, String value, int def) {
                        try {
                            return CloudConfigExtra.getIntValue(categorize, module, value, def);
                        } catch (Exception e) {
                            return def;
                        }
                    }

                    @Override
                    public long getLongValue(Integer categorize, String module, String value, long def) {
                        try {
                            return CloudConfigExtra.getLongValue(categorize, module, value, def);
                        } catch (Exception e) {
                            return def;
                        }
                    }

                    @Override
                    public double getDoubleValue(Integer categorize, String module, String value, double def) {
                        try {
                            return CloudConfigExtra.getDoubleValue(categorize, module, value, def);
                        } catch (Exception e) {
                            return def;
                        }
                    }
                }, new IUploadCheck() {

                    @Override
                    public boolean isUploadGaid() {
                        return true;
                    }

                    @Override
                    public boolean isUploadAid() {
                        return true;
                    }

                });

        // The startup result is only reported to analytics; the package-list task below is
        // scheduled either way.
        if (dmcSdkInitSuccess) {
            MoSecurityApplication.getInstance().getFirebaseAnalytics().logEvent("dmc_sdk_init_success", null);
        } else {
            MoSecurityApplication.getInstance().getFirebaseAnalytics().logEvent("dmc_sdk_init_un_success", null);
        }
        // Same gate as the receiver: with no handler, or with the SDK flag off, the initial
        // package list is never sent.
        if (handler == null || !DmcConfig.getInstance().isReportDataByApplication()) {
            return;
        }

        // Runs 10 * 1000 ms = 10 s after init, on the handler thread, and reads every installed
        // package with flags 0.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                PackageManager packageManager = null;
                List<PackageInfo> packageInfos = null;
                MoSecurityApplication.getInstance().getFirebaseAnalytics().logEvent("dmc_sdk_read_app_list", null);
                try {
                    packageManager = MoSecurityApplication.getInstance().getPackageManager();
                    packageInfos = packageManager
                            .getInstalledPackages(0);
                } catch (Exception e) {
                    Bundle params = new Bundle();
                    params.putString(e.getClass().getSimpleName(), e.getLocalizedMessage());
                    MoSecurityApplication.getInstance().getFirebaseAnalytics().logEvent("dmc_sdk_read_app_list_e", params);
                }
                // An empty or unreadable list is reported as a failure event, with no call into
                // the SDK.
                if (packageManager != null && packageInfos != null && packageInfos.size() > 0) {
                    MoSecurityApplication.getInstance().getFirebaseAnalytics().logEvent("dmc_sdk_add_app_list", null);
                    try {
                        DmcContext.getInstance().addPackageInfos(packageInfos, packageManager);
                    } catch (Exception e) {
                        Bundle params = new Bundle();
                        params.putString(e.getClass().getSimpleName(), e.getLocalizedMessage());
                        MoSecurityApplication.getInstance().getFirebaseAnalytics().logEvent("dmc_sdk_add_app_list_e", params);
                    }
                } else {
                    Bundle params = new Bundle();
                    params.putString("error", "APP list is null or empty");
                    MoSecurityApplication.getInstance().getFirebaseAnalytics().logEvent("dmc_sdk_add_app_list_failed", params);
                }
            }
        }, 10*1000);
    }
}
