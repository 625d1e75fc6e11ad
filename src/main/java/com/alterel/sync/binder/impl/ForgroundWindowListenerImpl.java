/*
 * Relays foreground-app events from AppOpenWatcher to remote ForgroundWindowListenerCallback
 * clients. Clients sit in a map keyed by their binder's hash code. The watcher listener is
 * registered when the first client arrives and unregistered when the map becomes empty, so the
 * watcher runs only while someone listens. A death link removes a client whose process dies. Each
 * event reaches every client under the lock that guards the map, and a failing client does not
 * stop delivery to the rest.
 */
package com.alterel.sync.binder.impl;

import android.os.IBinder;
import android.os.RemoteException;

import android.util.ArrayMap;

import com.alterel.watcher.AppOpenWatcher;
import com.ixvatra.security.MoSecurityApplication;
import com.ixvatra.security.MyCrashHandler;

public class ForgroundWindowListenerImpl extends ForgroundWindowListener.Stub
{
    private ArrayMap<Integer, ForgroundWindowListenerCallback> mCallbacks = new ArrayMap<Integer, ForgroundWindowListenerCallback>();
    /**
     * Guards mCallbacks and the register and unregister calls, so the first-client and now-empty
     * transitions happen together with the map change.
     */
    private Object mObject = new Object();
    
    /**
     * Handed to the watcher only while mCallbacks is non-empty, and each event goes straight to
     * the matching Send method.
     */
    private AppOpenWatcher.OnTopTaskListener mListener = new AppOpenWatcher.OnTopTaskListener()
    {
        public void onTop(String packageName)
        {
            SendonTop(packageName);
        }
        
        public void onStop()
        {
            SendonStop();
        }
        
        public void onStart()
        {
            SendonStart();
        }
    };
    
    public void removeListenerCallback(ForgroundWindowListenerCallback cb)
            throws RemoteException
    {
        if(cb != null)
        {
            synchronized (mObject)
            {
                // The key must be derived exactly as in addListenerCallback, or the entry is never
                // found.
                int key = cb.asBinder().hashCode();
                if(mCallbacks.containsKey(key))
                    mCallbacks.remove(key);
                // This check also runs when the key was absent, so a remove on an already empty
                // map still unregisters the watcher.
                if(mCallbacks.size() <= 0)
                {
                    AppOpenWatcher.getInstance(MoSecurityApplication.getInstance())
                            .unregisterTopTaskListener();
                }
            }
        }
    }
    
    public void addListenerCallback(ForgroundWindowListenerCallback cb)
            throws RemoteException
    {
        if(cb != null)
        {
            try
            {
                synchronized(mObject)
                {
                    int key = cb.asBinder().hashCode();
                    // A repeated add for the same binder is ignored, so it gets neither a second
                    // entry nor a second death link.
                    if(!mCallbacks.containsKey(key))
                    {
                        final ForgroundWindowListenerCallback deadCb = cb;
                        // If the client's process is already dead, linkToDeath throws
                        // RemoteException before put. The catch below passes it to throwOne, and
                        // the client is never added.
                        cb.asBinder().linkToDeath(new IBinder.DeathRecipient()
                        {
                            public void binderDied()
                            {
                                try
                                {
                                    removeListenerCallback(deadCb);
                                }
                                catch (RemoteException e)
                                {
                                }
                            }
                        }, 0);
                        mCallbacks.put(key, cb);
                        // Only the step from empty to one client registers, so the listener is
                        // registered once per run of clients.
                        if(mCallbacks.size() == 1)
                        {
                            AppOpenWatcher.getInstance(MoSecurityApplication.getInstance())
                                    .registerTopTaskListener(mListener);
                        }
                    }
                }
            }
            catch(Exception e)
            {
                MyCrashHandler.getInstance().throwOne(e);
            }
        }
    }
    
    public void SendonStart()
    {
        synchronized(mObject)
        {
            if(mCallbacks.size() > 0)
            {
                // Runs while holding mObject. Adds and removes arriving on other threads wait
                // until every client has been called.
                for(ForgroundWindowListenerCallback c : mCallbacks.values())
                {
                    if(c != null)
                    {
                        // Errors from one client, including a dead process, are dropped so the
                        // loop still reaches the others.
                        try
                        {
                            c.onStart();
                        }
                        catch (RemoteException e)
                        {
                        }
                        catch (Exception e)
                        {
                        }
                    }
                }
            }
        }
    }
    
    public void SendonStop()
    {
        synchronized(mObject)
        {
            if(mCallbacks.size() > 0)
            {
                for(ForgroundWindowListenerCallback c : mCallbacks.values())
                {
                    if(c != null)
                    {
                        try
                        {
                            c.onStop();
                        }
                        catch (RemoteException e)
                        {
                        }
                        catch (Exception e)
                        {
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Same delivery rules as SendonStart, passing each client the package name that the watcher's
     * onTop reported.
     */
    public void SendonTop(String pkgName)
    {
        synchronized(mObject)
        {
            if(mCallbacks.size() > 0)
            {
                for(ForgroundWindowListenerCallback c : mCallbacks.values())
                {
                    if(c != null)
                    {
                        try
                        {
                            c.onTop(pkgName);
                        }
                        catch (RemoteException e)
                        {
                        }
                        catch (Exception e)
                        {
                        }
                    }
                }
            }
        }
    }
}
