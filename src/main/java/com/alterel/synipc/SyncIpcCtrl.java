/*
 * Keeps one process-wide ISyncIpcService proxy, fetched by name from a BinderObtainer. That
 * obtainer comes either from attachLocal or from a binding to PermanentService that arrives
 * through mConnection. getIPCClient reuses the cached proxy while its binder is alive and
 * otherwise asks the obtainer again. When no obtainer is held, it starts an asynchronous bind so
 * that a later call can succeed. All three fields are read and written under the instance lock,
 * which both the public methods and the connection callbacks take.
 */
package com.alterel.synipc;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.alterel.sync.binder.BinderObtainer;
import com.ixvatra.security.MoSecurityApplication;

/**
 * Hands out the ISyncIpcService client. PermanentService's BinderContainer supplies it: directly
 * when the container lives in this process, otherwise through a binding to PermanentService,
 * which this class starts on demand. Until that binding is up getIPCClient returns null.
 */
public class SyncIpcCtrl {
    private static final String PERMANENT_SERVICE = "com.alterel.service.PermanentService";
    private static SyncIpcCtrl sIns = null;

    private BinderObtainer mObtainer = null;
    private ISyncIpcService mClient = null;
    /**
     * True from a successful bindService until the first connection callback, so that repeated
     * getIPCClient calls do not issue duplicate binds.
     */
    private boolean mBinding = false;

    private final ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            synchronized (SyncIpcCtrl.this) {
                mBinding = false;
                // An obtainer already set by attachLocal is kept, and the remote one delivered
                // here is ignored.
                if (mObtainer == null) {
                    mObtainer = BinderObtainer.Stub.asInterface(service);
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            synchronized (SyncIpcCtrl.this) {
                mBinding = false;
                // Clearing both fields makes the next getIPCClient fall through to bind() again.
                mObtainer = null;
                mClient = null;
            }
        }
    };

    private SyncIpcCtrl() {
    }

    public static synchronized SyncIpcCtrl getIns() {
        if (sIns == null) {
            sIns = new SyncIpcCtrl();
        }
        return sIns;
    }

    /** Called by the BinderContainer made in this process, so calls here need no binding. */
    public synchronized void attachLocal(BinderObtainer obtainer) {
        mObtainer = obtainer;
        mClient = null;
    }

    public synchronized ISyncIpcService getIPCClient() {
        // A proxy whose remote process has died is dropped and fetched again rather than returned.
        if (mClient != null && mClient.asBinder().isBinderAlive()) {
            return mClient;
        }
        mClient = null;
        if (mObtainer != null) {
            try {
                mClient = ISyncIpcService.Stub.asInterface(
                        mObtainer.GetBinder(ISyncIpcService.class.getName()));
            } catch (RemoteException e) {
                // A RemoteException means the obtainer's process is unreachable; dropping it lets
                // bind() below start a new binding.
                mObtainer = null;
            }
        }
        if (mClient == null) {
            bind();
        }
        return mClient;
    }

    private void bind() {
        // While an obtainer is held, bind() does nothing, so a null binder from a live obtainer
        // simply makes getIPCClient return null.
        if (mBinding || mObtainer != null) {
            return;
        }
        Context ctx = MoSecurityApplication.getInstance().getApplicationContext();
        Intent intent = new Intent();
        intent.setClassName(ctx, PERMANENT_SERVICE);
        try {
            // BIND_AUTO_CREATE starts PermanentService if it is not running. A false return leaves
            // mBinding false, so the next getIPCClient tries again.
            mBinding = ctx.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
