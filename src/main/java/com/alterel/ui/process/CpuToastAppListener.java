/*
 * Shows a toast when an app that the CPU manager service lists as abnormal is opened. onAppLaunch
 * first drops empty names, this app's own package and apps the service does not list. It then
 * checks and records the per-package time under a lock, and posts the toast through the
 * application's handler. There is one instance, made lazily by getIns.
 */
package com.alterel.ui.process;

import android.content.Context;
import android.os.RemoteException;
import android.text.TextUtils;
import android.widget.Toast;

import com.alterel.func.cache.LabelNameUtil;
import com.alterel.synipc.IProcessCpuManager;
import com.alterel.synipc.ServiceManager;
import com.alterel.watcher.AbnormalCpuApp;
import com.ixvatra.security.MoSecurityApplication;
import com.speed.booster.cn.R;

import java.util.HashMap;
import java.util.List;

/**
 * When an app that the CPU watcher found using too much CPU is opened, a toast says so, at most
 * once a day per app.
 */
public class CpuToastAppListener {
    /**
     * 24 hours in milliseconds: 86,400,000.
     */
    private static final long TOAST_INTERVAL = 24L * 60 * 60 * 1000;
    private static CpuToastAppListener sIns = null;
    /**
     * The last toast time of each package, locked while it is read and written so the check and
     * the update act as one step.
     */
    private final HashMap<String, Long> mToastTimes = new HashMap<String, Long>();

    public static synchronized CpuToastAppListener getIns() {
        if (sIns == null) {
            sIns = new CpuToastAppListener();
        }
        return sIns;
    }

    public void onAppLaunch(String pkgName) {
        final Context ctx = MoSecurityApplication.getInstance().getApplicationContext();
        // The abnormal check asks the service on every launch, before the time limit is looked at.
        if (TextUtils.isEmpty(pkgName) || pkgName.equals(ctx.getPackageName()) || !isAbnormal(pkgName)) {
            return;
        }
        long now = System.currentTimeMillis();
        synchronized (mToastTimes) {
            Long last = mToastTimes.get(pkgName);
            // A package toasted 10 hours ago is skipped, and one toasted 25 hours ago is toasted
            // again.
            if (last != null && now - last < TOAST_INTERVAL) {
                return;
            }
            // The time is recorded before the toast is posted, so a second launch right away is
            // held back.
            mToastTimes.put(pkgName, now);
        }
        final String text = ctx.getString(R.string.cpu_toast_app_abnormal,
                LabelNameUtil.getInstance().getLabelNameOut(pkgName, null));
        // Shown through the application's handler rather than on the thread that called
        // onAppLaunch.
        MoSecurityApplication.getInstance().getHandler().post(new Runnable() {
            public void run() {
                Toast.makeText(ctx, text, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Returns false when the service is missing or the call throws, so no toast is shown then.
     */
    private static boolean isAbnormal(String pkgName) {
        IProcessCpuManager cpu = (IProcessCpuManager) ServiceManager.getInstance()
                .getService(ServiceManager.PROCESS_CPU_MANAGER);
        if (cpu == null) {
            return false;
        }
        try {
            List<AbnormalCpuApp> apps = cpu.getAbnormalCpuApps();
            if (apps != null) {
                for (AbnormalCpuApp app : apps) {
                    if (pkgName.equals(app.pkgName)) {
                        return true;
                    }
                }
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }
}
