/*
 * Turns the scan results held by BoostDataManager into a flat list of JunkModel rows, sums their
 * sizes, and builds the scan and clean engines that produce and consume those results. Results are
 * looked up by task bit: 128 is cast to SysCacheResult, 64 to AdvFolderResult, 32 to ApkResult and
 * 1 to ProcessResult. Each public method reads that shared singleton on its own, so callers need
 * no set order. Before an engine is created, filterScanTask clears the APK (32) and process (1)
 * bits whose scan switches in ServiceConfigManager are off.
 */
package com.alterel.boost.boostengine.junk;

import android.content.Context;

import com.alterel.boost.R;
import com.alterel.boost.boostengine.clean.BoostCleanEngine;
import com.alterel.boost.boostengine.clean.BoostCleanSetting;
import com.alterel.boost.boostengine.data.BoostDataManager;
import com.alterel.boost.boostengine.process.ProcessCleanSetting;
import com.alterel.boost.boostengine.process.ProcessResult;
import com.alterel.boost.boostengine.process.ProcessScanSetting;
import com.alterel.boost.boostengine.scan.BoostScanEngine;
import com.alterel.boost.boostengine.scan.BoostScanSetting;
import com.alterel.configmanager.ServiceConfigManager;
import com.alterel.func.process.ProcessModel;
import com.alterel.functionfragment.JunkModel;
import com.alterel.junk.engine.IJunkRequest;
import com.alterel.model.APKModel;
import com.drarivik.cleaner.bean.CacheInfo;
import com.drarivik.cleaner.bean.SDcardRubbishResult;
import com.ixvatra.security.MoSecurityApplication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class JunkHelper {

	/**
	 * Each group is emitted as a category header followed by its child rows. System cache and ad
	 * folders share category 1 under a single header, APKs use category 3 and processes category
	 * 9. A group whose filtered rows come out empty adds no child rows.
	 */
	public static ArrayList<JunkModel> getJunkModelList(boolean checkedOnly,
			boolean switchValid) {
		BoostDataManager dataMgr = BoostDataManager.getInstance();
		SysCacheResult sysCacheResult = (SysCacheResult) dataMgr.getResult(128);
		ApkResult apkResult = (ApkResult) dataMgr.getResult(32);
		AdvFolderResult adResult = (AdvFolderResult) dataMgr.getResult(64);
		ProcessResult procResult = (ProcessResult) dataMgr.getResult(1);

		List<CacheInfo> sysCacheList = sysCacheResult != null ? sysCacheResult.getData() : null;
		List<SDcardRubbishResult> adList = adResult != null ? adResult.getData() : null;
		List<APKModel> apkCleanItemInfos = apkResult != null ? apkResult.getData() : null;
		List<ProcessModel> processInfoList = procResult != null ? procResult.getData()
				: null;

		ArrayList<JunkModel> junkModelList = new ArrayList<JunkModel>();
		
		// The header count uses the full list sizes, not the filtered ones, so with checkedOnly
		// the count can exceed the rows shown beneath it.
		int categoryCount = 0; 
		if (sysCacheList != null && !sysCacheList.isEmpty()) {
			categoryCount += sysCacheList.size();
		}
		if (adList != null && !adList.isEmpty()) {
			categoryCount += adList.size();
		}
		if (categoryCount > 0) {
			JunkModel categoryModel = JunkModel.createCategoryModel(1,
					categoryCount);
			junkModelList.add(categoryModel);
		}
		

		if (sysCacheList != null && !sysCacheList.isEmpty()) {
			// Builds one aggregate row whose size is the sum of the included entries and whose
			// child list holds those entries.
			CacheInfo sysAllInfo = new CacheInfo(IJunkRequest.EM_JUNK_DATA_TYPE.SYSCACHE);
			sysAllInfo
					.setAppName(MoSecurityApplication.getInstance().getString(
							R.string.system_cache));
			sysAllInfo.setInfoType(0);
			sysAllInfo.setAppCount(sysCacheList.size());
			ArrayList<CacheInfo> myList = new ArrayList<CacheInfo>();
			for (CacheInfo info : sysCacheList) {
				if (checkedOnly && !info.isCheck()) {
					continue;
				}
				myList.add(info);
				sysAllInfo.setSize(sysAllInfo.getSize() + info.getSize());
				// Marks the aggregate unchecked as soon as any included entry is unchecked; with
				// checkedOnly every included entry is checked, so this never fires.
				if (!info.isCheck()) {
					sysAllInfo.setCheck(false);
				}
			}
			if (!myList.isEmpty()) {
				JunkModel systemCacheModel = new JunkModel();
				systemCacheModel.setType(1);
				systemCacheModel.setCategoryType(1);
				systemCacheModel.setCacheInfo(sysAllInfo);
				systemCacheModel.setChildList(myList);
				systemCacheModel.setHidden(false);
				junkModelList.add(systemCacheModel);
				// Sorting happens after the list is attached, so the result depends on
				// setChildList keeping the same list instance.
				Collections.sort(myList);
			}
		}

		if (adList != null && !adList.isEmpty()) {
			ArrayList<JunkModel> tempList = new ArrayList<JunkModel>(adList.size());
			for (SDcardRubbishResult ad : adList) {
				if (checkedOnly && !ad.isCheck()) {
					continue;
				}
				JunkModel model = new JunkModel();
				model.setType(6);
				model.setCategoryType(1);
				model.setSdcardRubbishResult(ad);
				model.setHidden(false);
				tempList.add(model);
			}
			Collections.sort(tempList);
			if (!tempList.isEmpty()) {
				junkModelList.addAll(tempList);
			}
		}

		// This header is added before filtering and uses the full APK count, so it stays even if
		// every APK is filtered out.
		if (apkCleanItemInfos != null && !apkCleanItemInfos.isEmpty()) {
			JunkModel categoryModel = JunkModel.createCategoryModel(3,
					apkCleanItemInfos.size());
			junkModelList.add(categoryModel);
			ArrayList<JunkModel> tempList = new ArrayList<JunkModel>(apkCleanItemInfos.size());
			for (APKModel apkModel : apkCleanItemInfos) {
				if (checkedOnly && !apkModel.isCheck()) {
					continue;
				}
				JunkModel model = new JunkModel();
				model.setType(7);
				model.setCategoryType(3);
				model.setApkModel(apkModel);
				model.setHidden(false);
				tempList.add(model);
			}
			Collections.sort(tempList);
			if (!tempList.isEmpty()) {
				junkModelList.addAll(tempList);
			}
		}

		if (processInfoList != null && !processInfoList.isEmpty()) {
			// Passing switchValid=false ignores the memory scan switch.
			if (!switchValid || checkScanSwitchOn(1)) {
				JunkModel categoryModel = JunkModel.createCategoryModel(9,
						processInfoList.size());
				categoryModel.setCategoryHidden(true);
				junkModelList.add(categoryModel);
				ArrayList<JunkModel> tempList = new ArrayList<JunkModel>(processInfoList.size());
				for (ProcessModel procModel : processInfoList) {
					// Only checked processes are listed, regardless of checkedOnly.
					if (!procModel.isChecked()) {
						continue;
					}
					JunkModel model = new JunkModel();
					model.setType(12);
					model.setCategoryType(9);
					model.setProcessModel(procModel);
					model.setHidden(true);
					tempList.add(model);
				}
				Collections.sort(tempList);
				if (!tempList.isEmpty()) {
					junkModelList.addAll(tempList);
				} else {
					// no checked process: drop the category header just added
					junkModelList.remove(junkModelList.size() - 1);
				}
			}
		}
		return junkModelList;
	}
	
	/**
	 * Adds up cache, APK and ad sizes whether or not they are checked, but counts only checked
	 * processes, and only when the memory switch allows it or switchValid is false.
	 */
	public static long getAllJunkSize(boolean switchValid) {
		long size = 0;
		BoostDataManager dataMgr = BoostDataManager.getInstance();
		SysCacheResult sysCacheResult = (SysCacheResult) dataMgr.getResult(128);
		ApkResult apkResult = (ApkResult) dataMgr.getResult(32);
		AdvFolderResult adResult = (AdvFolderResult) dataMgr.getResult(64);
		ProcessResult procResult = (ProcessResult) dataMgr.getResult(1);

		List<CacheInfo> sysCacheList = sysCacheResult != null ? sysCacheResult.getData() : null;
		List<APKModel> apkCleanItemInfos = apkResult != null ? apkResult.getData() : null;
		List<SDcardRubbishResult> adList = adResult != null ? adResult.getData() : null;
		List<ProcessModel> processInfoList = procResult != null ? procResult.getData() : null;

		if (sysCacheList != null) {
			for (CacheInfo info : sysCacheList) {
				size += info.getSize();
			}
		}

		if (apkCleanItemInfos != null) {
			for (APKModel model : apkCleanItemInfos) {
				size += model.getSize();
			}
		}

		if (adList != null) {
			for (SDcardRubbishResult ad : adList) {
				size += ad.getSize();
			}
		}

		if (processInfoList != null) {
			if (!switchValid || checkScanSwitchOn(1)) {
				for (ProcessModel model : processInfoList) {
					if (model.isChecked()) {
						size += model.getSize();
					}
				}
			}
		}
		return size;
	}

	
	/**
	 * Returns null when no process result is stored.
	 */
	public static List<ProcessModel> getAllProcess() {
		ProcessResult procResult = (ProcessResult) BoostDataManager
				.getInstance().getResult(1);
		List<ProcessModel> processInfoList = procResult != null ? procResult.getData()
				: null;
		return processInfoList;
	}
	
	public static BoostScanEngine createDefaultJunkScanEngine() {
		Context context = MoSecurityApplication.getInstance();
		ProcessScanSetting procSetting = new ProcessScanSetting();
		procSetting.isUseDataManager = true;
		BoostScanSetting setting = new BoostScanSetting();
		// 128 | 64 | 32 | 1
		setting.taskType = 225;
		setting.mSettings.put(1, procSetting);
		// For example, with the APK switch off, 225 becomes 193.
		setting.taskType = filterScanTask(setting.taskType);

		return new BoostScanEngine(context, setting);
	}

	/**
	 * 判断当前的数据是否可用,处于扫描中不能立即清理
	 * 
	 * @return true:数据可用；false:数据不可用
	 */
	public static boolean isDataAllVaild() {
		// Returns false if any of tasks 128, 32 or 1 is still scanning, or if its switch is on and
		// its data is not valid. Task 64 is not checked here.
		boolean allValid = false;
		BoostDataManager dataMgr = BoostDataManager.getInstance();
		int[] scanTasks = { 128, 32, 1 };
		for (int i = 0; i < scanTasks.length; i++) {
			if (dataMgr.isScanning(scanTasks[i])) {
				return allValid;
			} else if (checkScanSwitchOn(scanTasks[i])
					&& !dataMgr.isDataValid(scanTasks[i])) {
				return allValid;
			}
		}
		allValid = true;
		return allValid;
	}

	/**
	 * Any task other than 1 or 32 counts as switched on.
	 */
	private static boolean checkScanSwitchOn(int taskType) {
		boolean rt = true;
		Context cxt = MoSecurityApplication.getInstance()
				.getApplicationContext();
		switch (taskType) {
		case 1: {
			rt =ServiceConfigManager.getInstanse(cxt)
					.getScanMemorySwitch();
			break;
		}
		case 32: {
			rt = ServiceConfigManager.getInstanse(cxt)
					.getApkJunkScanSwitch();
			break;
		}

		default:
			break;
		}
		return rt;
	}

	/**
	 * Each bit is cleared only after the check shows it is set, because removeTaskType toggles the
	 * bit rather than clearing it.
	 */
	private static int filterScanTask(int taskAllType) {
		int taskx = taskAllType;
		if ((taskx & 32) != 0) {//安装包垃圾
			boolean rt = checkScanSwitchOn(32);
			if (!rt) {
				taskx = removeTaskType(taskx, 32);
			}
		}
		if ((taskx & 1) != 0) {//进程
			boolean rt = checkScanSwitchOn(1);
			if (!rt) {
				taskx = removeTaskType(taskx, 1);
			}
		}
		return taskx;
	}

	/**
	 * With a model, the first non-null of cache info, APK model or process model picks a
	 * single-item clean. Without one, isDefault picks 225 and otherwise taskType is used as given.
	 */
	public static BoostCleanEngine createJunkCleanEngine(boolean isDefault,int taskType, JunkModel model) {
		Context context = MoSecurityApplication.getInstance();
		BoostCleanSetting setting = new BoostCleanSetting();
		if (model != null) {
			if (model.getCacheInfo() != null) {
				setting.taskType = 128;
				SysCacheCleanSetting cleanSetting = new SysCacheCleanSetting();
				cleanSetting.cleanData = new ArrayList<CacheInfo>();
				cleanSetting.cleanData.add(model.getCacheInfo());
				setting.mSettings.put(128,
						cleanSetting);
			} else if (model.getApkModel() != null) {
				setting.taskType = 32;
				PathCleanSetting cleanSetting = new PathCleanSetting();
				cleanSetting.dataType = 0;
				cleanSetting.cleanData = new ArrayList<APKModel>();
				cleanSetting.cleanData.add(model.getApkModel());
				setting.mSettings.put(32,
						cleanSetting);
			} else if (model.getProcessModel() != null) {
				setting.taskType = 1;
				ProcessCleanSetting cleanSetting = new ProcessCleanSetting();
				cleanSetting.cleanData = new ArrayList<ProcessModel>();
				cleanSetting.cleanData.add(model.getProcessModel());
				setting.mSettings.put(1,
						cleanSetting);
			}
		} else {
			if(isDefault){
				setting.taskType = 225;
			}else{
				setting.taskType = taskType;
			}
		}
		// The switch filter also applies to single-item cleans, so one APK with the APK switch off
		// ends up with taskType 0.
		setting.taskType = filterScanTask(setting.taskType);
		return new BoostCleanEngine(context, setting);
	}
	
	// toggles the given bit off (callers only pass bits that are set)
	private static int removeTaskType(int allTaskType, int taskType) {
		// The expression equals allTaskType ^ taskType; for example, 225 ^ 32 = 193.
		return (~((~allTaskType) ^ taskType));
	}
}
