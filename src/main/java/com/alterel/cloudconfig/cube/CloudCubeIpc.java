/*
 * Process-wide singleton that reads typed cloud config values. Each getter passes the fixed
 * function type, section, key and default to CloudConfigDataGetter and returns its result.
 * bindCubeService binds this app's CloudGetterService. The connection callbacks store the returned
 * binder in mService when the service connects and clear it when it disconnects.
 */
package com.alterel.cloudconfig.cube;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.alterel.cloudconfig.cube.base.CloudGetterService;
import com.alterel.synipc.ICloudConfigGetterRaw;
import com.drarivik.cloudconfig.ipc.CloudConfigDataGetter;
import com.ixvatra.security.MoSecurityApplication;

public class CloudCubeIpc {
    private static CloudCubeIpc mInst = null;
    /**
     * Passed as the first argument by every getter below.
     */
    private final int FUNC_TYPE = 3;
    ICloudConfigGetterRaw mService;
    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // asInterface gives a proxy when the binder is remote and the local object when it
            // lives in this process.
            mService = ICloudConfigGetterRaw.Stub.asInterface(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Called when the service's process goes away, so mService is null until the system
            // reconnects.
            mService = null;
        }
    };

    private CloudCubeIpc() {

    }

    /**
     * Creates the instance lazily on first call. The lock is taken only while no instance exists,
     * and the inner check stops two racing threads from both constructing one.
     */
    public static CloudCubeIpc getInst() {
        if (mInst == null) {
            synchronized (CloudCubeIpc.class) {
                if (mInst == null) {
                    mInst = new CloudCubeIpc();
                }
            }
        }

        return mInst;
    }

    public void bindCubeService() {
        // Uses the application context, so the binding is not tied to any activity's lifetime.
        Intent intent = new Intent(MoSecurityApplication.getInstance().getApplicationContext(), CloudGetterService.class);
        // BIND_AUTO_CREATE starts the service if it is not running. mService is set later and
        // asynchronously, in onServiceConnected, not by this call.
        MoSecurityApplication.getInstance().getApplicationContext().bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
    }

    public String getStringValue(String section, String key, String defValue) {
        return CloudConfigDataGetter.getStringValue(FUNC_TYPE, section, key, defValue);
    }

    public int getIntValue(String section, String key, int defValue) {
        return CloudConfigDataGetter.getIntValue(FUNC_TYPE, section, key, defValue);
    }

    public long getLongValue(String section, String key, long defValue) {
        return CloudConfigDataGetter.getLongValue(FUNC_TYPE, section, key, defValue);
    }

    public boolean getBooleanValue(String section, String key, boolean defValue) {
        return CloudConfigDataGetter.getBooleanValue(FUNC_TYPE, section, key, defValue);
    }

    public double getDoubleValue(String section, String key, double defValue) {
        return CloudConfigDataGetter.getDoubleValue(FUNC_TYPE, section, key, defValue);
    }
}
