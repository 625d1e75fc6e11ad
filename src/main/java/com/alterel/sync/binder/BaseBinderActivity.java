package com.alterel.sync.binder;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.alterel.synipc.SyncIpcCtrl;

/**
 * Base of the app's screens: while one is open it stays bound to PermanentService, and once the
 * binding is up the IPC client to the service process is made ready.
 */
public class BaseBinderActivity extends Activity implements BinderConnector.BinderConnCallBack {
    private BinderConnector mConnector = null;
    private BroadcastReceiver mHomeKeyReceiver = null;

    /** Sets the theme before the window is made, then creates the screen as onCreate(Bundle). */
    protected void onCreate(Bundle savedInstanceState, int themeId) {
        setTheme(themeId);
        super.onCreate(savedInstanceState);
        connect();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        connect();
    }

    private void connect() {
        if (mConnector == null) {
            mConnector = new BinderConnector(this);
            mConnector.onCreate(this);
        }
        registerHomeKey();
    }

    private void registerHomeKey() {
        if (mHomeKeyReceiver == null) {
            mHomeKeyReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // The system closes its dialogs with reason "homekey" when Home is pressed.
                    if (intent != null && "homekey".equals(intent.getStringExtra("reason"))) {
                        dealHomeKey();
                    }
                }
            };
            registerReceiver(mHomeKeyReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        }
    }

    /**
     * Called while the screen exists each time the Home key is pressed. Screens that must save or
     * close when the user leaves this way override it and call super first.
     */
    public void dealHomeKey() {
    }

    @Override
    public void ConnectorBindSuccess() {
        SyncIpcCtrl.getIns().getIPCClient();
    }

    @Override
    protected void onDestroy() {
        if (mHomeKeyReceiver != null) {
            unregisterReceiver(mHomeKeyReceiver);
            mHomeKeyReceiver = null;
        }
        if (mConnector != null) {
            mConnector.onDestroy();
            mConnector = null;
        }
        super.onDestroy();
    }
}
