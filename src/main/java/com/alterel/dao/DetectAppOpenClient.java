/*
 * Lets any process read app-open records. Code in the service process reads the
 * DetectAppOpenDaoImpl database, or the in-memory watcher data, directly. Every other process asks
 * the service through the SyncIpcCtrl IPC client. Both paths return the same shapes, but failures
 * differ: the IPC path logs RemoteException and yields null or 0, while the local path returns
 * whatever the DAO returns.
 */
package com.alterel.dao;

import android.content.Context;
import android.os.RemoteException;
import android.text.TextUtils;

import android.util.ArrayMap;

import com.alterel.model.AppInfo;
import com.alterel.synipc.SyncIpcCtrl;
import com.alterel.watcher.AppOpenWatcherMemoryData;
import com.ixvatra.security.MoSecurityApplication;
import com.ixvatra.security.RuntimeCheck;

import java.util.List;
import java.util.Map;

public class DetectAppOpenClient {
    /**
     * Always goes over IPC, even when called inside the service process. Returns null, not an
     * empty map, when the remote list is null or empty or the call throws RemoteException.
     */
    public static Map<String,AppInfo> getAllOpenedAppInfoIPC() {
        Map<String,AppInfo> appInfoMap = null;
        SyncIpcCtrl ctrl = SyncIpcCtrl.getIns();
        try {
            List<AppInfo> list = ctrl.getIPCClient().getAllOpenedAppInfo();
            if(list != null&& list.size()!=0)
            {
                appInfoMap = new ArrayMap<String,AppInfo>();
                // Each entry is copied into a new AppInfo keyed by package name. A duplicate
                // package name overwrites the earlier entry, and an exception on one entry is
                // logged without dropping the rest.
                for(AppInfo appInfo : list)
                {
                    try
                    {
                        appInfoMap.put(appInfo.getPackageName(), new AppInfo(appInfo));
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return appInfoMap;
    }
    
    /**
     * In the service process the DAO gives an empty map for an empty table and null on a query
     * error. Outside it, an empty remote result gives null, so callers must handle both null and
     * empty.
     */
    public static Map<String,AppInfo> getAllOpenedAppInfo() {
        Map<String,AppInfo> appInfoMap = null;  
        if(RuntimeCheck.IsServiceProcess()){
            Context mContext =MoSecurityApplication.getInstance().getApplicationContext();
            DetectAppOpenDaoImpl mDetectAppOpenDao =
                    DaoFactory.getDetectAppOpenDao(mContext);
            appInfoMap =mDetectAppOpenDao.getAllOpenedAppInfo();
        }else{        
            try {
                SyncIpcCtrl ctrl = SyncIpcCtrl.getIns();
                List<AppInfo> list = ctrl.getIPCClient().getAllOpenedAppInfo();
                
                if(list != null&& list.size()!=0)
                {
                    appInfoMap = new ArrayMap<String,AppInfo>();
                    for(AppInfo appInfo : list)
                    {
                        try
                        {
                            appInfoMap.put(appInfo.getPackageName(), new AppInfo(appInfo));
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        
        return appInfoMap;
    }
    
    /**
     * In the service process, an iNum of zero or less means no limit. On RemoteException the
     * result is null.
     */
    public static List<AppInfo> getLaunchedTopList(long iTimeAfter, int iNum){
        List<AppInfo> list = null;
        if(RuntimeCheck.IsServiceProcess()){
            Context mContext =MoSecurityApplication.getInstance().getApplicationContext();
            DetectAppOpenDaoImpl mDetectAppOpenDao =
                    DaoFactory.getDetectAppOpenDao(mContext);
            list =mDetectAppOpenDao.getLaunchedTopList(iTimeAfter, iNum);
        }else{
            try {
                list = SyncIpcCtrl.getIns().getIPCClient().getLaunchedTopList(iTimeAfter, iNum);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return list;
    }
    
    /**
     * Returns 0 for a null or empty package name, for a package with no record, and after a failed
     * IPC call. A result of 0 therefore cannot tell "never opened" from "lookup failed".
     */
    public static long getLastLauchedTime(String packageName){
        long lastTime = 0;
        if ( !TextUtils.isEmpty( packageName ) ) {
            if(RuntimeCheck.IsServiceProcess()){
                // The watcher's in-memory copy is tried first, and the database is queried only
                // when it returns null.
                AppInfo appInfo = AppOpenWatcherMemoryData.getIns().getAppInfo( packageName );
                if ( null != appInfo ) {
                    lastTime = appInfo.getLastOpenTime();
                } else {
                    //内存代理类找不到就走DB
                    Context mContext =MoSecurityApplication.getInstance().getApplicationContext();
                    DetectAppOpenDaoImpl mDetectAppOpenDao =
                            DaoFactory.getDetectAppOpenDao(mContext);
                    lastTime =mDetectAppOpenDao.getAppLastOpenTime(packageName);
                }
            }else{
                try {
                    AppInfo appInfo = SyncIpcCtrl.getIns().getIPCClient().getOpenedAppInfo( packageName );
                    if ( null != appInfo ) {
                        lastTime = appInfo.getLastOpenTime();
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            } 
        }
        return lastTime;
    }
}
