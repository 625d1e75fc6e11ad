/*
 * Static helpers behind the CPU and memory screens. They kill checked processes and update memory
 * bookkeeping, and run an asynchronous process scan. They filter, deduplicate and cloud-enrich
 * abnormal-CPU app lists, read and clamp CPU temperatures, and map temperature state to integer
 * result codes. Abnormal lists flow through getCpuAbnormalList, then removeDuplexAbnormalApp, then
 * getEnvInfoFromCloud, in that order inside getCpuAbnormalListWithCloud. Shared state lives
 * outside the class: ServiceConfigManager holds cached temperatures and the last all-clean time
 * and temperature, CpuOptionHistoryCache holds ignore records, and the remote IProcessCpuManager
 * supplies readings. getCpuTemperature(true) and analyzeCpuTemp both treat an all-clean within the
 * last five minutes as a special case.
 */
package com.alterel.ui.process;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.BatteryManager;
import android.os.RemoteException;
import android.text.TextUtils;

import android.util.ArrayMap;

import com.alterel.boost.boostengine.process.ProcessResult;
import com.alterel.boost.boostengine.process.ProcessScanSetting;
import com.alterel.boost.boostengine.scan.BoostScanEngine;
import com.alterel.boost.boostengine.scan.BoostScanSetting;
import com.alterel.cleancloud.IKAppCPUCloudQuery;
import com.alterel.cleancloud.IKAppCPUCloudQuery.AppCPUQueryParam;
import com.alterel.cleancloud.IKAppCPUCloudQuery.AppCPUQueryResult;
import com.alterel.cleancloud.core.KCleanCloudFactroy;
import com.alterel.cloudconfig.CloudCfgDataWrapper;
import com.alterel.cloudconfig.CloudDocEntry;
import com.alterel.common.Commons;
import com.alterel.configmanager.ServiceConfigManager;
import com.alterel.func.cache.CpuOptionHistoryCache;
import com.alterel.func.process.CpuAbnormalTotalModel;
import com.alterel.func.process.MemoryLastCleanHelper;
import com.alterel.func.process.ProcessInfoHelper;
import com.alterel.func.process.ProcessModel;
import com.alterel.func.process.ProcessUtils;
import com.alterel.settings.LanguageCountry;
import com.alterel.synipc.IProcessCpuManager;
import com.alterel.synipc.MemoryChangeParam;
import com.alterel.synipc.ServiceManager;
import com.alterel.ui.app.FloatGuideList;
import com.alterel.util.OpLog;
import com.alterel.watcher.AbnormalCpuApp;
import com.alterel.watcher.MemoryWatcherClient;
import com.ixvatra.security.MoSecurityApplication;
import com.ixvatra.security.malware.SuExec;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class CpuUiUtils {
	/**
	 * Millisecond durations where a month counts as 30 days, so a year here is 360 days.
	 */
	private static long ONE_MIN = 60*1000;
	private static long ONE_HOUR = 60*ONE_MIN;
	private static long ONE_DAY = 24*ONE_HOUR;
	private static long ONE_MONTH = 30*ONE_DAY;
	private static long ONE_YEAR = 12*ONE_MONTH;
	
	/**
	 * Kills every checked model asynchronously and totals its memory. The caller's list is then
	 * cut down to the killed models plus any null entries, which are skipped and never removed. A
	 * null or empty list returns before any memory bookkeeping changes.
	 */
	public static void clearAllRunningApp(List<ProcessModel> runningList) {
		if (null == runningList || runningList.size() <= 0) {
			return;
		}

		long changeMemory = 0;
		// Converted to KB here and back to bytes for the memory-change call, so the sub-KB
		// remainder is dropped: 1,000,500 bytes becomes 977 KB, then 1,000,448 bytes.
		long freeMem = ProcessInfoHelper.getAvailableMemoryByte() / 1024;
		List<ProcessModel> lockModels = new ArrayList<ProcessModel>();

		for (ProcessModel model : runningList) {
			if (null == model) {
				continue;
			}

			if (model.isChecked()) {
				changeMemory += model.getMemory();
				ProcessUtils.killAsync(model);
				model.setResult(2, 1);	
			} else {
				lockModels.add(model);
			}
		}

		// The killed total both lowers the stored cleaned size and is added to current free bytes
		// for the change notification below.
		MemoryLastCleanHelper.getInst().setCurrentCleanedSize(
				MemoryLastCleanHelper.getInst().getCurrentCleanedSize()
						- changeMemory);
		MemoryLastCleanHelper.getInst().setProcessScanTimeStamp(
				MemoryLastCleanHelper.getInst().getLongTimeOut());
		ProcessInfoHelper.setMemoryChange(new MemoryChangeParam(
				11, freeMem * 1024 + changeMemory));

		// Unchecked models are removed only after the loop, because removing while iterating the
		// same list would throw ConcurrentModificationException.
		runningList.removeAll(lockModels);

		MemoryWatcherClient.getIns().postponeNotification();

    }
	
    public static interface AppResultCallback {
        void result(List<ProcessModel> runningList);
	};

    /**
     * Scans with task type 1 and the data manager enabled. It reports only from onScanFinish,
     * passing a new list without models marked mIsHide. The callback is never called if the finish
     * type is not 1 or the result is not a ProcessResult. A null context or callback returns
     * without scanning.
     */
    public static void getCurrentRunningApp(final Context context,
            final AppResultCallback callback) {
        if (context == null || callback == null)
            return;

        BoostScanSetting bScanSetting = new BoostScanSetting();
        bScanSetting.taskType = 1;

        ProcessScanSetting pSetting = new ProcessScanSetting();
        pSetting.isUseDataManager = true;
        // Settings are keyed by the same 1 as taskType, which onScanFinish also checks before
        // using the result.
        bScanSetting.mSettings.put(1,
                pSetting);

        BoostScanEngine scanEngine = new BoostScanEngine(context, bScanSetting); 
        scanEngine.scan(new BoostScanEngine.IScanEngineCallback() {
            @Override
            public void onScanStart(int type) {

            }

            @Override
            public void onScanProgress(int type, Object result) {

            }

            @Override
            public void onScanPreFinish(int type, Object result) {

            }

            @Override
            public void onScanFinish(int type, Object result) {
                if (type == 1 && result != null
                        && result instanceof ProcessResult) {
                    ProcessResult pResult = (ProcessResult) result;
                    ArrayList<ProcessModel> list = new ArrayList<>();
                    List<ProcessModel> data = pResult.getData();
                    for (ProcessModel pm : data) {
                        if (!pm.mIsHide)
                            list.add(pm);
                    }
                    callback.result(list);
                }
            }
        });
    }

	
    /**
     * Keeps entries whose isHighPriority equals isAbnormal, and returns null when totalList is
     * null or empty. In the abnormal pass, an app ignored within the window (cloud hours, default
     * 36) is dropped and removed from the remote manager. An expired or non-positive record is
     * deleted and the app kept. Example: ignored 10 h ago with a 36 h window, the app is skipped;
     * ignored 40 h ago, its record is deleted and the app is listed.
     */
    private static List<AbnormalCpuApp> getCpuAbnormalList(List<AbnormalCpuApp> totalList, boolean isAbnormal) {
    	List<AbnormalCpuApp> list = null;
    	if (totalList != null && totalList.size() > 0) {
    		list = new ArrayList<AbnormalCpuApp>();
    		long lastRecTime;
    		long timeOut;
    		Map<String, Long> ingoreMap = null;
    		int ingoreTime = 36;
    		if (isAbnormal) {
    			ingoreMap = CpuOptionHistoryCache.getInstance().getAllIngoreList();
    			if (ingoreMap != null && ingoreMap.size() > 0) {
    				// The cloud window is read only when ignore records exist; otherwise no entry
    				// is looked up, so the default is unused.
    				ingoreTime = CloudCfgDataWrapper.getCloudCfgIntValue(
    						"cpu_setting",
    						"cpu_ingore_time", 36);
    			}
    		}
    		for (AbnormalCpuApp abnormalCpuApp : totalList) {
    			if (abnormalCpuApp == null) {
					continue;
				}
    			if (abnormalCpuApp.isHighPriority == isAbnormal) {
    				if (ingoreMap != null) {
    					if (isAbnormal && ingoreMap.containsKey(abnormalCpuApp.pkgName)) {
    						lastRecTime = ingoreMap.get(abnormalCpuApp.pkgName);
    						if (lastRecTime > 0) {
    							timeOut = System.currentTimeMillis() - lastRecTime;
        						// The 1000L makes the final multiply long; 36 hours gives
        						// 129,600,000 ms.
        						if (timeOut < ingoreTime * 60 * 60 * 1000L) {
        							try {
        								// A RemoteException is swallowed, and the continue below
        								// still runs, so the app stays excluded even when remote
        								// removal fails.
        								IProcessCpuManager mCpuManager = (IProcessCpuManager)ServiceManager.getInstance().getService(ServiceManager.PROCESS_CPU_MANAGER);
                    					if (mCpuManager != null) {
                    						mCpuManager.removeAbnormalCpuApp(abnormalCpuApp.pkgName);
                    					}
        							} catch (RemoteException e) {
        							}
        			    			continue;
        						}
    						}
    						// Reached when the recorded time is not positive or the window has
    						// passed, so the stale record is cleared and the app is listed.
    						CpuOptionHistoryCache.getInstance().deleteIngoreRecordByPkgName(abnormalCpuApp.pkgName);
    					}
    				}
        			list.add(abnormalCpuApp);
    			}
    		}
    	}
    	return list;
    }
    
    public static List<AbnormalCpuApp> getCpuAbnormalList(List<AbnormalCpuApp> totalList) {
    	List<AbnormalCpuApp> abList = getCpuAbnormalList(totalList, true);
    	return abList;
    }
    
    /**
     * Deduplicates the filtered list in place; a null result from the filter passes through
     * unchanged.
     */
    public static List<AbnormalCpuApp> getCpuAbnormalListNoDuplex(List<AbnormalCpuApp> totalList) {
    	List<AbnormalCpuApp> abList = getCpuAbnormalList(totalList, true);
    	removeDuplexAbnormalApp(abList);
    	return abList;
    }
    
    
    public static List<CpuAbnormalTotalModel> getCpuAbnormalListWithCloud(List<AbnormalCpuApp> totalList) {
    	List<AbnormalCpuApp> abList = getCpuAbnormalListNoDuplex(totalList);
    	return getEnvInfoFromCloud(abList);
    }
    
    /**
     * Normal entries, minus those whose last abnormal time is more than two hours old. An entry
     * with lastAbnormalTime 0 is kept: one 3 h old is removed, one 1 h old stays.
     */
    public static List<AbnormalCpuApp> getCpuNormalList(List<AbnormalCpuApp> totalList) {
    	List<AbnormalCpuApp> abList = getCpuAbnormalList(totalList, false);
    	if (abList != null && abList.size() > 0) {
    		List<AbnormalCpuApp> removeList = new ArrayList<AbnormalCpuApp>();
    		for (AbnormalCpuApp abnormalCpuApp : abList) {
    			if (abnormalCpuApp == null) {
					continue;
				}
    			if (abnormalCpuApp.lastAbnormalTime > 0) {
    				if (System.currentTimeMillis() - abnormalCpuApp.lastAbnormalTime > 2 *60 * 60 * 1000) {
    					removeList.add(abnormalCpuApp);
    				}
    			}
			}
    		if (removeList != null && removeList.size() > 0) {
    			abList.removeAll(removeList);
    			removeList.clear();
    		}
    	}
    	return abList;
    }
    
    /**
     * Builds one model per entry with a package name and sends all params in a single synchronous
     * cloud query. Each result is attached by looking up the same param instance stored on the
     * model. Models with no result keep none. The result is an empty list, never null, when input
     * is null or empty.
     */
    public static List<CpuAbnormalTotalModel> getEnvInfoFromCloud(List<AbnormalCpuApp> list) {
    	List<CpuAbnormalTotalModel> totalModel = new ArrayList<CpuAbnormalTotalModel>();
    	if (list != null && list.size() > 0) {
    		Collection<AppCPUQueryParam> queryParams = new ArrayList<AppCPUQueryParam>();
    		for (AbnormalCpuApp abnormalApp : list) {
    			if (abnormalApp == null || TextUtils.isEmpty(abnormalApp.pkgName)) {
    				continue;
    			}
    			CpuAbnormalTotalModel model = new CpuAbnormalTotalModel();
				model.setAbnoramlApp(abnormalApp);
				// envId is narrowed to a byte for the query key.
				AppCPUQueryParam param = new AppCPUQueryParam(abnormalApp.pkgName, abnormalApp.versionCode, (byte)abnormalApp.envId);
				queryParams.add(param);
				model.setQueryParam(param);
				totalModel.add(model);
			}
    		IKAppCPUCloudQuery query= KCleanCloudFactroy.createAppCPUCloudQuery();
    		query.initialize();
    		Map<AppCPUQueryParam, AppCPUQueryResult> resultMap = query.queryAppCPUShowInfoSync(queryParams);
    		if (resultMap != null && resultMap.size() > 0 && totalModel.size() > 0) {
    			for (CpuAbnormalTotalModel tModel : totalModel) {
    				if (tModel.getQueryParam() != null && resultMap.containsKey(tModel.getQueryParam())) {
    					AppCPUQueryResult result = resultMap.get(tModel.getQueryParam());
    					if (result != null) {
							tModel.setQueryResult(result);
						}
    				}
    			}
    		}
    		// The query is initialized and uninitialized on every call, so no query object
    		// outlives this method.
    		query.unInitialize();
    	}
    	return totalModel;
    }
    
    /**
     * For each package that appears more than once, keeps only its entry with the earliest
     * lastAbnormalTime. Example: times 100, 300 and 200 sort to 100, 200, 300. 100 is dropped from
     * the duplicate list, so 200 and 300 are removed from the input and 100 stays. A package seen
     * three times is queued twice, but the second pass finds one entry and does nothing.
     */
    public static void removeDuplexAbnormalApp(List<AbnormalCpuApp> list) {
    	if (list != null && list.size() >= 1) {
    		// Used only as a set of package names already seen; the stored envId is not read back.
    		Map<String, Integer> pkgNameMap = new ArrayMap<String, Integer>();
    		List<String> duplexApp = new ArrayList<String>();
    		for (AbnormalCpuApp abnormalApp : list) {
    			if (pkgNameMap.containsKey(abnormalApp.pkgName)) {
    				duplexApp.add(abnormalApp.pkgName);
				} else {
					pkgNameMap.put(abnormalApp.pkgName, abnormalApp.envId);
				}
			}
    		if (duplexApp != null && duplexApp.size() > 0) {
    			for (String pkgName : duplexApp) {
    				if (TextUtils.isEmpty(pkgName)) {
						continue;
					}
    				List<AbnormalCpuApp> duplexList = new ArrayList<AbnormalCpuApp>();
    				for (AbnormalCpuApp abnormalCpuApp : list) {
						if (abnormalCpuApp != null && !TextUtils.isEmpty(abnormalCpuApp.pkgName) 
								&& abnormalCpuApp.pkgName.equals(pkgName)) {
							duplexList.add(abnormalCpuApp);
						}
					}
    				if (duplexList != null && duplexList.size() > 1) {
    					Collections.sort(duplexList, new Comparator<AbnormalCpuApp>() {
							@Override
							public int compare(AbnormalCpuApp lhs,
									AbnormalCpuApp rhs) {
								return lhs.lastAbnormalTime > rhs.lastAbnormalTime ? 1
										: (lhs.lastAbnormalTime < rhs.lastAbnormalTime ? -1 : 0);
							}
						});
    					duplexList.remove(0);
    					list.removeAll(duplexList);
    				}
				}
    		}
    		pkgNameMap.clear();
    		duplexApp.clear();
    	}
    }
    
    /**
     * Always reads live values; the cache and the post-clean clamp apply only to the boolean
     * overload.
     */
    public static float[] getCpuTemperature() {
    	return getCpuTemperature(false);
    }
    
    /**
     * Returns [base, current], read from the manager with arguments 1 and 2 and logged as BaseTemp
     * and CurrentTemp. With isCache, a stored pair is reused if both values are positive;
     * otherwise it is read live and stored. After a RemoteException or with no manager, both stay
     * 0, which isCpuTemperatureAbnoraml treats as not abnormal.
     */
    public static float[] getCpuTemperature(boolean isCache) {
    	float[] temp = new float[2];
    	try {
    		int[] tempCache = null;
    		if (isCache) {
    			tempCache = ServiceConfigManager.getInstanse(MoSecurityApplication.getInstance()).getCpuTemperature();
			}
			if ((tempCache == null || tempCache.length != 2 || tempCache[0] <= 0 || tempCache[1] <= 0)) {
    			IProcessCpuManager mCpuManager = (IProcessCpuManager)ServiceManager.getInstance().getService(ServiceManager.PROCESS_CPU_MANAGER);
				if (mCpuManager != null) {
					temp[0] = mCpuManager.getTemperature(1);
					temp[1] = mCpuManager.getTemperature(2);
					if (isCache) {
						// Stored as ints, so 41.7 is saved as 41 and later cache hits return 41.0.
						ServiceConfigManager.getInstanse(MoSecurityApplication.getInstance()).setCpuTemerature((int)temp[0],(int)temp[1]);
						OpLog.x("ProcessMainTemp", "BaseTemp:" + temp[0] + ";CurrentTemp:" + temp[1]);
					}
					
				}
    		} else {
    			temp[0] = tempCache[0];
    			temp[1] = tempCache[1];
    		}
			
			// 安全优化上次记录Temp大于当前Temp
			if (isCache) {
				long lastCoolTime = ServiceConfigManager.getInstanse(
						MoSecurityApplication.getInstance())
						.getCpuNormalLastAllCleanedTime();
				if (lastCoolTime > 0) {
					// Math.abs means a clean time up to five minutes in the future also counts.
					// Within the window, current is capped at the temperature recorded at that
					// clean: 45 with a recorded 41 becomes 41.
					if (Math.abs(System.currentTimeMillis() - lastCoolTime) <= 5 * 60 * 1000) {
						int lastTemp = ServiceConfigManager.getInstanse(
								MoSecurityApplication.getInstance())
								.getCpuNormalLastCleanTemp();
						if (lastTemp > 0 && temp[1] > lastTemp) {
							temp[1] = (float) lastTemp;
						}
					}
				}
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
    	return temp;
    }
    
    /**
     * True only when current exceeds base by at least the cloud margin for base's band, and the
     * margin is compared directly with the difference. Example: base 35 falls in the 30–40 band,
     * default 8; current 43 gives 8, so true, while 42 gives false.
     */
    public static boolean isCpuTemperatureAbnoraml(float[] temp) {
		if (null != temp && temp.length == 2 && temp[0] > 0 && temp[1] > 0) {
			float tempExtend = temp[1] - temp[0];
			int baseExtend = getCloudCpuTempAbnormalExtend(temp[0]);
			if (temp[1] > temp[0] && tempExtend >= baseExtend) {
    			return true;
			}
		}
    	return false;
    }
    
    /**
     * Bands are ≤30 (default 10), 30–40 (8), 40–50 (6), 50–60 (4) and above 60 (2). The initial 5
     * is always overwritten, and NaN fails every comparison and lands in the last band.
     */
    public static int getCloudCpuTempAbnormalExtend(float temp) {
		int basePercent = 5;
		if (temp <= 30f) {
			basePercent = CloudCfgDataWrapper.getCloudCfgIntValue(
					"cpu_temperature", "cpu_temp_abnormal_below_30", 10);
		} else if (temp > 30f && temp <= 40f) {
			basePercent = CloudCfgDataWrapper.getCloudCfgIntValue(
					"cpu_temperature", "cpu_temp_abnormal_30_to_40", 8);
		} else if (temp > 40f && temp <= 50f) {
			basePercent = CloudCfgDataWrapper.getCloudCfgIntValue(
					"cpu_temperature", "cpu_temp_abnormal_40_to_50", 6);
		} else if (temp > 50f && temp <= 60f) {
			basePercent = CloudCfgDataWrapper.getCloudCfgIntValue(
					"cpu_temperature", "cpu_temp_abnormal_50_to_60", 4);
		} else {
			basePercent = CloudCfgDataWrapper.getCloudCfgIntValue(
					"cpu_temperature", "cpu_temp_abnormal_over_60", 2);
		}
		return basePercent;
	}
    
    public static int getSysCpu() {
        int sysCpu = 0;
        try {
            IProcessCpuManager mCpuManager = (IProcessCpuManager) ServiceManager.getInstance().getService(ServiceManager.PROCESS_CPU_MANAGER);
            if (mCpuManager != null) {
                // Scaled by 100 and rounded half up: 0.237 gives 24. After a RemoteException or
                // with no manager, the result is 0.
                sysCpu = (int) (mCpuManager.getCpuUsage() * 100 + 0.5F);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return sysCpu;
    }
    
    /** 点击Stop后跳转到系统应用详情界面*/
    public static void onStopClick(Context context, String packageName, boolean isNeedDisable, CpuUiCallback callback) {
    	// The system-update check runs only when disabling is requested. The floating guide is
    	// always requested here.
    	if (context != null && !TextUtils.isEmpty(packageName)) {
			boolean bSystemUpdate = false;
    		if (isNeedDisable) {
				PackageInfo pInfo = Commons.getPackageInfo(context, packageName);
				if (null != pInfo && null != pInfo.applicationInfo) {
					bSystemUpdate = Commons.isSystemUpdateApp(pInfo.applicationInfo);
				}
			}
	    	SuExec.getInstance().isMobileRoot();
	    	SuExec.getInstance().checkRoot();
	    	showSystemDetail(context, packageName, callback, isNeedDisable, bSystemUpdate, true);
    	}
    }
    
    public static interface CpuUiCallback {
    	public void onUserLeave();
    	public void result(boolean result);
    }
    
    /** 处理系统App banStop, 禁用和结束运行二合一*/
    public static void showSystemDetail(Context context, String packageName, CpuUiCallback callback, boolean needDisable, boolean bSystemUpdate, boolean needShowFloat) {
    	// Opens the system app detail screen before any floating tip. The disable-update tip is
    	// shown only when both needDisable and bSystemUpdate hold.
    	Commons.ShowAppSystemDetail(context, packageName);
    	if (needShowFloat) {
    		if (needDisable && bSystemUpdate) {
				FloatGuideList.getInstance().show_TIPS_DISABLE_UPDATE();
    		} else {
    			// A system-updated app is treated as DEFAULT, which is not ENABLED, so needDisable
    			// becomes false for it. An app reported in DEFAULT state likewise gets the tip
    			// without disabling.
    			int packageStat = !bSystemUpdate ? Commons.getPackageEnableStat(context, packageName)
    	        		: PackageManager.COMPONENT_ENABLED_STATE_DEFAULT;
        		boolean mEnable = packageStat == PackageManager.COMPONENT_ENABLED_STATE_ENABLED;
				needDisable = needDisable && (mEnable); // 是否需要结束及禁用，只在cpu通知禁用的前提下再次判断禁用的状态，
				FloatGuideList.getInstance().show_TIPS_DISABLE_AND_FORCESTOP(true, needDisable, 500);
    		}
    	}
    }
    
    /**
     * Returns null when context is null or evId is not positive. Otherwise it looks up cloud text
     * keyed by "cpu_detail_show_" plus evId and the selected language-country, for example
     * "cpu_detail_show_3". If that is empty, it falls back to the app string resource of the same
     * name; a failed resource read leaves the cloud value.
     */
    public static String getIdentifierById(Context context, int evId) {
    	String tips = null;
    	if (context != null && evId > 0) {
    		LanguageCountry language = ServiceConfigManager.getInstanse(
					context).getLanguageSelected(context);
    		String subKey = "cpu_detail_show_" + evId;
			String cl = language.getLanguageWithCountry();
			String clkey = CloudDocEntry.getKey(subKey, cl);
			
			tips = CloudCfgDataWrapper.getCloudCfgStringValue("cloud_cpu_abnormal_scene", clkey, "");
			if (TextUtils.isEmpty(tips)) {
				int id = 0;
				String packageName = context.getPackageName();
				id = context.getResources().getIdentifier(
						"cpu_detail_show_" + evId, "string", packageName);
				if (id > 0) {
					try {
						tips = context.getResources().getString(id);
					} catch (Exception e) {
					}
				}
			}
		}
    	return tips;
    }
    
    /**
     * Cloud flag, true when the cloud has no value.
     */
    public static boolean isNeedCheckProcess() {
    	return CloudCfgDataWrapper.getCloudCfgBooleanValue("cpu_setting",
    			"cpu_normal_use_process", true);
    }
    
    /**
     * Registering a null receiver for the sticky ACTION_BATTERY_CHANGED returns the last battery
     * intent without keeping a registration. Only AC and USB count, so a missing extra (-1) or any
     * other plug type gives false.
     */
    public static boolean isCharging(Context context) {
    	boolean charging = false;
    	if (context != null) {
    		IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_BATTERY_CHANGED);
            Intent intent = context.registerReceiver(null, filter);
            if (intent != null) {
            	int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
            	if (plugged == BatteryManager.BATTERY_PLUGGED_AC
        				|| plugged == BatteryManager.BATTERY_PLUGGED_USB) {
        			charging = true;
        		}
			}
		}
    	return charging;
    }
    
    /**
     * Precedence is isLocal first (21), then an all-clean within five minutes (14). Without a
     * cached temperature the code is 9, 11 or 13, and isFromProcess is ignored. With one, the code
     * is 8, 7, 10 or 12, then is overridden when isFromProcess. Example: cached, from process, not
     * high, thresholds 47/56: currTemp 50 gives 19, 58 gives 20 and 40 gives 11.
     */
    public static int analyzeCpuTemp(boolean isLocal, boolean hasCacheTemp, int currTemp, boolean isTempHigh,
    		boolean isFromProcess, boolean isFromRecent) {
    	int type;
    	if (isLocal) {
    		type = 21;
    	} else {
    		long lastAllCleanedTime = ServiceConfigManager.getInstanse(
					MoSecurityApplication.getInstance())
					.getCpuNormalLastAllCleanedTime();
    		if (0 != lastAllCleanedTime && Math.abs(System.currentTimeMillis() - lastAllCleanedTime) <= 5 * 60 * 1000) {
    			type = 14;
    		} else {
    			boolean hasTemp = currTemp > 0;
        		if (!hasCacheTemp) {
        			type = hasTemp ? (isTempHigh ? 9 : 11) 
        					: 13;
    			} else {
    				type = hasTemp ? (isTempHigh ? (isFromRecent ? 8 
    						: 7) : 10)
    						: 12; 
    				if (isFromProcess) {
    					if (hasTemp) {
    						if (isTempHigh) {
    							type = 16;
							} else {
								type = 17;
								// refine the type with the cloud temperature thresholds
								int middleTemp = 0;
								int highTemp = 0;
								int[] processTemp = getProcessTempThreshold();
								// Cloud thresholds are used only when middle is below high;
								// otherwise both stay 0 and the type remains 17.
								if (processTemp != null && processTemp.length == 2 && processTemp[0] < processTemp[1]) {
									middleTemp = processTemp[0];
									highTemp = processTemp[1];
								}
								if (middleTemp > 0 && highTemp > 0) {
									if (currTemp >= highTemp) {
										type = 20;
									} else if (currTemp >= middleTemp && currTemp < highTemp) {
										type = 19;
									} else {
										type = 11;
									}
								}
							}
    					} else {
    						type = 13;
    					}
    				}
    			}
    		}
    	}
    	return type;
    }
    
    /**
     * False for exactly 14, 13, 9 and 11, and true for every other code analyzeCpuTemp can return.
     */
    public static boolean isHasCpuCheckout(int cpuResultType) {
    	boolean isCheck = cpuResultType != 14 
    			&& cpuResultType != 13
    			&& cpuResultType != 9
    			&& cpuResultType != 11;
    	return isCheck;
    }
    
    /**
     * Returns [middle, high], defaulting to 47 and 56 and read fresh on each call; ordering is
     * checked only by analyzeCpuTemp.
     */
    public static int[] getProcessTempThreshold() {
    	int[] tempThreshold = new int[] {
    			CloudCfgDataWrapper.getCloudCfgIntValue("cpu_setting",
        	    		"cpu_normal_process_middle_temp", 47),
        	    	CloudCfgDataWrapper.getCloudCfgIntValue("cpu_setting",
        	    		"cpu_normal_process_high_temp", 56)		
    	};
    	return tempThreshold;
    }
}
