package com.alterel.watcher;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Callback of AppOpenWatcher, called on its background thread when another package comes on top.
 */
public interface IAppLaunchNotify extends IInterface {
    /** time is the wall-clock time the package came on top; activityName may be null. */
    void OnAppLaunch(String pkgName, long time, String activityName) throws RemoteException;

    /** toptaskTime: seconds the previous package stayed on top. */
    void OnAppUsageChange(String topRunningPkgName, int toptaskTime, String previousPkgName) throws RemoteException;

    /** previousInfo is null for the first package seen. */
    void OnAppUsageChangeEx(RunningTaskModel info, RunningTaskModel previousInfo) throws RemoteException;
}
