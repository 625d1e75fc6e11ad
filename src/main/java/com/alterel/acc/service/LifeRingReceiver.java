/*
 * Provides one shared broadcast receiver that acts as an emergency exit from the app-standby
 * optimization. registerLifeRing listens for a fixed action under a permission, and
 * finishAccOptWithExceptions sends that action. On receipt, a registered ILifeguard handles it;
 * without one, the receiver brings AppStandbyActivity to the front and kills the app's process
 * five seconds later.
 */
package com.alterel.acc.service;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.alterel.acc.ui.AppStandbyActivity;
import com.alterel.acc.ui.AppStandbyTimeHelper;
import com.alterel.common.Commons;
import com.alterel.utilext.BackgroundThread;
import com.ixvatra.security.MoSecurityApplication;

public class LifeRingReceiver extends BroadcastReceiver {
    
    private static final String LIFE_RING_ACTION = "com.alterel.boost.acc.APPSTANDBY_LIFE_RING";
    // A signature permission: only this app can send the life ring, no other installed app.
    private static final String LIFE_RING_PERMISSION = "com.alterel.boost.acc.permission.LIFE_RING";
    
    /**
     * Holds the application context, so the registration keeps no activity alive.
     */
    private static Context mContext;    
    private static LifeRingReceiver mInst;
    
    /**
     * Creates the one instance lazily with double-checked locking; the constructor reads the
     * application context, so MoSecurityApplication must already exist.
     */
    public static LifeRingReceiver getInst() {
        if (mInst == null) {
            synchronized (LifeRingReceiver.class) {
                if (mInst == null) {
                    mInst = new LifeRingReceiver();
                }
            }
        }
        return mInst;
    }
    
    private LifeRingReceiver() {
        mContext = MoSecurityApplication.getInstance().getApplicationContext();
    }

    private ILifeguard mGuard;
    
    public void setGuard(ILifeguard guard) {
        mGuard = guard;
    }
    
    public void registerLifeRing() {
        IntentFilter filter = new IntentFilter(LIFE_RING_ACTION);
        // Passing BackgroundThread's handler makes onReceive run on that thread rather than the
        // main thread.
        mContext.registerReceiver(this, filter, LIFE_RING_PERMISSION, BackgroundThread.getHandler());
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (mGuard != null) {
            mGuard.onEmergency();
        } else {
            forceGoBackFromOptimize();
        }
    }
    
    /**
     * 广播出动急救
     */
    public static void finishAccOptWithExceptions() {
        Intent intent = new Intent(LIFE_RING_ACTION);
        MoSecurityApplication.getInstance().getApplicationContext().sendBroadcast(intent);
    }
    
    /**
     * 回到加速优化主界面，充当救生抛
     */
    @TargetApi(11)
    public void forceGoBackFromOptimize() {
        
        AppStandbyTimeHelper.getInstance().setPreOnDestroy(true);
        
        Context context = MoSecurityApplication.getInstance().getApplicationContext();
        
        //发一个意图回到我们的加速主界面去，至于当前主界面有没有被正在显示着，交给系统去判断，我们不管
        Intent intent = new Intent(context, AppStandbyActivity.class);
        // NEW_TASK is needed when starting from an application context; SINGLE_TOP reuses an
        // instance already on top instead of stacking another.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_NO_ANIMATION | Intent.FLAG_ACTIVITY_TASK_ON_HOME);
        Commons.startActivity(context, intent);
        //启动5s的保护后会自杀掉当前的加速进程
        MoSecurityApplication.getInstance().getHandler().postDelayed(new Runnable() {
            
            @Override
            public void run() {
                // Kills the current process after 5000 ms regardless of what the relaunched
                // activity is doing.
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        }, 5000);
    }
    
    public interface ILifeguard {
        void onEmergency();
    }
}
