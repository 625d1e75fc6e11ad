/*
 * Process-wide singleton wrapping ProcessMemoryWatcherImpl. In the service process it owns the
 * impl and an event listener, starts and stops them, and turns kill suggestions into package
 * restarts. In any other process the impl and listener stay null: start, stop and getKillSuggest
 * then do nothing, and tryKill forwards the request over IPC.
 */
package com.alterel.watcher;

import android.app.ActivityManager;
import android.content.Context;
import android.os.RemoteException;

import com.alterel.cloudconfig.CloudCfgDataWrapper;
import com.alterel.synipc.SyncIpcCtrl;
import com.garvelin.check.ConflictCommons;
import com.ixvatra.security.MoSecurityApplication;
import com.ixvatra.security.RuntimeCheck;

import java.util.List;

public class ProcessMemoryWatcher {
    private static ProcessMemoryWatcher sInstance = null;
    private ProcessMemoryWatcherImpl mMemoryWatcher = null;
    private IProcessMemoryEventListener mListener = null;
    private int mInfocEnabled = -1;
    private boolean mIsCNVersion = false;

    public static ProcessMemoryWatcher getInstance() {
        // Lazily creates the instance under the class lock, so concurrent first calls share one
        // object.
        synchronized (ProcessMemoryWatcher.class) {
            if (sInstance == null) {
                sInstance = new ProcessMemoryWatcher();
            }
            return sInstance;
        }
    }

    protected ProcessMemoryWatcher() {
        mIsCNVersion = ConflictCommons.isCNVersion();
        if (RuntimeCheck.IsServiceProcess()) {
            mMemoryWatcher = new ProcessMemoryWatcherImpl();

            mListener = new IProcessMemoryEventListener.Stub() {
                @Override
                public void onMemoryExceptionScanEnd() throws RemoteException {
                }

                @Override
                public void onProcessAbnormalPss(ProcessInfoAbnormalPss ps) throws RemoteException {
                    // The cloud switch defaults to 1 and is cached after the first read. A cached
                    // 0 makes every later report return early, while a negative value is read
                    // again on the next report.
                    if (mInfocEnabled < 0)
                        mInfocEnabled = CloudCfgDataWrapper.getCloudCfgIntValue("pmw", "switch", 1);

                    if (mInfocEnabled <= 0)
                        return;


                }
            };
        }
    }

    public void start() {
        if (RuntimeCheck.IsServiceProcess()) {
            try {
                // The listener is registered after start and removed before stop, and a
                // RemoteException is swallowed.
                mMemoryWatcher.start();
                mMemoryWatcher.registerEventListener(mListener);
            } catch (RemoteException e) {
            }
        }
    }

    public void stop() {
        if (RuntimeCheck.IsServiceProcess()) {
            try {
                mMemoryWatcher.removeEventListener(mListener);
                mMemoryWatcher.stop();
            } catch (RemoteException e) {
            }
        }
    }

    /**
     * Returns null outside the service process or when the impl throws RemoteException, so callers
     * must check for null.
     */
    public List<ProcessInfoGeneric> getKillSuggest(String pkg, int min) {
        if (RuntimeCheck.IsServiceProcess()) {
            try {
                return mMemoryWatcher.getKillSuggest(pkg, min);
            } catch (RemoteException e) {
            }
        }

        return null;
    }

    public void tryKill(String pkg, int min) {
        if (RuntimeCheck.IsServiceProcess()) {
            List<ProcessInfoGeneric> result = getKillSuggest(pkg, min);
            if (result != null) {
                // Each suggested process name is passed to restartPackage; entries without a name
                // are skipped, and nothing happens when there is no suggestion list or no
                // ActivityManager.
                ActivityManager am = (ActivityManager) MoSecurityApplication.getInstance().getSystemService(Context.ACTIVITY_SERVICE);
                if (am != null) {
                    for (ProcessInfoGeneric p : result) {
                        if (p.name != null) {
                            am.restartPackage(p.name);
                        }
                    }
                }
            }
        } else {
            // 非服务进程通过IPC转发
            try {
                SyncIpcCtrl.getIns().getIPCClient().pmw_tryKill(pkg, min);
            } catch (RemoteException e) {
            }
        }
    }
}
