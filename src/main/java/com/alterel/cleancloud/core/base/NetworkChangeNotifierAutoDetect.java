package com.alterel.cleancloud.core.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

/**
 * Listens to platform changes in network connectivity and reports
 * connection type changes to an Observer.
 */
public class NetworkChangeNotifierAutoDetect extends BroadcastReceiver {
	/**
	 * Application context, so registration and unregistration always go through the same object.
	 */
	private final Context mContext;
	
    // Observer for the connection type change.
    public static interface Observer {
        public void onConnectionTypeChanged(int oldConnectionType, int newConnectionType);
    }
    

    private ConnectionInfoHelper mConnectivityManagerDelegate;
    private final NetworkConnectivityIntentFilter mIntentFilter;
    // Observer passed in the constructor; notified on every connectivity broadcast.
    private final Observer mObserver;

    private boolean mRegistered;
    private int mConnectionType;


    /**
     * Constructs a NetworkChangeNotifierAutoDetect and looks up the current
     * connection type.
     * @param observer The observer to notify of connection type changes.
     * @param context Used to register for intents and to query connectivity.
     */
    public NetworkChangeNotifierAutoDetect(Observer observer, Context context) {
        mIntentFilter = new NetworkConnectivityIntentFilter();
        mObserver = observer;
        mContext = context.getApplicationContext();
        mConnectivityManagerDelegate = new ConnectionInfoHelper(context);
        // Must come after the delegate is assigned, because getCurrentConnectionType reads it.
        mConnectionType = getCurrentConnectionType();
    }

    /**
     * Allows the NetworkChangeNotifierAutoDetect to listen for intents.
     */
    public void registerReceiver() {
    	synchronized(this) {
    		if (!mRegistered) {
                try {
                    mContext.registerReceiver(this, mIntentFilter);
                    // Set only after a successful register, so a SecurityException leaves the flag
                    // false and a later call tries again.
                    mRegistered = true;
                }
                catch(SecurityException e) {
                    e.printStackTrace();
                }
            }
    	}
    }

    /**
     * Allows the NetworkChangeNotifierAutoDetect to stop listening for intents.
     */
    public void unregisterReceiver() {
    	synchronized(this) {
	        if (mRegistered) {
	            mRegistered = false;
	            mContext.unregisterReceiver(this);
	        }
	     }
    }

    /**
     * @return The connection type for the device.
     */
    public int getCurrentConnectionType() {
        int connectionType = mConnectivityManagerDelegate.getConnectionType();
        // The query runs outside the lock; only the write of the cached type is guarded.
        synchronized (this) {
            mConnectionType = connectionType;
        }
        return connectionType;
    }

    // BroadcastReceiver
    @Override
    public void onReceive(Context context, Intent intent) {
        connectionTypeChanged();
    }

    private void connectionTypeChanged() {
        int newConnectionType = mConnectivityManagerDelegate.getConnectionType();
        int oldConnectionType;
        // Reading the old value and storing the new one under one lock pairs every broadcast with
        // the type from the previous one.
        synchronized (this) {
            oldConnectionType = mConnectionType;
            mConnectionType = newConnectionType;
        }
        // Called outside the lock. oldConnectionType and newConnectionType may be equal when a
        // broadcast changes nothing.
        mObserver.onConnectionTypeChanged(oldConnectionType, newConnectionType);
    }

    /**
     * Extension of IntentFilter to fit the needs of NetworkChangeNotifierAutoDetect.
     */
    private static class NetworkConnectivityIntentFilter extends IntentFilter {
        NetworkConnectivityIntentFilter() {
        	// Only connectivity-change broadcasts reach onReceive.
        	addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        }
    }

}
