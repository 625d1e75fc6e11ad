/*
 * Drives low battery mode. It switches the stored opened and used flags and the permanent
 * notification, and it processes detection results on the shared background handler before passing
 * them to the permanent notification. For data types 3 (abnormal CPU apps), 5 (frequently started
 * apps) and 6 (process models), handData filters or records the data through LBMDataWrapper. It
 * then calls setDataByType and updateLayout with the same type. Static helpers run a task-type-16
 * boost scan, clean or kill the processes it finds, and combine stored flags with cloud config
 * into the supported, opened and detection checks.
 */
package com.alterel.boost.lowbatterymode;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;

import com.alterel.activitymanagerhelper.ActivityManagerHelper;
import com.alterel.activitymanagerhelper.RunningAppProcessInfo;
import com.alterel.autostarts.core.FreqStartApp;
import com.alterel.boost.boostengine.clean.BoostCleanEngine;
import com.alterel.boost.boostengine.clean.BoostCleanSetting;
import com.alterel.boost.boostengine.process.ProcessCleanSetting;
import com.alterel.boost.boostengine.process.ProcessResult;
import com.alterel.boost.boostengine.process.ProcessScanSetting;
import com.alterel.boost.boostengine.scan.BoostScanEngine;
import com.alterel.boost.boostengine.scan.BoostScanSetting;
import com.alterel.boost.powerengine.deps.DataConversionUtil;
import com.alterel.boost.process.util.PowerLowAppInfo;
import com.alterel.cloudconfig.CloudCfgDataWrapper;
import com.alterel.common.Commons;
import com.alterel.configmanager.ServiceConfigManager;
import com.alterel.func.process.ProcessModel;
import com.alterel.func.process.ProcessUtils;
import com.alterel.process.abnormaldetection.AbnormalNotificationManager;
import com.alterel.util.PackageUtil;
import com.alterel.watcher.AbnormalCpuApp;
import com.alterel.watcher.BackgroundThread;
import com.cmcm.rtstub.RTApiClient;
import com.ixvatra.security.MoSecurityApplication;

import java.util.ArrayList;
import java.util.List;

public class LowBatteryModeManager {

	private Context mContext;
	/**
	 * Created once under the class lock in getInstance and kept for the life of the process.
	 */
	private static LowBatteryModeManager sInstance;
	private ServiceConfigManager mServiceConfigManager;
	private LowBatteryModeNotification mGuideNotification;
	private LowBatteryModePermanentNotification mPermanentNotification;
	/**
	 * Later calls ignore their context argument and return the instance built from the first
	 * caller's context.
	 */
	public static LowBatteryModeManager getInstance(Context context) {
		synchronized (LowBatteryModeManager.class) {
			if (sInstance == null) {
				sInstance = new LowBatteryModeManager(context);
			}
			return sInstance;
		}
	}

	private LowBatteryModeManager(Context context) {
		mContext = context;
		mGuideNotification = LowBatteryModeNotification.getInstance(context);
		mPermanentNotification = LowBatteryModePermanentNotification
				.getInstance(context);
		mServiceConfigManager = ServiceConfigManager
				.getInstanse(context);
	}

	/**
	 * Sets both the used flag and the opened flag. It resets the last consumption speed to -1 so
	 * that no earlier value carries over, then shows the permanent notification;
	 * isLowBatteryModeOpened reads the opened flag set here.
	 */
	public void startLowBatteryMode() {
		mServiceConfigManager.setLowBatteryModelAsusUsed(true);
		mServiceConfigManager.setLowBatteryModelAsusOpened(true);
		mServiceConfigManager.setLastConsumePowerSpeedLowbattery(-1f);
		mPermanentNotification.show();
	}

	/**
	 * Clears only the opened flag and leaves the used flag true. Because of that, the next
	 * low-battery broadcast in LowBatteryModeNotification shows the guide notification directly
	 * instead of scanning first.
	 */
	public void closeLowBatteryMode() {
		mServiceConfigManager.setLowBatteryModelAsusOpened(false);
		mPermanentNotification.cancel();
	}
	
	/**
	 * Differs from startLowBatteryMode only in leaving the opened flag untouched, so
	 * isLowBatteryModeOpened and the detection checks keep their current result.
	 */
	public void startLowBatteryModeForMainPage() {
		mServiceConfigManager.setLowBatteryModelAsusUsed(true);
		mServiceConfigManager.setLastConsumePowerSpeedLowbattery(-1f);
		mPermanentNotification.show();
	}

	/**
	 * Only hides the permanent notification; no stored flag changes.
	 */
	public void closeLowBatteryModeForMainPage() {
		mPermanentNotification.cancel();
	}

	/**
	 * Work runs on BackgroundThread's handler, so callers may use any thread. data must be the
	 * type matching dataType or the cast throws ClassCastException; any other dataType is ignored.
	 */
	public void handData(final int dataType, final Object data) {
		BackgroundThread.getHandler().post(new Runnable() {
			@Override
			public void run() {
				switch (dataType) {
				case 3:
					// Minimum hours between CPU-abnormal updates, taken from cloud config with a
					// default of 6.
					int cloud_interval= CloudCfgDataWrapper.getCloudCfgIntValue(
							"low_battery","cpu_interval",
							6);
					// Hours become milliseconds: the default 6 gives 6 * 3,600,000 = 21,600,000
					// ms. The timestamp is stamped only when the list is non-empty, so empty
					// reports do not restart the wait.
					if(System.currentTimeMillis() - ServiceConfigManager.getInstanse(MoSecurityApplication.getInstance()).getLastAsusLowBatteryCpuTime() >= cloud_interval * 60L * 60 * 1000) {
						ArrayList<AbnormalCpuApp> dataList = (ArrayList<AbnormalCpuApp>)data;
						if(dataList != null && !dataList.isEmpty()) {
							mPermanentNotification.setDataByType(3,data);
							mPermanentNotification.updateLayout(3);
							ServiceConfigManager.getInstanse(MoSecurityApplication.getInstance()).setLastAsusLowBatteryCpuTime(System.currentTimeMillis());
						}
							
					}
					break;
				case 5:
					StringBuilder pkgs=new StringBuilder();
					AbnormalNotificationManager.NotifySceneDataFreqstart smartNotifyData = (AbnormalNotificationManager.NotifySceneDataFreqstart) data;
					if (smartNotifyData != null && smartNotifyData.list != null
							&& !smartNotifyData.list.isEmpty()) {
						ArrayList<FreqStartApp> newData = new ArrayList<FreqStartApp>();
						ActivityManagerHelper amh=new ActivityManagerHelper();
						amh.setSkeyclient(RTApiClient.getInst());
						List<RunningAppProcessInfo> mRunningAppProcesses =amh.getRunningAppProcesses(mContext);
						// "activity" is the string value of Context.ACTIVITY_SERVICE.
						ActivityManager mActivityManager = (ActivityManager) mContext
								.getSystemService("activity");
						// Integer.MAX_VALUE asks for every running service.
						List<ActivityManager.RunningServiceInfo> runningServiceList=mActivityManager.getRunningServices(Integer.MAX_VALUE);
						for (FreqStartApp app : smartNotifyData.list) {
							// System apps and the app reported as foreground are never
							// force-stopped.
							if (!PackageUtil.isSystemApp(app.pkgName) && !app.pkgName.equals(smartNotifyData.foregroundPkgName)) {
								boolean dynamicWhite = false;
								// The app counts as dynamically white when a running process whose
								// first package is this app is judged white by ProcessModel. That
								// judgement uses the process importance and whether any service of
								// the package runs in the foreground.
								for (RunningAppProcessInfo appInfo : mRunningAppProcesses) {
									if (appInfo.pkgList != null && app.pkgName.equals(appInfo.pkgList[0])) {
										ProcessModel processModel = new ProcessModel();
										processModel.setImportanceValue(appInfo.importance);
										for (ActivityManager.RunningServiceInfo serviceInfo : runningServiceList) {
											if (app.pkgName.equals(serviceInfo.service.getPackageName())){
												if(serviceInfo.foreground){
													processModel.updateExistForcegroundServiceFlag(true);													
												}
											}
										}
										if (processModel.isDynamicWhiteApp()) {
											dynamicWhite = true;
										}
									}
								}
								// Force-stop is tried only for non-white apps. Only apps that were
								// stopped go into newData and the package string, each name
								// followed by a comma, e.g. "a,b,".
								if (!dynamicWhite&&ProcessUtils.doForceStopPackage(app.pkgName)) {
									newData.add(app);
									pkgs.append(app.pkgName)
									.append(",");
								}
							}
						}
						if(newData.size()>0){
							// The count saved is the size of the whole incoming list. For example,
							// 3 reported with 2 stopped saves "a,b," with count 3.
							LBMDataWrapper.getInst().saveOneData(pkgs.toString(), smartNotifyData.list.size(), 5, System.currentTimeMillis());
							mPermanentNotification
							.setDataByType(
									5,
									newData);
							mPermanentNotification.updateLayout(5);
						}
					}
					break;
				case 6: 
					StringBuilder pkgs2=new StringBuilder();
					// Every model is recorded unfiltered, and the count equals the list size.
					final ArrayList<ProcessModel> processModels = (ArrayList<ProcessModel>) data;
					if (processModels != null && !processModels.isEmpty()) {
						for(ProcessModel model:processModels){
							pkgs2.append(model.getPkgName()).append(",");
						}
						LBMDataWrapper.getInst().saveOneData(pkgs2.toString(), processModels.size(), 6, System.currentTimeMillis());
						mPermanentNotification
						.setDataByType(
								6,
								data);
						mPermanentNotification.updateLayout(6);
					}
					break;
				default:
					break;
				}
			}
		});

	}

	/**
	 * Outer and process settings both use task type 16. The process setting is registered under
	 * key 16 in mSettings so the engine finds it for that task. Results reach the caller only
	 * through the callback.
	 */
	public static void boostScan(BoostScanEngine.IScanEngineCallback callback) {
		BoostScanSetting scanSetting = new BoostScanSetting();
		scanSetting.taskType = 16;
		ProcessScanSetting proSetting = new ProcessScanSetting();
		proSetting.isUseDataManager = true;
		proSetting.taskType = 16;
		boolean userrtcloudconfig = true;
		proSetting.mnCloudQueryType = DataConversionUtil
				.getCloudQueryType(userrtcloudconfig);
		scanSetting.mSettings.put(scanSetting.taskType, proSetting);
		BoostScanEngine scanEngine = new BoostScanEngine(
				MoSecurityApplication.getInstance(), scanSetting);
		scanEngine.scan(callback);

	}
	/**
	 * Does nothing on null or empty input. Models are copied into a fresh cleanData list, so later
	 * changes to the caller's list do not alter the clean.
	 */
	public static void cleanProcess(BoostCleanEngine.ICleanEngineCallback callback,ArrayList<ProcessModel> processModels){
		if(processModels!=null&&processModels.size()>0){
			BoostCleanSetting cleanSetting = new BoostCleanSetting();
			cleanSetting.taskType = 16;
			ProcessCleanSetting setting = new ProcessCleanSetting();
			setting.taskType = cleanSetting.taskType;
			cleanSetting.mSettings.put(setting.taskType, setting);
			setting.cleanData = new ArrayList<ProcessModel>();
			setting.cleanData.addAll(processModels);
			BoostCleanEngine cleanEngine = new BoostCleanEngine(MoSecurityApplication.getInstance(),cleanSetting);
			cleanEngine.clean(callback);
		}
    }
	/**
	 * The list is copied before posting, so the background loop works on a snapshot. Null entries
	 * are skipped, and updateLayout(4) runs once, after every package has been killed.
	 */
	public static void killBackGround(ArrayList<ProcessModel> processModels){
		if(processModels!=null&&processModels.size()>0){
			final ArrayList<ProcessModel> tempData = new ArrayList<ProcessModel>();
			tempData.addAll(processModels);
			BackgroundThread.post(new Runnable() {	
				@Override	
				public void run() {
					for(int k = 0;k < tempData.size();k++){
						ProcessModel pm = tempData.get(k);
						if (pm != null) {
							ProcessUtils.killBackground(pm
									.getPkgName());
						}
					}
					LowBatteryModePermanentNotification.getInstance(MoSecurityApplication.getInstance()).updateLayout(4);
				}
			});
		}
	}
	/**
	 * Chains boostScan into cleanProcess, keeping only visible, checked models. Layout 8 is shown
	 * when cleaning finishes. If nothing is checked, cleanLists is empty, cleanProcess returns
	 * without cleaning, and layout 8 is never shown.
	 */
	public static void scanAndCleanProcess() {
			LowBatteryModeManager.boostScan(new BoostScanEngine.IScanEngineCallback() {

				@Override
				public void onScanStart(int taskType) {
				}

				@Override
				public void onScanProgress(int taskType, Object progress) {
				}

				@Override
				public void onScanPreFinish(int taskType, Object data) {
				}

				@Override
				public void onScanFinish(int taskType, Object data) {
					if (data != null && data instanceof ProcessResult) {
						ProcessResult processResult = (ProcessResult) data;
						final ArrayList<ProcessModel> cleanLists = new ArrayList<ProcessModel>();
						List<ProcessModel> processModels = processResult
								.getData();
						if(processModels!=null&&!processModels.isEmpty()){
							ArrayList<String> packages = new ArrayList<String>();
							for (ProcessModel item : processModels) {
								if (item != null && !item.mIsHide
										&& item.isChecked()) {
									cleanLists.add(item);
								}
							}
							LowBatteryModeManager.cleanProcess(new BoostCleanEngine.ICleanEngineCallback() {
								
								@Override
								public void onCleanStart(int taskType) {
								}
								@Override
								public void onCleanProgress(int taskType, Object progress) {
								}
								
								@Override
								public void onCleanFinish(int taskType, Object data) {
									LowBatteryModePermanentNotification.getInstance(MoSecurityApplication.getInstance()).updateLayout(8);
								}
							},cleanLists);
						}
					}					
				}
			});
	}

	/**
	 * 把processModels转化成powerlow的model
	 */
	  public static ArrayList<PowerLowAppInfo> convertProcessModeToPowerLowAppInfo(ArrayList<ProcessModel> processModels){
		  // Only checked, non-hidden models are copied, taking package name, title and clean
		  // strategy. Null or empty input yields an empty list, never null.
		  ArrayList<PowerLowAppInfo> appInfos=new ArrayList<PowerLowAppInfo>();
		  if(processModels!=null&&processModels.size()>0){
				for (Object obj : processModels) {	
					if(obj instanceof ProcessModel){
						ProcessModel info = (ProcessModel) obj;
						if(info.isChecked()&&!info.mIsHide){
							PowerLowAppInfo model=new PowerLowAppInfo();
							model.pkgName=info.getPkgName();
							model.title=info.getTitle();
							model.mCleanStrategy=info.getCleanStrategy();
							appInfos.add(model);
						}
					}		
				}
			}
		  return appInfos;
	  }
	  
	  /**
	   * Needs API 14 (Ice Cream Sandwich) or newer and the cloud switch, which counts as on when
	   * no cloud value exists.
	   */
	  public static boolean isLowBatteryModeSupported(){
		  boolean isOsVersionOK=Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
		  boolean isCloudConfigOpened=CloudCfgDataWrapper.getCloudCfgBooleanValue("low_battery", "low_battery_mode_switch",true);
		  return isOsVersionOK&&isCloudConfigOpened;  
	  }
	  
	  public static boolean isLowBatteryModeOpened(){
		  // Also requires support, so switching off the cloud flag reports the mode closed even
		  // when the stored opened flag is true.
		  return isLowBatteryModeSupported()&&ServiceConfigManager.getInstanse(MoSecurityApplication.getInstance()).isLowBatteryModelAsusOpened();
	  }
	  
	  public static boolean isDetectCpuAbnormal(){
		  // Each detection switch defaults to on but only takes effect while the mode is opened.
		  return isLowBatteryModeOpened()&&CloudCfgDataWrapper.getCloudCfgBooleanValue("low_battery", "detect_cpu_abnormal",true);
	  }
	  
	  public static boolean isDetectFreqStart(){
		  return isLowBatteryModeOpened()&&CloudCfgDataWrapper.getCloudCfgBooleanValue("low_battery", "detect_auto_start",true);		  
	  }
	  
	  /**
	   * Overwrites one stored record "type,startPercent,startSeconds,endPercent,endSeconds". Type
	   * 0 is written on power unplug, type 1 on entering the mode on battery, and type 2 on
	   * leaving it on battery. While charging, only the unplug case writes anything.
	   */
	  public static void recordBatteryModeOP(final boolean pullingPower,final boolean onLowMode){
		  BackgroundThread.post(new Runnable() {
			@Override
			public void run() {
				if(pullingPower){
					ServiceConfigManager configManager=ServiceConfigManager.getInstanse(MoSecurityApplication.getInstance());
					// Times are whole seconds (currentTimeMillis / 1000); the end fields stay 0.
					String record="0"+","+configManager.getCurrentBatteryPercentage()+","+System.currentTimeMillis()/1000+","+0+","+0;
					configManager.setLowBatteryModeOP(record);
				}else{
					if(!Commons.isBatteryCharging(MoSecurityApplication.getInstance())){
						ServiceConfigManager configManager=ServiceConfigManager.getInstanse(MoSecurityApplication.getInstance());
						if(onLowMode){
							String record="1"+","+configManager.getCurrentBatteryPercentage()+","+System.currentTimeMillis()/1000+","+0+","+0;
							ServiceConfigManager.getInstanse(MoSecurityApplication.getInstance()).setLowBatteryModeOP(record);
						}else{
							String temp=configManager.getLowBatteryModeOP();
							// Type 2 keeps the previous start fields. For example, "1,15,1000,0,0"
							// at 30% becomes "2,15,1000,30,<now seconds>"; a record with fewer
							// than five fields gets zeros for the start.
							String[] records=temp.split(",");
							if(records==null||records.length<5){
								 String record="2"+","+0+","+0+","+configManager.getCurrentBatteryPercentage()+","+System.currentTimeMillis()/1000;
								 ServiceConfigManager.getInstanse(MoSecurityApplication.getInstance()).setLowBatteryModeOP(record);
							}else{
								String record="2"+","+records[1]+","+records[2]+","+configManager.getCurrentBatteryPercentage()+","+System.currentTimeMillis()/1000;
								ServiceConfigManager.getInstanse(MoSecurityApplication.getInstance()).setLowBatteryModeOP(record);
							}
						}
					}
				}
				
				
				
			}
		});
	  }
	  /**
	   * Sets the auto-stop time back to 0; handleNotifyOrCancel stamps that time when it closes
	   * the mode automatically.
	   */
	  public static void clearAutoStopRecord(){
		  BackgroundThread.post(new Runnable() {
			
			@Override
			public void run() {
				ServiceConfigManager.getInstanse(MoSecurityApplication.getInstance()).setLowBatteryModeLockAutoStopTime(0);
			}
		});
	  }
}
