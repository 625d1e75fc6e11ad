/*
 * Base for event receivers holding a report mode and an enabled flag, both guarded by the instance
 * lock. The mode is read from ContextUtils under type() and key "mode", defaulting to 10, at
 * construction and on each updateConfig. Enabling runs startup, disabling runs shutdown, and
 * reportData sends data tagged with type() and a mode to the shared Reporter.
 */
package com.cmcm.dmc.sdk.receiver;

import android.content.SharedPreferences;

import com.cmcm.dmc.sdk.base.ContextUtils;
import com.cmcm.dmc.sdk.base.LogUtils;
import com.cmcm.dmc.sdk.base.PrefsUtils;
import com.cmcm.dmc.sdk.report.Reporter;

public abstract class Receiver {

    public static final String K_MODE = "mode";

    private int     mMode = 10;
    private boolean mIsEnabled = false;

    public Receiver() {
        // The abstract type() is called here, before subclass fields are initialized, so it must
        // not depend on them.
        initConfig();
    }

    public abstract String type();

    public synchronized final int getMode() {
        return mMode;
    }

    public synchronized final void setMode(int mode) {
        mMode = mode;
    }

    public synchronized final boolean isEnabled() {
        return mIsEnabled;
    }

    /**
     * Returns true only when the flag changes; repeated calls with the same value run no hook, and
     * startup or shutdown run while the lock is held.
     */
    public synchronized final boolean setEnabled(boolean enabled) {
        boolean result = false;
        if (mIsEnabled != enabled) {
            mIsEnabled = enabled;
            LogUtils.log(type(), "setEnabled(%s)", mIsEnabled);
            if (mIsEnabled) {
                startup();
            } else {
                shutdown();
            }
            result = true;
        }
        return result;
    }

    public void onEvent(Object... params) { }

    public void updateConfig() {
        initConfig();
    }

    protected void startup() { }

    protected void shutdown() { }

    protected final void execute(Runnable command) {
        ContextUtils.execute(command);
    }

    protected final void reportData(String data) {
        Reporter.getInstance().report(getMode(), type(), data);
    }

    protected final void reportData(String data, int mode) {
        Reporter.getInstance().report(mode, type(), data);
    }

    protected final SharedPreferences getConfig() {
        return PrefsUtils.getConfig("receiver").sp();
    }

    private void initConfig() {
        setMode(ContextUtils.getIntValue(type(), K_MODE,
                10));
    }
}
