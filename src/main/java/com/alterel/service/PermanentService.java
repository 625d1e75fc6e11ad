/*
 * A long-running Android service that starts background work when it is created. It schedules an
 * active report, app-launch watching, shortcut repair, an SD-card folder cleanup and a memory
 * watcher, and registers screen and battery receivers. onStartCommand reads an integer check type
 * from the intent extras and routes it to storage monitoring, a notification jump or a push job on
 * a new thread. Every path in onStartCommand returns START_STICKY. Active reports pass
 * mNRDCallback to the reporting client, which can hand back a delay that replaces the report
 * Timer; onDestroy undoes the posts, watchers, timer and receivers set up in syncInit.
 */
package com.alterel.service;

import android.app.ActivityManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import com.alterel.batteryinfoc.BatteryInfoReceiver;
import com.alterel.boost.boostengine.autoscan.AutoRuleUtil;
import com.alterel.boost.lowbatterymode.LowBatteryModeManager;
import com.alterel.boost.lowbatterymode.LowBatteryModeNotification;
import com.alterel.boost.lowbatterymode.LowBatteryModePermanentNotification;
import com.alterel.cloudconfig.CloudCfgIntentService;
import com.alterel.common.Commons;
import com.alterel.common.LauncherUtil;
import com.alterel.configmanager.ServiceConfigManager;
import com.alterel.func.cache.LabelNameUtil;
import com.alterel.func.process.ProcessInfoHelperImpl;
import com.alterel.funcrecommend.StorageSpaceMonitor;
import com.alterel.functionactivity.report.BaseTracer;
import com.alterel.kinfoc.FBInfocClient;
import com.alterel.kinfoc.INRDCallback;
import com.alterel.kinfoc.KInfocClient;
import com.alterel.kinfoc.KInfocClientAssist;
import com.alterel.notification.NotificationManagerWrapper;
import com.alterel.process.abnormaldetection.AbnormalScenePhoneListener;
import com.alterel.push.CacheScanPush;
import com.alterel.push.LongTimeUnusedPush;
import com.alterel.sync.binder.BinderContainer;
import com.alterel.synipc.ServiceManager;
import com.alterel.toolboost.quickcamera.ShakeManager;
import com.alterel.ui.process.CpuToastAppListener;
import com.alterel.util.PathOperFunc;
import com.alterel.watcher.AppOpenWatcher;
import com.alterel.watcher.BackgroundThread;
import com.alterel.watcher.IAppLaunchNotify;
import com.alterel.watcher.ProcessMemoryWatcher;
import com.alterel.watcher.RunningTaskModel;
import com.garvelin.check.ConflictCommons;
import com.drarivik.cleaner.receiver.CMPhoneStateListenerHolder;
import com.drarivik.cleaner.receiver.ScreenOFFReceiver;
import com.drarivik.cleaner.receiver.ScreenUnlockReceiver;
import com.ixvatra.security.Env;
import com.ixvatra.security.MoSecurityApplication;
import com.ixvatra.security.monitor.MonitorManager;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class PermanentService extends Service {
	
	private static final boolean DEBUG = false;
	private static final String TIME_TO_FIX_ICON = "time_to_fix_icon";
	/**
	 * One hour in milliseconds: 60 * 60 * 1000 = 3,600,000, the minimum gap between one-tap
	 * shortcut fixes.
	 */
	private final static long MIN_TIME_INTERVAL = 60 * 60 * 1000; 
	/**
	 * Extra key read by onStartCommand; an intent without it triggers no work.
	 */
	public final static String CHECKTYPE = "check_type";
	private BroadcastReceiver mScreenObserver;

    /**
     * One callback instance is passed to every reportActive call, so each reported next time goes
     * through the same resetTimer path.
     */
    private final NextReportDataCallback mNRDCallback = new NextReportDataCallback();
    /**
     * The timer and its task are always replaced together by resetTimer and cleared together by
     * clearTimer.
     */
    private Timer mReportActiveTimer = null;
    private TimerTask mCallReportActiveTask = null;
    private ActivityManager mAm = null;
    /**
     * Previous package last recorded by OnAppUsageChange; it starts empty, so the first non-empty
     * pair is always stored.
     */
    private String mPreviousPkgString = "";
    /**
     * Set only when the one-minute delayed start runs, so it stays null if the service is
     * destroyed sooner.
     */
    private ProcessMemoryWatcher mProcessMemoryWatcher = null;
    /**
     * Created on the thread that constructs the service; onDestroy drops everything still queued
     * on it.
     */
    private final Handler mInitHandler = new Handler();
    /**
     * Kept in a field so onDestroy can remove this exact Runnable from the background handler.
     */
    private Runnable mStartMemoryWatcher = null;
    
    /**
     * Called once from onCreate; each step is either posted with a delay or registered, and
     * onDestroy reverses them.
     */
    void syncInit() {		
        long initDelyTime = 0l;
		// On the first service activation the report waits 60,000 ms; otherwise the delay is 0,
		// but the report still runs later through the handler rather than inline.
		if(ServiceConfigManager.getInstanse(this).isFirstSrvAct()) {
			initDelyTime = 60 * 1000;  //第一次 delay 60 秒
		} else {
			
			initDelyTime = 0l;
		}
	    // Public report data is reset before reporting, and the first-report flag is written only
	    // after reportActive has been called.
	    mInitHandler.postDelayed(new Runnable() {
	    	public void run() {	    		
	    		KInfocClient.getInstance().resetPublicData();
	    		reportActive(); 
	    		ServiceConfigManager.getInstanse(getApplicationContext()).setFirstSrvActReported(); 
	    	}
		}, initDelyTime);
		
		AppOpenWatcher.getInstance(this.getApplicationContext()).RegisterCallBack(new IAppLaunchNotify() {			
			@Override
			public void OnAppLaunch(String pkgName, long time, String activityName) throws RemoteException {
				ProcessInfoHelperImpl.getInst().onAppOpen(pkgName);
                CpuToastAppListener.getIns().onAppLaunch(pkgName);
                NotificationManagerWrapper.getInstance().updateCMPkgForground(pkgName);
			}
			
			@Override
			public IBinder asBinder() {
				return null;
			}
			
			@Override
			public void OnAppUsageChangeEx(RunningTaskModel info, RunningTaskModel previousInfo) throws RemoteException {				
				
			}
			
			// Stores previousPkgName only when both names are non-empty and it differs from the
			// stored value; for example, A then A again returns early on the second call.
			@Override
			public void OnAppUsageChange(String topRunningPkgName, int toptaskTime, String previousPkgName) throws RemoteException {
				if(!TextUtils.isEmpty(previousPkgName) && !TextUtils.isEmpty(topRunningPkgName)) {
					if(previousPkgName.equals(mPreviousPkgString)) {
						return;
					}
					mPreviousPkgString = previousPkgName;
				}				
			}
		});		
		
		// The callback is registered before the watcher starts, so the watcher already holds it
		// when it begins.
		AppOpenWatcher.getInstance(this.getApplicationContext()).startAppOpenWatcher();
		
		// The label cache is initialised only while the first main-UI exit has not yet been
		// recorded.
		if(!ServiceConfigManager.getInstanse(this).isFirstMainUIExited()) {
			LabelNameUtil.getInstance().init();
		}		
	
		// Shortcut repair runs one second later on the background thread, not inside onCreate.
		BackgroundThread.getHandler().postDelayed(new Runnable() {			
			@Override
			public void run() {
				doFixShortcutRelative();
			}
		}, 1000);
		CloudCfgIntentService.startUpdateCloudCfgTimer();
		
		// After 30 seconds on the application handler, the cleanup gets its own thread so that
		// file I/O stays off that handler's thread.
		if (Build.VERSION.SDK_INT >= 8) {
        	// 30 seconds to check sdcard
            MoSecurityApplication.getInstance().getHandler().postDelayed(new Runnable() {
                public void run() {
                    Thread thread = new Thread(new Runnable() {
                        public void run() {
                            removeSdCardRubbishDir();
                        }
                    });
                    thread.start();
                }
            }, 30000);
        }
		
		// The memory watcher starts one minute after creation. onDestroy cancels the pending start,
		// or stops it if it has been started by then.
		BackgroundThread.getHandler().postDelayed(mStartMemoryWatcher = new Runnable() {
			
			@Override
			public void run() {
				mProcessMemoryWatcher = ProcessMemoryWatcher.getInstance();
				mProcessMemoryWatcher.start();
			}
		}, 1000 * 60);
		ServiceManager.getInstance().initServices();
		ShakeManager.getInst().onCreate();
		
		BaseTracer.DEBUG = Commons.isSelfDebuggable(MoSecurityApplication.getInstance());
		
		registerScreenObserverReceiver();
		
		BatteryInfoReceiver.register(this);
    }
    
    
    public PermanentService() {
    	
    }
    
    /**
     * The whole shortcut check is skipped when the config flag disallows fixing at service start.
     */
    private void doFixShortcutRelative() {
    	if(ServiceConfigManager.getInstanse(this).getAllowFixShortcutAtServiceStart()) {
    		checkOnetapFix();
    	}
    }
    
    
    /**
     * The absolute difference means a clock set backwards also passes once the gap exceeds an
     * hour; the default of 0 makes the first check true. Example: a fix at 10:00 and a check at
     * 10:30 give 1,800,000, which is not above 3,600,000, so the result is false.
     */
    private boolean isEnoughTimeToFix() {
    	long lastTime = ServiceConfigManager.getInstanse(this).getLongValue(TIME_TO_FIX_ICON, 0);
    	long curTime = System.currentTimeMillis();
    	long abs = Math.abs(curTime - lastTime);
    	if(abs > MIN_TIME_INTERVAL) {
    		return true;
    	}
    	return false;
    }
    
    private void recordFixTime() {
    	ServiceConfigManager.getInstanse(this).setLongValue(TIME_TO_FIX_ICON, System.currentTimeMillis());
    }
    
    /**
     * Only the one-tap fix is throttled and timestamped; the lost-shortcut task runs on every
     * call.
     */
    private void checkOnetapFix() {
    	if(isEnoughTimeToFix()){
    		Commons.fixErrorOneTapShortCut();    		
    		recordFixTime();
    	}
		LauncherUtil.getInst().doFixShortcutLostTask();
    }

    /**
     * Cleans the folder named by ConflictCommons under the external storage root. A "backup" child
     * is kept if it has content and deleted if it is empty. A "recycle" child is left alone, and
     * every other child goes to Commons.DeleteFolder. keepDir reflects the last "backup" child
     * seen; File.delete removes only empty directories, so a remaining child leaves the folder in
     * place.
     */
    private void removeSdCardRubbishDir() {
        String sdcardPathString = Environment.getExternalStorageDirectory().getPath();
        String[] filenames = { ConflictCommons.getExtAppSdRootFolderName() };
        String external_storage = Env.getExternalStorageDirectoryx();
        // An empty path from Env stops the cleanup before any file is touched.
        if(!TextUtils.isEmpty(external_storage)){
            for (String filename : filenames) {
                File dir = new File(new File(sdcardPathString), filename);
                // Skips the folder when its absolute path equals Env's external storage directory,
                // or when it does not exist.
                if (!external_storage.equals(dir.getAbsolutePath()) && dir.exists()) {
                    boolean keepDir = false;
                    File[] files = PathOperFunc.listFiles(dir.getPath());
                    if (files != null && files.length > 0) {
                        for (File child : files) {
                            if (child.isDirectory() && (child.getName().equals("backup"))) {
                                keepDir = true;
                                File[] childFiles = PathOperFunc.listFiles(child.getPath());
                                if (childFiles == null || childFiles.length == 0) {
                                    child.delete();
                                    keepDir = false;
                                }
                            } else if (child.isDirectory() && (child.getName().equals("recycle"))) {
                            } else {
                                Commons.DeleteFolder(child, null);
                            }
                        }
                    }
                    if (!keepDir) {
                        dir.delete();
                    }
                }
            }
        }
    }
    
    @Override 
    public void onCreate() {
    	super.onCreate();
    	// syncInit runs after super.onCreate and before the phone listener starts.
    	syncInit();
    	AbnormalScenePhoneListener.Utils.startListener();
    }
    
    @Override 
    public void onDestroy() {
    	AbnormalScenePhoneListener.Utils.stopListener();
    	// A null token removes every pending post on this handler, including a first report still
    	// inside its 60-second delay.
    	mInitHandler.removeCallbacksAndMessages(null);
    	// If the memory watcher start is still pending it is removed here; if it has already run,
    	// the null check below stops the watcher.
    	BackgroundThread.getHandler().removeCallbacks(mStartMemoryWatcher);
    	if (mProcessMemoryWatcher != null) {
    		mProcessMemoryWatcher.stop();
    		mProcessMemoryWatcher = null;
    	}
    	AppOpenWatcher.getInstance(getApplicationContext()).stopAppOpenWater();
    	clearTimer();
    	CMPhoneStateListenerHolder.getInst().doUnRegister();
    	KInfocClient.unInit();
    	ShakeManager.getInst().onDestroy();
    	unRegisterScreenObserverReceiver();
    	BatteryInfoReceiver.unregister(this);
    	super.onDestroy();
    }
    
    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        if (intent != null) {
            try {
                if (!intent.hasExtra(CHECKTYPE)) {
                    return START_STICKY;
                }
            } catch (Exception e) {
                return START_STICKY;
            }
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				// A missing type defaults to 0. The phone-state listener is registered for any
				// bundle before dispatch. Types 1, 203 and 205 do nothing; 11 and 10 start and
				// stop storage monitoring; 500 handles the low-battery jump. Any other type starts
				// a thread, which acts only for 2 (long-unused push) and 3 (cache scan push).
				int type = bundle.getInt(CHECKTYPE, 0);
				CMPhoneStateListenerHolder.getInst().doRegister(getApplicationContext());
				if (type == 11) {
					StorageSpaceMonitor.getInstance().startMonitor();
				} else if (type == 10) {
					StorageSpaceMonitor.getInstance().stopMonitorTimer();
				} else if (type == 203) {
				} else if (type == 205) {
				} else if (type == 500) {
					LowBatteryModeNotification.getInstance(MoSecurityApplication.getInstance()).handleJump();
				} else if (type != 1){
					final int checkType = type;
					new Thread() {
						@Override
						public void run() {
							if (checkType == 2) {
								LongTimeUnusedPush.unUseLongTimeNotify(MoSecurityApplication.getInstance().getApplicationContext());
							} else if (checkType == 3) {
								new CacheScanPush().startPush();
							} 
						}
					}.start();
				}
			}
        }
        return START_STICKY;
    }
    
    @Override
    public IBinder onBind(Intent intent) {
        // Every bind receives the same BinderContainer, created when the service instance is
        // constructed.
        return mBinderContainer;
    }

    private final BinderContainer mBinderContainer = new BinderContainer();
    
    
    
    /**
     * Cancels the task, then purges and cancels the timer; nulling both makes repeated calls
     * harmless.
     */
    private void clearTimer() {    	
    	if(mCallReportActiveTask != null) {
    		mCallReportActiveTask.cancel();
    		mCallReportActiveTask = null;
    	}
        if(mReportActiveTimer != null) {
        	mReportActiveTimer.purge();
        	mReportActiveTimer.cancel();
        	mReportActiveTimer = null;
        }
    }
    
    /**
     * nextTime is a delay in milliseconds for Timer.schedule. Each call discards the previous
     * Timer and starts a new one, so at most one report is pending.
     */
    private void resetTimer(long nextTime) {
    	clearTimer();    	
    	mReportActiveTimer = new Timer();    	
    	mCallReportActiveTask = new TimerTask() {
			@Override
			public void run() {			
				reportActive();
			}
		};
    	
    	try {
    		// Timer.schedule throws IllegalArgumentException for a negative delay and
    		// IllegalStateException for a cancelled timer or task; both are only printed here.
    		mReportActiveTimer.schedule(mCallReportActiveTask, nextTime);
    	} catch(IllegalArgumentException e) {
    		e.printStackTrace();
    	} catch(IllegalStateException e) {
    		e.printStackTrace();
    	}
    }
    
    private class NextReportDataCallback implements INRDCallback {
        @Override
        public void notifyNextReportTime(long nextTime) {
        	// A delay of zero or less leaves the current timer untouched.
        	if (nextTime > 0) {
            	resetTimer(nextTime);
            }
        }
    }

    /**
     * Starts the service with no extras, so onStartCommand returns early; on first start, creation
     * runs syncInit, which starts the app-open watcher.
     */
    public static void startAppOpenWatcher(Context ctx) {
        Intent serviceIntent = new Intent(ctx, PermanentService.class);
        ctx.startService(serviceIntent);
    }
    
    /**
     * Runs on the init handler for the first report and on the Timer thread for later ones.
     */
    private void reportActive() {
        KInfocClientAssist.getInstance().reportActive(this, mNRDCallback);
        FBInfocClient.getInst().logEvent("active_service");
    }
    
    /**
     * 注册屏幕状态监听receiver
     */
    private void registerScreenObserverReceiver(){
        // Screen-off triggers the screen-off monitors, then saves the battery percentage and time
        // of that moment. Screen-on triggers the screen-on monitors. The low-battery notification
        // hears screen-off only when the mode is supported and enabled, but hears screen-on
        // whenever the mode is supported.
        this.mScreenObserver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if(Intent.ACTION_SCREEN_OFF.equals(action)){//熄屏
                    MonitorManager.getInstance().triggerMonitor(MonitorManager.TYPE_SCREEN_OFF, context, intent);
                    AutoRuleUtil.onScreenOffSync();
                    ServiceConfigManager.getInstanse(MoSecurityApplication.getInstance())
                        .setLastScreenOffPower(
                            ServiceConfigManager.getInstanse(MoSecurityApplication.getInstance()).getCurrentBatteryPercentage()
                        );
                    ServiceConfigManager.getInstanse(MoSecurityApplication.getInstance())
                        .setLastScreenoffTime(System.currentTimeMillis());
                    //如果支持ASUS低电量模式，且设置为ON，则通知熄屏
                    if(LowBatteryModeManager.isLowBatteryModeSupported() 
                            && ServiceConfigManager.getInstanse(MoSecurityApplication.getInstance()).isLowBatteryModelAsusOpened()){
                        LowBatteryModePermanentNotification.getInstance(MoSecurityApplication.getInstance()).onScreenOff();
                    }
                }else if(Intent.ACTION_SCREEN_ON.equals(action)){//亮屏
                    MonitorManager.getInstance().triggerMonitor(MonitorManager.TYPE_SCREEN_ON, context, intent);
                    AutoRuleUtil.onScreenOnSync();
                    //如果支持ASUS低电量模式，则通知亮屏
                    if(LowBatteryModeManager.isLowBatteryModeSupported()){
                        LowBatteryModePermanentNotification.getInstance(MoSecurityApplication.getInstance()).onScreenOn();
                    }
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_POWER_CONNECTED);
        filter.addAction(Intent.ACTION_POWER_DISCONNECTED);
        // The monitors are added before the receiver is registered, so the first screen broadcast
        // already finds them.
        MonitorManager.getInstance().addMonitor(MonitorManager.TYPE_SCREEN_OFF, ScreenOFFReceiver.getInstance(), 0);
        MonitorManager.getInstance().addMonitor(MonitorManager.TYPE_SCREEN_ON, ScreenUnlockReceiver.getInstance(), 0);
        this.registerReceiver(this.mScreenObserver, filter);
    }

    /**
     * Nothing happens if the receiver was never created; exceptions from unregisterReceiver, such
     * as for a receiver that is no longer registered, are swallowed.
     */
    private void unRegisterScreenObserverReceiver(){
        if(this.mScreenObserver != null){
            try{
                this.unregisterReceiver(this.mScreenObserver);
            }catch(Exception e){
            }
        }
    }
    
    
}
