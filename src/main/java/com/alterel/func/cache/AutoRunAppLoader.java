/*
 * Collects the names of packages that have broadcast receivers for the autostart actions in
 * AutostartDefine, caching them in one shared instance. The list is built on first request and
 * rebuilt only when a caller forces it.
 */
package com.alterel.func.cache;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.alterel.autostarts.core.AutostartDefine;

import java.util.ArrayList;
import java.util.List;

public class AutoRunAppLoader {

    private static volatile AutoRunAppLoader sInstance = null;

    private ArrayList<String> mPackageList = new ArrayList<String>();

    private AutoRunAppLoader() {
    }

    /**
     * Double-checked locking; the volatile field makes the constructed instance visible to other
     * threads.
     */
    public static AutoRunAppLoader getInstance() {
        if (null == sInstance) {
            synchronized (AutoRunAppLoader.class) {
                if (null == sInstance) {
                    sInstance = new AutoRunAppLoader();
                }
            }
        }
        return sInstance;
    }

    public ArrayList<String> getAutoRunPackages(PackageManager pm, boolean force) {
        synchronized (this) {
            if (0 == mPackageList.size() || force) {
                loadAutoRunPackagesLocked(pm);
            }
        }
        // Returns the shared list itself, so a later forced reload clears and refills the object
        // that earlier callers hold.
        return mPackageList;
    }

    /**
     * Called only while holding this object's lock. Example: if two actions both resolve to
     * receivers in package A, A is added once, in its first-seen position.
     */
    private void loadAutoRunPackagesLocked(PackageManager pm) {
        mPackageList.clear();
        for (int i = 0; i < AutostartDefine.ACTION_AUTOSTART.length; i++) {
            List<ResolveInfo> riList = null;
            try {
                Intent intent = new Intent(AutostartDefine.ACTION_AUTOSTART[i]);
                riList = pm.queryBroadcastReceivers(intent, PackageManager.GET_SIGNATURES);
                if (null == riList) {
                    continue;
                }
            } catch (Exception e) {
                // skip actions whose receivers can't be queried
                continue;
            }
            for (ResolveInfo ri : riList) {
                if (!mPackageList.contains(ri.activityInfo.packageName)) {
                    mPackageList.add(ri.activityInfo.packageName);
                }
            }
        }
    }
}
