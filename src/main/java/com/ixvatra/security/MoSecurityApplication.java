package com.ixvatra.security;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import com.alterel.cleancloud.KCleanCloudGlueImpl;
import com.alterel.cleancloud.KCleanCloudManager;
import com.alterel.cloudconfig.CloudCfgManager;
import com.alterel.cloudconfig.cube.CloudCubeIpc;
import com.alterel.cloudconfig.cube.base.CloudConfigExtendCallBack;
import com.alterel.configmanager.ServiceConfigManager;
import com.alterel.kinfoc.KInfocCommon;
import com.alterel.push.PushMessageReceiver;
import com.cm.base.infoc.InfocSDK;
import com.cmcm.sdk.push.api.CMPushSDK;
import com.drarivik.cloudconfig.deepcloudconfig.CubeSDK;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.ixvatra.DmcBridge;
import com.ixvatra.security.update.AssetsFileVersionControll;
import com.ixvatra.security.update.IniResolver;
import com.ixvatra.security.update.UpdateManager;
import com.ixvatra.security.update.netreqestmanager.NetReqManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The app's Application: runs the set-up that the rest of the code expects and keeps the list of
 * open activities, the foreground count and the start time.
 */
public class MoSecurityApplication extends Application {

	private static MoSecurityApplication sInstance;

	/** Set once the set-up in onCreate has run; receivers and reports wait for it. */
	public final AtomicBoolean hasAccess = new AtomicBoolean(false);

	private final List<Activity> mActivities = new ArrayList<Activity>();
	private Handler mHandler;
	private FirebaseAnalytics mFirebaseAnalytics;
	private long mAppStartTime;
	private int mForegroundCount;
	private boolean mTakenToBackground;
	private String mProcName;

	public static MoSecurityApplication getInstance() {
		return sInstance;
	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// Providers are created before onCreate, and the clean-cloud provider bridge needs these.
		KCleanCloudManager.setApplicationContext(this);
		KCleanCloudManager.setCleanCloudGlue(new KCleanCloudGlueImpl());
	}

	@Override
	public void onCreate() {
		super.onCreate();
		sInstance = this;
		MyCrashHandler.getInstance().register(this);
		// The native helpers that the watchers call (com.alterel.util.Process) resolve only once loaded.
		com.alterel.util.Process.Init();
		mAppStartTime = System.currentTimeMillis();
		mHandler = new Handler(Looper.getMainLooper());
		mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
		if (getPackageName().equals(GetProcName())) {
			ContentValues infocData = new ContentValues();
			infocData.put("ver", Env.getVersionCode(this));
			infocData.put("lang", Locale.getDefault().getLanguage());
			InfocSDK.setServerUrl(ServiceConfigManager.getInstanse(this).getStringValue(
					"infoc_sdk_server_url", "https://infoc.report.example/c/"));
			InfocSDK.init(this, KInfocCommon.getUUID(this), infocData, 0, null);
			DmcBridge.registerBroadcast();
			DmcBridge.init();
			UpdateManager.getInstance().initialize(this);
			installBundledData();
			NetReqManager.getInstance();
			KCleanCloudManager.startLocalSignFilePrepare();
			KCleanCloudManager.startBackgroundUpdate();
			CloudCubeIpc.getInst().bindCubeService();
			CubeSDK.getInstance().bindService(this);
			CMPushSDK.setBroadcastReceiverClassName(PushMessageReceiver.class.getName());
			Map<CMPushSDK.Platform, CMPushSDK.State> platforms = new HashMap<CMPushSDK.Platform, CMPushSDK.State>();
			platforms.put(CMPushSDK.Platform.FCM, CMPushSDK.State.ON);
			platforms.put(CMPushSDK.Platform.HUAWEI, CMPushSDK.State.AUTO);
			CMPushSDK.register(this, platforms, CMPushSDK.Server.DOMESTIC);
		}
		CloudCfgManager.getInstance().initCfg();
		CubeSDK.getInstance().invoke(this, true, true, !RuntimeCheck.IsUIProcess(), new CloudConfigExtendCallBack(), null);
		hasAccess.set(true);
	}

	/** Installs the data files that the assets' version.ini lists. */
	private void installBundledData() {
		IniResolver versionIni = new IniResolver();
		try {
			if (versionIni.load(new InputStreamReader(getAssets().open("version.ini"), "UTF-8"))) {
				AssetsFileVersionControll.getInstance().controllVersionSync(versionIni, true);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public FirebaseAnalytics getFirebaseAnalytics() {
		return mFirebaseAnalytics;
	}

	public Handler getHandler() {
		return mHandler;
	}

	public synchronized void addActivity(Activity activity) {
		mActivities.add(activity);
	}

	public synchronized void removeActivity(Activity activity) {
		mActivities.remove(activity);
	}

	public synchronized int GetActivityNumber() {
		return mActivities.size();
	}

	/** The class name of the newest open activity, or "" when none is open. */
	public synchronized String GetForegroundActName() {
		return mActivities.isEmpty() ? "" : mActivities.get(mActivities.size() - 1).getClass().getName();
	}

	/** Finishes every open activity and ends the process. */
	public void finishApp() {
		List<Activity> activities;
		synchronized (this) {
			activities = new ArrayList<Activity>(mActivities);
			mActivities.clear();
		}
		for (Activity activity : activities) {
			activity.finish();
		}
		Process.killProcess(Process.myPid());
	}

	public int getForegroundCount() {
		return mForegroundCount;
	}

	public void setForegroundCount(int count) {
		mForegroundCount = count;
	}

	public boolean hasTakenTobackground() {
		return mTakenToBackground;
	}

	public void setTakenToBackground(boolean taken) {
		mTakenToBackground = taken;
	}

	public long GetAppStartTime() {
		return mAppStartTime;
	}

	/** The name of this process, read from the running processes by pid. */
	public String GetProcName() {
		if (mProcName == null) {
			mProcName = Build.VERSION.SDK_INT >= 28 ? Application.getProcessName() : null;
			ActivityManager am = mProcName != null ? null : (ActivityManager) getSystemService(ACTIVITY_SERVICE);
			List<ActivityManager.RunningAppProcessInfo> procs = am == null ? null : am.getRunningAppProcesses();
			if (procs != null) {
				for (ActivityManager.RunningAppProcessInfo info : procs) {
					if (info.pid == Process.myPid()) {
						mProcName = info.processName;
					}
				}
			}
			if (mProcName == null) {
				mProcName = getPackageName();
			}
		}
		return mProcName;
	}

	/** The app's folder on external storage, or its internal files folder where there is none. */
	public File getExternalFilesRootDir() {
		File dir = getExternalFilesDir(null);
		return dir != null ? dir : getFilesDir();
	}

	/** Meizu's smart bar: Build.hasSmartBar() where the ROM has it. */
	public boolean hasSmartBar() {
		try {
			return (Boolean) Build.class.getMethod("hasSmartBar").invoke(null);
		} catch (Exception e) {
			return false;
		}
	}
}
