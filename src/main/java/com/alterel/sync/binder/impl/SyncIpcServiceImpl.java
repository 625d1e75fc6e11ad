/*
 * Answers the ISyncIpcService calls inside the service process by handing each one to that
 * process's own singletons. These are the used-memory watcher, the process memory watcher, the
 * process info helper, the app-open data held in memory and in the database, and the label-name
 * cache. Results that arrive as a map's values or as another list are put into new ArrayLists
 * before they are returned.
 */
package com.alterel.sync.binder.impl;

import android.content.Context;

import com.alterel.dao.DaoFactory;
import com.alterel.dao.DetectAppOpenDaoImpl;
import com.alterel.func.cache.LabelNameModel;
import com.alterel.func.cache.LabelNameUtil;
import com.alterel.func.process.IPhoneMemoryInfo;
import com.alterel.func.process.ProcessInfoHelperImpl;
import com.alterel.model.AppInfo;
import com.alterel.notification.NotificationManagerWrapper;
import com.alterel.synipc.ISyncIpcService;
import com.alterel.synipc.MemoryChangeParam;
import com.alterel.watcher.AppOpenWatcherMemoryData;
import com.alterel.watcher.ProcessMemoryWatcher;
import com.alterel.watcher.UsedMemoryWatcher;
import com.ixvatra.security.MoSecurityApplication;
import com.ixvatra.security.RuntimeCheck;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The service-process side of ISyncIpcService. Each call does the service-process work itself,
 * never the client helpers that would send it back over IPC.
 */
public class SyncIpcServiceImpl extends ISyncIpcService.Stub {

    /**
     * Looked up on each call from the application context rather than held in a field.
     */
    private static DetectAppOpenDaoImpl getDao() {
        Context ctx = MoSecurityApplication.getInstance().getApplicationContext();
        return DaoFactory.getDetectAppOpenDao(ctx);
    }

    @Override
    public void NotifyMemUsedStatus(int type) {
        UsedMemoryWatcher watcher = UsedMemoryWatcher.getInstance();
        // 100 signals the watcher, 101 stops it, and 102 postpones it and cancels notification
        // 256; any other value is ignored.
        if (type == 100) {
            watcher.signalWatch();
        } else if (type == 101) {
            watcher.stop();
        } else if (type == 102) {
            watcher.postpone();
            NotificationManagerWrapper.getInstance().cancelNotification(256);
        }
    }

    /** The memory watcher only runs in the service process. */
    @Override
    public void pmw_tryKill(String pkg, int min) {
        if (RuntimeCheck.IsServiceProcess()) {
            ProcessMemoryWatcher.getInstance().tryKill(pkg, min);
        }
    }

    @Override
    public IPhoneMemoryInfo getProcMemoryInfo() {
        return ProcessInfoHelperImpl.getInst().getProcMemoryInfo();
    }

    @Override
    public int setMemoryChange(MemoryChangeParam param) {
        return ProcessInfoHelperImpl.getInst().setMemoryChange(param);
    }

    @Override
    public List<AppInfo> getAllOpenedAppInfo() {
        Map<String, AppInfo> map = getDao().getAllOpenedAppInfo();
        // Only the map's values are returned; a null map gives null rather than an empty list.
        return map == null ? null : new ArrayList<AppInfo>(map.values());
    }

    /**
     * The watcher's figures of this run first, then the database, whose open info lacks the name
     * and the last open time.
     */
    @Override
    public AppInfo getOpenedAppInfo(String pkgName) {
        AppInfo info = AppOpenWatcherMemoryData.getIns().getAppInfo(pkgName);
        // A null package skips the database and returns whatever the memory data gave for it.
        if (info == null && pkgName != null) {
            info = getDao().getAppOpenInfo(pkgName);
            if (info != null) {
                info.setPackageName(pkgName);
                // The last open time comes from a second database query on the same package.
                info.setLastOpenTime(getDao().getAppLastOpenTime(pkgName));
            }
        }
        return info;
    }

    @Override
    public List<AppInfo> getLaunchedTopList(long timeAfter, int num) {
        return getDao().getLaunchedTopList(timeAfter, num);
    }

    @Override
    public int getALLPackageLableNameCount() {
        return LabelNameUtil.getInstance().getALLPackageLableNameCount();
    }

    @Override
    public List<LabelNameModel> getALLPackageLableName(int beginIndex, int limitCount) {
        // beginIndex and limitCount page through the label names; getALLPackageLableNameCount
        // gives the total to page against.
        List<LabelNameModel> list = LabelNameUtil.getInstance().getALLPackageLableName(beginIndex, limitCount);
        return list == null ? null : new ArrayList<LabelNameModel>(list);
    }
}
