/*
 * Keeps one pending flag, which callers set through setUnLockNotify, and showUnLockNotify turns it
 * into a CPU notice. It asks the process CPU service for the abnormal apps and drops this app and
 * any app for which the CPU ignore query succeeds. It then passes the remaining apps to
 * AbnormalNotificationManager.
 */
package com.alterel.ui.process;

import android.content.Context;
import android.os.RemoteException;

import com.alterel.process.abnormaldetection.AbnormalIgnoreManager;
import com.alterel.process.abnormaldetection.AbnormalNotificationManager;
import com.alterel.synipc.IProcessCpuManager;
import com.alterel.synipc.ServiceDefine;
import com.alterel.synipc.ServiceManager;
import com.alterel.watcher.AbnormalCpuApp;

import java.util.ArrayList;
import java.util.List;

/**
 * Notices held back while the screen was locked or a call was going on. When the user is back
 * (unlock, or the call ended) the CPU notice is shown for the apps still abnormal then.
 */
public class ProcessNotificationUtils {
    /**
     * volatile so that a flag set on one thread is seen by the thread that shows the notice.
     */
    private static volatile boolean sUnLockNotify = false;

    public static void setUnLockNotify(boolean pending) {
        sUnLockNotify = pending;
    }

    public static void showUnLockNotify(Context context) {
        if (!sUnLockNotify || context == null) {
            return;
        }
        // Cleared before the lookups, so each pending notice is tried once: if the service or the
        // list is missing, nothing is shown until the flag is set again.
        sUnLockNotify = false;
        IProcessCpuManager cpu = (IProcessCpuManager) ServiceManager.getInstance()
                .getService(ServiceDefine.PROCESS_CPU_MANAGER);
        if (cpu == null) {
            return;
        }
        List<AbnormalCpuApp> list = null;
        try {
            list = CpuUiUtils.getCpuAbnormalListNoDuplex(cpu.getAbnormalCpuApps());
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        // A RemoteException leaves list null, which ends the call here.
        if (list == null) {
            return;
        }
        List<AbnormalCpuApp> apps = new ArrayList<AbnormalCpuApp>();
        for (AbnormalCpuApp app : list) {
            if (!context.getPackageName().equals(app.pkgName)
                    && AbnormalIgnoreManager.OPT_RESULT_SUCCESS != AbnormalIgnoreManager.operation(
                            AbnormalIgnoreManager.OPT_QUERY, AbnormalIgnoreManager.IGNORETYPE_CPU, app.pkgName)) {
                apps.add(app);
            }
        }
        AbnormalNotificationManager.getIns().showCPU(context, apps);
    }
}
