/*
 * Static entry points that hold no state and forward to the core package: the application context
 * goes to AppGlobalData, the glue to KCleanCloudFactroy, and the two start methods call the
 * sign-file and update manager singletons. Each getter reads from the same class its setter writes
 * to.
 */
package com.alterel.cleancloud;

import android.content.Context;

import com.alterel.cleancloud.core.AppGlobalData;
import com.alterel.cleancloud.core.KCleanCloudFactroy;
import com.alterel.cleancloud.core.KCleanCloudSignManager;
import com.alterel.cleancloud.core.KCleanCloudUpdateManager;
import com.alterel.cleancloud.core.KContentProviderBridgeManager;

public class KCleanCloudManager {
	public static Context getApplicationContext(){
		return AppGlobalData.getApplicationContext();
	}
	
	public static void setApplicationContext(Context context){
		AppGlobalData.setApplicationContext(context);
	}
	public static void setCleanCloudGlue(KCleanCloudGlue glue){
		KCleanCloudFactroy.setCleanCloudGlue(glue);
	}
	
	public static KCleanCloudGlue getCleanCloudGlue(){
		return KCleanCloudFactroy.getCleanCloudGlue();
	}
	
	/**
	 * The given context is passed on every call to the bridge manager's getInstance.
	 */
	public static IContentProviderBridge getContentProviderBridge(Context context){
		return KContentProviderBridgeManager.getInstance(context);
	}
	public static void startLocalSignFilePrepare(){
		KCleanCloudSignManager.getInstance().startPrepare();
	}
	public static void startBackgroundUpdate(){
		KCleanCloudUpdateManager.getInstance().start();
	}
}
