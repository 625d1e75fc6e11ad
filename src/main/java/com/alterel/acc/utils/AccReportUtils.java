/*
 * Builds '&'-joined key=value strings about the standby (force-stop) feature and passes them to
 * KInfocClientAssist.reportData, but only while the application's hasAccess flag is set.
 * reportAccStopResult and reportAccProcess copy their input lists on the calling thread. They then
 * post a Runnable to BackgroundThread, which does the package queries, counting and reporting.
 * reportAccEntrance and reportAccOpenGuide build and send their strings directly on the caller's
 * thread. reportAccProcess also writes one local log line per process through writeStopLog.
 */
package com.alterel.acc.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.text.TextUtils;

import com.alterel.acc.ui.AppStandbyShortcut;
import com.alterel.common.Commons;
import com.alterel.dao.DetectAppOpenClient;
import com.alterel.func.cache.PackageManagerWrapper;
import com.alterel.func.process.ProcessModel;
import com.alterel.kinfoc.KInfocClientAssist;
import com.alterel.model.AppInfo;
import com.alterel.ui.process.BoostCloudConfig;
import com.alterel.util.OpLog;
import com.alterel.util.PackageUtil;
import com.alterel.watcher.BackgroundThread;
import com.ixvatra.security.MoSecurityApplication;
import com.speed.booster.cn.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AccReportUtils {
	
	public static final int ENTRANCE_OP_SHOW = 1;
	
	public static final int ENTRANCE_OP_CLICK_LAUNCH = 2;
	
	public static final int ENTRANCE_OP_CANCEL = 3;
	
	public static final int ENTRANCE_PAGE_RESULT_VIEW = 1;
	
	public static final int ENTRANCE_PAGE_SHORTCUT = 2;
	
	public static final int ENTRANCE_PAGE_GUIDE_DIALOG = 3;
	
	public static final int GUIDE_DIALOG_OP_SHOW = 1;
	
	
	
	public static final int GUIDE_DIALOG_OP_CANCEL = 3;
	
	public static final int GUIDE_DIALOG_RESULT_SUCCESS = 1;
	
	public static final int GUIDE_DIALOG_RESULT_FAILED = 2;
	
	/**
	 * Fills the gap at 2 between GUIDE_DIALOG_OP_SHOW (1) and GUIDE_DIALOG_OP_CANCEL (3).
	 */
	public static final int GUIDE_DIALOG_OP_ENABLE  = 2;

	/**
	 * reportAccStopResult(停一键加速num统计)
	 * 
	 * @param count
	 * @param isCreated
	 * @param bFirst
	 * @param lScanTimeMS
	 * @param listHandleProcModels
	 * @param listAllProessModels
	 * @param fromWhere
	 */
	public static void reportAccStopResult(final int count, final boolean isCreated,
                                           final boolean bFirst, final long lScanTimeMS, final List<ProcessModel> listHandleProcModels,
                                           final List<ProcessModel> listAllProessModels, final int fromWhere) {
		// Copies are taken before posting, so the background task works on its own lists even if
		// the caller later changes theirs. A null input list just gives an empty copy, and its
		// counts stay 0.
		final List<ProcessModel> handleList = new ArrayList<ProcessModel>();
		final List<ProcessModel> allList = new ArrayList<ProcessModel>();
		if (listHandleProcModels != null) {
			handleList.addAll(listHandleProcModels);
		}
		if (listAllProessModels != null) {
			allList.addAll(listAllProessModels);
		}
		BackgroundThread.getHandler().post(new Runnable() {

			@Override
			public void run() {
				// createwidget is 3 when isCreated is true. Otherwise it is 1 if
				// Commons.hasShortcut finds the standby shortcut, matched by its label string and
				// the AppStandbyShortcut class name, and 2 if not.
				int isCreate;
				if (isCreated) {
					isCreate = 3;
				} else {
					Context context = MoSecurityApplication.getInstance();
					boolean bShortcutExisted = Commons.hasShortcut(context,
							context.getString(R.string.acc_tag_app_standby_shortcut_label), 
							AppStandbyShortcut.class.getName());
					if (bShortcutExisted) {
						isCreate = 1;
					} else {
						isCreate = 2;
					}
				}
				final StringBuilder dataString = new StringBuilder();
				dataString.append("appcount=" + count);
				dataString.append("&").append("createwidget=" + isCreate);
				// Twelve counters, each split into a system and a user bucket: installed and
				// still-awake from all installed packages, running and can-kill from allList, and
				// stoppable and actually-stopped from handleList.
				int nInstSysAppCount = 0;
				int nInstUsrAppCount = 0;
				int nRunningSysAppCount = 0;
				int nRunningUsrAppCount = 0;
				int nCanKBSysAppCount = 0;
				int nCanKBUsrAppCount = 0;
				int nCanStopSysAppCount = 0;
				int nCanStopUsrAppCount = 0;
				int nRealStopSysAppCount = 0;
				int nRealStopUsrAppCount = 0;
				int nWakeSysAppCount = 0;
				int nWakeUsrAppCount = 0;
				List<PackageInfo> listPkgInfos = PackageManagerWrapper.getInstance().getPkgInfoList();
				if (listPkgInfos != null) {
					// Every installed package counts once as installed, split by
					// Commons.isUserApp. It also counts as awake unless Commons.getPackageStopped
					// returns FLAG_STOPPED for it.
					for (PackageInfo info : listPkgInfos) {
						if (info != null && info.applicationInfo != null) {
							boolean bStopSucceed = false;
							if (Commons.FLAG_STOPPED == Commons
									.getPackageStopped(MoSecurityApplication
											.getInstance().getApplicationContext(), info.packageName)) {
								bStopSucceed = true;
							} else {
								bStopSucceed = false;
							}
							if (Commons.isUserApp(info.applicationInfo)) {
								nInstUsrAppCount++;
								if (!bStopSucceed) {
									nWakeUsrAppCount++;
								}
							} else {
								nInstSysAppCount++;
								if (!bStopSucceed) {
									nWakeSysAppCount++;
								}
							}
						}
					}
				}

				if (allList != null) {
					boolean isKb = false;
					for (ProcessModel model : allList) {
						if (model != null) {
							isKb = false;
							// A running process counts as can-kill (cankb) when its clean strategy
							// is not 2, it is checked and it is not hidden. Type 2 goes to the
							// user bucket and every other type to the system bucket.
							if (model.getCleanStrategy() != 2
									&& model.isChecked() && !model.mIsHide) {
								isKb = true;
							}
							if (model.type == 2) {
								nRunningUsrAppCount++;
								if (isKb) {
									nCanKBUsrAppCount++;
								}
							} else {
								nRunningSysAppCount++;
								if (isKb) {
									nCanKBSysAppCount++;
								}
							}
						}
					}
				}
				if (handleList != null) {
					boolean bStopSucceed = false;
					for (ProcessModel model : handleList) {
						// Only strategy-2 entries are counted as stoppable, and the stopped state
						// is re-read for each one. Here type 4 is the system bucket and every
						// other type the user bucket.
						if (model != null
								&& model.getCleanStrategy() == 2) {
							if (Commons.FLAG_STOPPED == Commons
									.getPackageStopped(MoSecurityApplication
											.getInstance().getApplicationContext(), model.getPkgName())) {
								bStopSucceed = true;
							} else {
								bStopSucceed = false;
							}
							if (4 == model.type) {
								nCanStopSysAppCount++;
								if (bStopSucceed) {
									nRealStopSysAppCount++;
								}
							} else {
								nCanStopUsrAppCount++;
								if (bStopSucceed) {
									nRealStopUsrAppCount++;
								}
							}
						}
					}
				}
				dataString.append("&").append("sysinstall=" + nInstSysAppCount);
				dataString.append("&").append("install=" + nInstUsrAppCount);
				dataString.append("&").append("sysrun=" + nRunningSysAppCount);
				dataString.append("&").append("run=" + nRunningUsrAppCount);
				dataString.append("&").append("syscankb=" + nCanKBSysAppCount);
				dataString.append("&").append("cankb=" + nCanKBUsrAppCount);
				dataString.append("&").append(
						"syscanstop=" + nCanStopSysAppCount);
				dataString.append("&").append("canstop=" + nCanStopUsrAppCount);
				dataString.append("&").append(
						"sysstopsuccess=" + nRealStopSysAppCount);
				dataString.append("&").append(
						"stopsuccess=" + nRealStopUsrAppCount);
				// isfirst is 2 when bFirst is true and 1 otherwise. starttime is the scan time in
				// whole seconds, e.g. 1500000 ms is sent as 1500.
				dataString.append("&").append("isfirst=" + (bFirst ? 2 : 1));
				dataString.append("&").append("syswake=" + nWakeSysAppCount);
				dataString.append("&").append("wake=" + nWakeUsrAppCount);
				dataString.append("&").append(
						"starttime=" + (lScanTimeMS / 1000L));
				dataString.append("&").append("frompage=" + fromWhere);
				// When hasAccess is false nothing is sent, though all the counting above has
				// already run.
				if (MoSecurityApplication.getInstance().hasAccess.get()) {
					KInfocClientAssist.getInstance().reportData(
							"cmlite_standby_process", dataString.toString());
				}
			}
		});
	}
	

	/**
	 * reportAccEntrance(入口统计)
	 * 
	 * @param standbyop
	 * @param pageid
	 */
	public static void reportAccEntrance(int standbyop, int pageid) {
		// For example, standbyop 2 with pageid 1 produces "standbyop=2&pageid=1".
		StringBuilder dataString = new StringBuilder();
		dataString.append("standbyop=" + standbyop);
		dataString.append("&").append("pageid=" + pageid);
		if (MoSecurityApplication.getInstance().hasAccess.get()) {
			KInfocClientAssist.getInstance().reportData(
					"cmlite_standby_entrance", dataString.toString());
		}
	}

	/**
	 * reportAccOpenGuide(引导打开辅助功能统计)
	 * 
	 * @param guidedialog
	 * @param success
	 * @param frompage
	 */
	public static void reportAccOpenGuide(int guidedialog, boolean success,
			int frompage) {
		// returnstate maps success to 1 and failure to 2, the values of
		// GUIDE_DIALOG_RESULT_SUCCESS and GUIDE_DIALOG_RESULT_FAILED. For example,
		// (GUIDE_DIALOG_OP_ENABLE, true, 3) gives "guidedialog=2&returnstate=1&frompage=3".
		StringBuilder dataString = new StringBuilder();
		dataString.append("guidedialog=" + guidedialog);
		dataString.append("&").append(
				"returnstate=" + (success ? 1 : 2));
		dataString.append("&").append("frompage=" + frompage);
		if (MoSecurityApplication.getInstance().hasAccess.get()) {
			KInfocClientAssist.getInstance().reportData(
					"cmlite_standy_guide", dataString.toString());
		}
	}

	/**
	 * reportAccProcess(miss包统计接口)
	 * 
	 * @param processModelList
	 * @param lScanTimeMS
	 * @param fromWhere
	 */
	public static final void reportAccProcess(final List<ProcessModel> processModelList,
			final long lScanTimeMS, final int fromWhere) {
		// A null or empty list returns before anything is posted, so neither a report nor a stop
		// log line is produced.
		if (null == processModelList || processModelList.isEmpty()) {
			return;
		}
		final List<ProcessModel> reportList = new ArrayList<ProcessModel>();
		reportList.addAll(processModelList);
		BackgroundThread.post(new Runnable() {
			@Override
			public void run() {
				MoSecurityApplication.getInstance()
						.getApplicationContext();
				// The current music package, the opened-app map and the dynamic-filter flag are
				// read once per batch and shared by every model in the loop.
				String strCurMusicPkgName = Commons
						.getCurrentMusicPkgName();
				Map<String, AppInfo> mapAppInfos = DetectAppOpenClient.getAllOpenedAppInfo();
				boolean bUseDyFilter = BoostCloudConfig.AccessibilityFeatures.isForceStopByDynamicFilter();
				if (reportList != null) {
					for (ProcessModel model : reportList) {
						if (model != null) {
							// Importance states 1 through 4 mark the process as dynamically
							// ignored (isdyignore=1); any other value gives 2.
							int nImportanceState = model.getImportanceState();
							boolean bDyIgnore = false;
							if (1 == nImportanceState
									|| 2 == nImportanceState
									|| 3 == nImportanceState
									|| 4 == nImportanceState) {
								bDyIgnore = true;
							}
							// lasttime stays 0 when the package name is empty or not in the
							// opened-app map. Otherwise it is the last open time divided by 1000,
							// e.g. 5000 becomes 5.
							long lLastUseSysTime = 0;
							if (mapAppInfos != null && !TextUtils.isEmpty(model.getPkgName())) {
								AppInfo appinfo = mapAppInfos.get(model.getPkgName());
								if (appinfo != null) {
									lLastUseSysTime = appinfo.getLastOpenTime() / 1000L;
								}
							}
							int nLoginState = model.getAccoutStatus();
							String strPkgName = model.getPkgName();
							// isplaying is 1 only when the current music package name is non-empty
							// and equal to this model's package name; in every other case it is 2.
							int nIsPlaying = 1;
							if (TextUtils.isEmpty(strCurMusicPkgName)
									|| TextUtils.isEmpty(strPkgName)
									|| !strCurMusicPkgName.equals(strPkgName)) {
								nIsPlaying = 2;
							}
							// A negative version code from Commons.getVersionCode is reported as
							// 0.
							int verCode = Commons.getVersionCode(MoSecurityApplication.getInstance(), model.getPkgName());
							if (verCode < 0) {
								verCode = 0; 
							}
							// frommethod starts at 2, or 1 when the dynamic filter is on. A
							// package status of 3 then overrides it with 3, and a status of 2
							// overrides it with 4, whatever the filter flag says.
							int nFromMth = 2;
							if (bUseDyFilter) {
								nFromMth = 1;
							}
							if (3 == model
									.getPkgStatus()) {
								nFromMth = 3;
							} else if (2 == model
									.getPkgStatus()) {
								nFromMth = 4;
							}
							// systemapp precedence runs from the system-signature flag (3), to the
							// 0x80 app flag (4), to type 4 (1), to the default 2. For example, a
							// type-4 model with the 0x80 flag but no system signature reports 4.
							int nSystemApp = 2;
							if (model.type == 4) {
								nSystemApp = 1;
							}
							if (model.mbSystemSignaturesApp) {
								nSystemApp = 3;
							} else if (128 == (model.getAppFlags() & 0x80)) {
								nSystemApp = 4;
							}
							String strCloudRuleMatch = model.getCloudCheckReasonForReport();
							// standbystate is 1 when PackageUtil.isForceStoped reports the package
							// as stopped, else 2; the same value is passed to writeStopLog.
							int stopSuccess = PackageUtil
									.isForceStoped(MoSecurityApplication
											.getInstance(), model.getPkgName()) ? 1
											: 2;
							// cmdefault is the check reason plus one, so a reason of 0 is sent as
							// 1. androidver carries Build.FINGERPRINT, and a null package name or
							// mapping rule is sent as an empty string.
							String dataString = "standbystate="
									+ stopSuccess
									+ ""
									+ "&pkgname="
									+ (model.getPkgName() == null ? "" : model.getPkgName())
											+ "&frommethod=" + nFromMth
											+ "&importance="
											+ model.getImportanceValue()
											+ "&oom=" + model.getOOMADJ()
                                            + "&isdyignore="
                                            + (bDyIgnore ? 1 : 2)
                                            + "&lasttime=" + lLastUseSysTime
                                            + "&islogin="
											+ ((nLoginState == 1) ? 1 : 2)
											+ "&isplaying=" + nIsPlaying
											+ "&pkgver="
											+ verCode
											+ "&cmdefault="
											+ (model.getCheckReason() + 1) + "&androidver="
											+ Build.FINGERPRINT
									+ "&starttime=" + (lScanTimeMS / 1000L)
									+ "&mappingrule="
									+ (strCloudRuleMatch == null ? "" : strCloudRuleMatch)
									+ "&frompage=" + fromWhere
									+ "&systemapp=" + nSystemApp;
							// One report per process state, each adding only its own procstate pair
							// to the string built so far.
							ArrayList<Integer> listProcStates = model.getProcStates();
							// bReport becomes true only once at least one procstate report has
							// actually been sent. For example, states [100, 200] give two reports
							// ending in procstate=100 and procstate=200. A null or empty list, or
							// hasAccess being false, leads to one fallback attempt with
							// procstate=-1.
							boolean bReport = false;
							if (listProcStates != null) {
								int nProcState = -1;
								for (Integer procstate : listProcStates) {
									nProcState = procstate;
									String stateData = dataString + "&procstate=" + nProcState;
									if (MoSecurityApplication.getInstance().hasAccess.get()) {
										KInfocClientAssist.getInstance()
												.reportData(
														"cmlite_standby_app",
														stateData);
										bReport = true;
									}
								}
							}
							if (!bReport) {
								int nProcState = -1;
								dataString += "&procstate=" + nProcState;

								if (MoSecurityApplication.getInstance().hasAccess.get()) {
									KInfocClientAssist.getInstance()
											.reportData("cmlite_standby_app",
													dataString.toString());
								}
							}
                            // The stop log line is written for every non-null model, whether or
                            // not any report was sent.
                            AccReportUtils.writeStopLog(strPkgName, stopSuccess);
						}
					}
				}
			}
		});
	}

    /**
     * Logs one line such as "pkgname=com.example.app------> stop success" under the
     * acc_stop_result tag. Any isSuccess other than 1 is logged as "stop failed".
     */
    private static void writeStopLog(final String pkgName,
                                     final int isSuccess) {
        StringBuilder stringbuilder = new StringBuilder();
        stringbuilder.append("pkgname="+pkgName).append("------> ").append(isSuccess==1?"stop success":"stop failed");
        OpLog.x("acc_stop_result", stringbuilder.toString());
    }
}
