/*
 * Time-based gates that decide whether a push may be sent. Each keeps its timestamp in
 * ServiceConfigManager, where -1 means nothing has been recorded yet. oneTimeEveryDayPolicy allows
 * at most one pass per 24 hours, and isNeedCacheScan spaces junk pushes by the configured number
 * of days. setActionTime and shouldTackAction keep a timestamp per command and compare it with an
 * interval the caller gives.
 */
package com.alterel.push;

import android.content.Context;

import com.alterel.configmanager.ServiceConfigManager;
import com.ixvatra.security.MoSecurityApplication;

import java.util.Calendar;

public class CheckPushPolicy {
    /**
     * Both intervals are 86,400,000 ms, one day, and the product still fits in int arithmetic.
     */
    private static final long CHECKPUSH_INTERVAL = 1000 * 60 * 60 * 24;
    private static final long ONEDAY_INTERVAL = 1000 * 60 * 60 * 24;
    /**
     * 每天最多一次通知 
     */
    public static boolean oneTimeEveryDayPolicy(){
        boolean isPass = true;
        Context context = MoSecurityApplication.getInstance().getApplicationContext();
        // 获取 最后一次push Time
        Long lastCheckPush =  ServiceConfigManager.getInstanse(context).getLastCheckPushTime();
        
        // A first call records the current time and still passes; a later call passes only after
        // 24 hours and then moves the stored time forward, so each pass starts a new one-day wait.
        if (-1 == lastCheckPush) {
            // 如果这是第一次执行到这，设置最后一次通知time
            ServiceConfigManager.getInstanse(context).setLastCheckPushTime(System.currentTimeMillis());
        } else {
            long cur = System.currentTimeMillis();
            if (cur - lastCheckPush >= CHECKPUSH_INTERVAL) {
                isPass = true;
                ServiceConfigManager.getInstanse(context).setLastCheckPushTime(cur);
            } else {
                isPass = false;
            }
        }
        return isPass;
    }
    
    public static boolean isNeedCacheScan() {

        Context context = MoSecurityApplication.getInstance().getApplicationContext();
        ServiceConfigManager configManager = ServiceConfigManager.getInstanse(context);
        if (null == configManager) {
            return false;
        }
        
        //开关
        boolean cacheSwitch = configManager.getAutoCheckCacheSwitch();
        if(!cacheSwitch){
            return false;
        }
        
        // 获取 最后一次push Time
        Long lastCheckCacheScan =  configManager.getLastJunkPushTime();
        // 检查时间间隔天数
        long cur = System.currentTimeMillis();
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        // An int day count times a long interval gives a long, so large day counts do not
        // overflow; 3 days gives 259,200,000 ms.
        long cacheScanInterval = configManager.getAutoCheckCacheTime()*ONEDAY_INTERVAL;
        // From 21:00 on, only the inner check decides and it needs just the configured interval;
        // earlier in the day the outer test needs one more day. With 3 days set, a push is due
        // after 4 days at 10:00 but after 3 days at 21:30.
        if (lastCheckCacheScan == -1 ||
                cur - lastCheckCacheScan >= ONEDAY_INTERVAL + cacheScanInterval || hour >= 21 ) {
            
            // 从未push过东西
            if (-1 == lastCheckCacheScan) {
                configManager.setLastJunkPushTime(cur);
                return !ServiceConfigManager.getInstanse(context).isHaveCleanedJunkStandard();
            } else  if (cur - lastCheckCacheScan >= cacheScanInterval) {
                return true;
            }
        }
        return false;
    }
    /**
     * 记录用户行为时间
     */    
    public static void setActionTime(String cmd)
    {
        Context context = MoSecurityApplication.getInstance().getApplicationContext();
        // Stored under "LAST_ACTION_" plus the command name, so each command has its own key.
        ServiceConfigManager.getInstanse(context).setLongValue("LAST_ACTION_" + cmd,System.currentTimeMillis());
    }
 
    /**
     * 判断行为是否超出阀值
     * @param cmd 指令名 
     * @param interval  阀值
     */    
    public static boolean shouldTackAction(String cmd,long interval)
    {
        boolean isPass = true;
        
        Context context = MoSecurityApplication.getInstance().getApplicationContext();
        
        Long lastNotify =  ServiceConfigManager.getInstanse(context).getLastActionTime(cmd);
        
        // With no record the check passes; otherwise the elapsed time must reach interval. Unlike
        // oneTimeEveryDayPolicy, nothing is written here.
        if (-1 == lastNotify) {
            // 如果这是第一次执行到这，不处理
        } else {
            long cur = System.currentTimeMillis();
            if (cur - lastNotify < interval) {
                isPass = false;
            }
        }
        
        return isPass;
        
    }
}
