package com.alterel.sync.binder;

import android.app.Activity;
import android.os.Bundle;

import com.alterel.synipc.SyncIpcCtrl;

/**
 * Base of the app's screens: while one is open it stays bound to PermanentService, and once the
 * binding is up the IPC client to the service process is made ready.
 */
public class BaseBinderActivity extends Activity implements BinderConnector.BinderConnCallBack {
    private BinderConnector mConnector = null;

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
    }

    @Override
    public void ConnectorBindSuccess() {
        SyncIpcCtrl.getIns().getIPCClient();
    }

    @Override
    protected void onDestroy() {
        if (mConnector != null) {
            mConnector.onDestroy();
            mConnector = null;
        }
        super.onDestroy();
    }
}
