package com.alterel.watcher;

import com.alterel.dao.DaoFactory;
import com.alterel.dao.DetectAppOpenDaoImpl;
import com.alterel.model.AppInfo;
import com.ixvatra.security.MoSecurityApplication;

import java.util.HashMap;

/**
 * The open statistics that AppOpenWatcher gathered in this run, per package, written through to
 * the app-open table. A package first seen in this run starts from its stored counts.
 */
public class AppOpenWatcherMemoryData {
    private static AppOpenWatcherMemoryData sIns = null;
    private final HashMap<String, AppInfo> mInfos = new HashMap<String, AppInfo>();

    public static synchronized AppOpenWatcherMemoryData getIns() {
        if (sIns == null) {
            sIns = new AppOpenWatcherMemoryData();
        }
        return sIns;
    }

    /** A copy, or null when the package has not come on top in this run. */
    public synchronized AppInfo getAppInfo(String pkgName) {
        AppInfo info = mInfos.get(pkgName);
        return info == null ? null : new AppInfo(info);
    }

    void onAppOpen(String pkgName, long time) {
        AppInfo copy;
        synchronized (this) {
            AppInfo info = mInfos.get(pkgName);
            if (info == null) {
                info = getDao().getAppOpenInfo(pkgName);
                if (info == null) {
                    info = new AppInfo();
                }
                info.setPackageName(pkgName);
                mInfos.put(pkgName, info);
            }
            info.setLastOpenTime(time);
            info.setTotalOpenCount(info.getTotalOpenCount() + 1);
            copy = new AppInfo(info);
        }
        getDao().insertOrUpdateAppOpenState(copy);
    }

    void onAppLeave(String pkgName, long stayMillis) {
        AppInfo copy;
        synchronized (this) {
            AppInfo info = mInfos.get(pkgName);
            if (info == null || stayMillis <= 0) {
                return;
            }
            info.setTotalOpenTime(info.getTotalOpenTime() + stayMillis);
            copy = new AppInfo(info);
        }
        getDao().insertOrUpdateAppOpenState(copy);
    }

    private static DetectAppOpenDaoImpl getDao() {
        return DaoFactory.getDetectAppOpenDao(MoSecurityApplication.getInstance().getApplicationContext());
    }
}
