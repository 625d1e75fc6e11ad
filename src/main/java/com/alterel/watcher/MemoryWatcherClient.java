/*
 * Lets any process start, stop or postpone the used-memory watcher. Inside the service process,
 * the request acts on UsedMemoryWatcher directly; elsewhere it is forwarded over the sync IPC
 * service as code 100, 101 or 102. The three request methods return true whether or not the
 * request was delivered.
 */
package com.alterel.watcher;

import android.content.Context;
import android.os.RemoteException;

import com.alterel.notification.NotificationManagerWrapper;
import com.alterel.synipc.ISyncIpcService;
import com.alterel.synipc.SyncIpcCtrl;
import com.ixvatra.security.MoSecurityApplication;
import com.ixvatra.security.RuntimeCheck;

public class MemoryWatcherClient {
    private static MemoryWatcherClient mClient = null;
    private static Context mContext = null;

    /**
     * Lazily creates the shared client and captures the application context on first use.
     */
    public static synchronized MemoryWatcherClient getIns() {
        if(mClient == null) {
            mClient = new MemoryWatcherClient();
        }
        if(mContext == null) {
            mContext = MoSecurityApplication.getInstance().getApplicationContext();
        }
        return mClient;
    }

    public synchronized boolean startMonitor() {
        if(RuntimeCheck.IsServiceProcess()) {
            NotifyMemUsedStatusDirect(100);
        } else if(getIPC() != null) {
            try {
                getIPC().NotifyMemUsedStatus(100);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return true;
    }
    public synchronized boolean stopMonitor() {
        if(RuntimeCheck.IsServiceProcess()) {
            NotifyMemUsedStatusDirect(101);
        } else if(getIPC() != null) {
            try {
                getIPC().NotifyMemUsedStatus(101);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    public synchronized boolean postponeNotification() {
        if(RuntimeCheck.IsServiceProcess()) {
            NotifyMemUsedStatusDirect(102);
        } else if(getIPC() != null) {
            try {
                getIPC().NotifyMemUsedStatus(102);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    private synchronized ISyncIpcService getIPC() {
        return SyncIpcCtrl.getIns().getIPCClient();
    }

    // 100 = start watching, 101 = stop watching, 102 = postpone the memory notification
    private void NotifyMemUsedStatusDirect(int type) {
        UsedMemoryWatcher mw = UsedMemoryWatcher.getInstance();
        if(type == 102) {
            mw.postpone();
            // Postponing also cancels the notification with id 256.
            NotificationManagerWrapper.getInstance().
                    cancelNotification(256);
        } else if(type == 101) {
            mw.stop();
        } else if(type == 100) {
            mw.signalWatch();
        }
    }
}
