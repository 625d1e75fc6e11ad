package com.alterel.sync.binder;

import android.os.IBinder;

import com.alterel.sync.binder.impl.ForgroundWindowListener;
import com.alterel.sync.binder.impl.ForgroundWindowListenerImpl;
import com.alterel.sync.binder.impl.SyncIpcServiceImpl;
import com.alterel.synipc.ISyncIpcService;
import com.alterel.synipc.SyncIpcCtrl;

import java.util.HashMap;

/**
 * What PermanentService hands out on bind: the binders of the service process by the class name of
 * their interface. It also serves SyncIpcCtrl in its own process, with no binding.
 */
public class BinderContainer extends BinderObtainer.Stub {
    private final HashMap<String, IBinder> mBinders = new HashMap<String, IBinder>();

    public BinderContainer() {
        mBinders.put(ISyncIpcService.class.getName(), new SyncIpcServiceImpl());
        mBinders.put(ForgroundWindowListener.class.getName(), new ForgroundWindowListenerImpl());
        SyncIpcCtrl.getIns().attachLocal(this);
    }

    /** Null for a name that is not held. */
    @Override
    public IBinder GetBinder(String pBinderName) {
        return mBinders.get(pBinderName);
    }
}
