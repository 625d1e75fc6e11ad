/*
 * Runs a force-stop ("standby") flow on top of an accessibility client. initAppStandby creates a
 * main-thread Handler and the AccClientUI client, then asks the client to guide the user. When the
 * client reports it is ready to force-stop, the code picks its targets in this order: appointed
 * packages, then cached result-page models, then a fresh scan. Two flags, scan finished and scan
 * animation ended, gate startBoost. startBoost goes on only when both are true, copying the shared
 * lists under their own locks before force-stopping. The clean count is saved to
 * ServiceConfigManager after a delay, and the result is reported.
 */
package com.alterel.acc.ui;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;

import com.alterel.acc.utils.AccReportUtils;
import com.alterel.boost.boostengine.process.ProcessResult;
import com.alterel.boost.boostengine.process.ProcessScanSetting;
import com.alterel.boost.boostengine.scan.BoostScanEngine;
import com.alterel.boost.boostengine.scan.BoostScanSetting;
import com.alterel.boost.powerengine.process.clond.ProcCloudDefine;
import com.alterel.configmanager.ServiceConfigManager;
import com.alterel.func.process.ProcessModel;
import com.alterel.func.process.ProcessUtils;
import com.ixvatra.security.MoSecurityApplication;

import java.util.ArrayList;
import java.util.List;

public class AppStandbyUtils {
	
	/**
	 * Implemented by the host UI. onFinished gets (true, false) after a clean finishes, and
	 * (false, true) when startBoost finds nothing to stop.
	 */
	public interface IAccBoostCallBack {
		public void onStart();
		public void onAuthorizeStart();
		public void onAuthorizeCancel();
		public void onFinished(boolean bClean, boolean bFromAnim);
		public void onShowWindow();
		public void onStartScanning();
	};
	
	private Activity mAct = null;
	private Handler mHandler = null;
	private AccClientUI mAccClient = null;
	private boolean mIsStartBoost = false;
	private IAccBoostCallBack mCallBack = null;
	private int mCleanCount = 0;
	private int mFromWhere = 0;
	/**
	 * Set by initAppointPkgs to the number of appointed models; zero makes onAccReady fall back to
	 * the cache or a scan.
	 */
	private int mnAppointForcestopCount = 0;
	
	/**
	 * 下面是一些状态记录，保证整个流程的进度
	 */
	private boolean mIsReadyStop = false;
	private boolean mbScanFinish = false;
	/**
	 * startBoost's posted check proceeds only when both this and mbScanFinish are true; each path
	 * sets both before or around calling startBoost.
	 */
	private boolean mbScanAnimEnd = false;
	
	/**
	 * Filtered force-stop targets; mScanAllData holds the unfiltered list used for reports. Both
	 * are locked on themselves whenever read or replaced.
	 */
	private final List<ProcessModel> mSourceData = new ArrayList<ProcessModel>();
	private final List<ProcessModel> mScanAllData = new ArrayList<ProcessModel>();
	private long mlStartScanTimeMS = 0;
	private boolean mIsFirst = false;
	
	public AppStandbyUtils() {
		// True when the stored last count equals -1; the counts this class stores come from
		// mCleanCount, which starts at 0 and only increases.
		mIsFirst = (ServiceConfigManager.getInstanse(MoSecurityApplication.getInstance().getApplicationContext()).getLastAppStandByAppCount() == -1);
	}
	
	/**
	 * Creates the client once; its callbacks run the rest of the flow.
	 */
	private void initAccClient() {
		if (mAccClient == null) {
			mAccClient = new AccClientUI(mAct,
					new AccClientUI.IAccServiceUI() {
						@Override
						public void onAccReady(boolean bForceStop) {
							// Only a force-stop readiness starts work; mIsReadyStop then makes
							// later initAppStandby calls do nothing.
							if (bForceStop) {
								mIsReadyStop = true;
								// A false result means no appointed packages, so try the cached
								// models next.
								if (!startAppointForceStop()) {
									final long lScanTimeMS = AppStandbyTimeHelper.getInstance().getStartScanSysTime();
									//有结果页缓存就用缓存的.
									final List<ProcessModel> dataFromCache = AppStandbyTimeHelper.getInstance().getProcModelsForResultPage();
									final List<ProcessModel> listModels = ProcessUtils.getForceStopModels(dataFromCache, true);
									// The cache is cleared right after reading, so a later
									// readiness event cannot reuse it.
									AppStandbyTimeHelper.getInstance().clearProcModels();
									if (listModels != null && listModels.size() > 0) {
										if (ProcCloudDefine.DEBUG) {
											Log.d("ProcessModel_AppStandBy", "use cache");
										}
										// The cache path calls startForceBoost directly, so the
										// scan flags are neither checked nor set.
										if (mHandler != null) {
											mHandler.post(new Runnable() {
												@Override
												public void run() {
													startForceBoost(listModels, dataFromCache, lScanTimeMS);
												}});
										}
										
									} else {
										if (ProcCloudDefine.DEBUG) {
											Log.d("ProcessModel_AppStandBy", "scan .....");
										}
										// With a host callback, both flags are reset and the scan
										// is left to the host. Without one, the animation flag is
										// preset true so only scan completion gates startBoost.
										if (mCallBack != null) {
											setScanAnimEnd(false);
											setScanFinish(false);
											mAccClient.setNeedSlideAnim(true);
											mCallBack.onStartScanning();
										} else {
											setScanAnimEnd(true);
											setScanFinish(false);
											startScanApp();
										}
									}
								} else {
									if (ProcCloudDefine.DEBUG) {
										Log.d("ProcessModel_AppStandBy", "appoint pkgs .....");
									}
								}
							}
						}

						@Override
						public void onAuthorizeShow() {
							// Report codes used here: 1 for shown, 2 for start, 3 for cancel.
							// Success reuses 2 with authorized forced to true.
							AccReportUtils.reportAccOpenGuide(1, isAuthorized(), mFromWhere);
						}
						
						@Override
						public void onAuthorizeStart() {
							AppStandbyTimeHelper.getInstance().setAuthorizeFrom(mFromWhere);
							AccReportUtils.reportAccOpenGuide(2, isAuthorized(), mFromWhere);
							if (mCallBack != null) {
								mCallBack.onAuthorizeStart();
							}
						}
						
						@Override
						public void onAuthorizedCancel() {
							AccReportUtils.reportAccOpenGuide(3, isAuthorized(), mFromWhere);
							if (mCallBack != null) {
								mCallBack.onAuthorizeCancel();
							}
						}
						
						@Override
						public void onAuthorizedSuccess() {
							AccReportUtils.reportAccOpenGuide(2, true, mFromWhere);
						}
					});
		}
	}
	
	public void setBoostCallBack(IAccBoostCallBack callback) {
		mCallBack = callback;
	}
	
	public void initAppStandby(Activity act, String returnActName, int fromWhere, String[] listAppointForcestopPkgs) {
		// Does nothing once a boost has started or force-stop readiness was seen.
		if (!mIsStartBoost && !mIsReadyStop) {
			mAct = act;
			// The handler and mFromWhere are set only when no handler exists, which is after
			// construction or after uninitAppStandby. fromWhere 6 or 7 also stores the appointed
			// package list.
			if (mHandler == null) {
				mHandler = new Handler(act.getMainLooper());
				mFromWhere = fromWhere;
				
				if (mFromWhere == 7 || mFromWhere == 6) {
					AppStandbyTimeHelper.getInstance().setAppointForcestopPkgs(listAppointForcestopPkgs);
				}
			}
			
			initAccClient();
			if (!mIsStartBoost) {
				mAccClient.setCfg(true);
				mAccClient.guideAccService(true);
				if (ProcCloudDefine.DEBUG) {
					Log.d("ProcessModel_onAccReady", "guideAccService");
				}
			}
		}
	}
	
	/**
	 * Loads the appointed models into both lists. The helper's appointed packages are cleared in
	 * every case, so they are used at most once.
	 */
	private void initAppointPkgs() {
		List<ProcessModel> appointForcestopPkgs = AppStandbyTimeHelper.getInstance().getAppointForcestopProcessModels();
		
		if (appointForcestopPkgs != null && appointForcestopPkgs.size() > 0) {
			synchronized (mSourceData) {
				mSourceData.clear();
				mSourceData.addAll(appointForcestopPkgs);
			}
			 
			synchronized (mScanAllData) {
				mScanAllData.clear();
				mScanAllData.addAll(appointForcestopPkgs);
			}
			
			mnAppointForcestopCount = appointForcestopPkgs.size();
		} else {
			mnAppointForcestopCount = 0;
		}
		
		AppStandbyTimeHelper.getInstance().clearAppointPkgs();
	}
	
	public boolean isAuthorized() {
		if (mAccClient != null) {
			return mAccClient.isAuthorized();
		}
		
		return false;
	}
	
	/**
	 * With the handler set to null, every later post in this class is skipped.
	 */
	public void uninitAppStandby() {
		if (mAccClient != null) {
			mAccClient.quitAccService();
		}
		mIsStartBoost = false;
		mHandler = null;
	}
	
	/**
	 * Returns true when appointed packages exist. Handler runs posts in order, so the runnable
	 * setting both flags runs before startBoost's own posted check.
	 */
	private boolean startAppointForceStop() {
		initAppointPkgs();
		boolean bRet = false;
		if (mnAppointForcestopCount <= 0) {
			bRet = false;
		} else {
			bRet = true;
			mlStartScanTimeMS = System.currentTimeMillis();
			if (mHandler != null) {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						setScanFinish(true);
						setScanAnimEnd(true);
					}});
			}
			
			startBoost();
		}
		return bRet;
	}
	
	/**
	 * Scans with task type 1; onScanFinish uses only results for task id 1 that are a
	 * ProcessResult.
	 */
	public void startScanApp() {
		BoostScanSetting setting = new BoostScanSetting();
		final long lStartScanTimeMS = System.currentTimeMillis();
		setting.taskType = 1;
		setting.from = 3;
		
		ProcessScanSetting procSetting = new ProcessScanSetting();
		procSetting.isUseDataManager = false;//不是从data manager来的
		procSetting.mbIgnoreLastCleanTime = true;
		setting.mSettings.put(1, procSetting);
		
		BoostScanEngine scanEngine = new BoostScanEngine(mAct, setting);
		scanEngine.scan(new BoostScanEngine.IScanEngineCallback() {
			
			@Override
			public void onScanStart(int nTaskId) {}
			
			@Override
			public void onScanProgress(int nTaskId, Object data) {}
			
			@Override
			public void onScanPreFinish(int taskId, Object result) {}
			
			@Override
			public void onScanFinish(int taskId, Object result) {
				if (taskId == 1) {
					if (result != null && result instanceof ProcessResult) {
						ProcessResult procResult = (ProcessResult)result;
						List<ProcessModel> data = procResult.getData();
						// mSourceData gets only the force-stop candidates, while mScanAllData
						// keeps the full scan result.
						final List<ProcessModel> models = ProcessUtils.getForceStopModels(data, true);
						
						synchronized (mSourceData) {
							mSourceData.clear();
							if (models != null) {
								mSourceData.addAll(models);
							}
						}
						synchronized (mScanAllData) {
							mScanAllData.clear();
							if (data != null) {
								mScanAllData.addAll(data);
							}
						}
						
						// The stored time is when this scan began, not when it finished.
						mlStartScanTimeMS = lStartScanTimeMS;
						
						if (mHandler != null) {
							// Posted before startBoost posts its check, so the scan-finished flag
							// is already true when the check runs.
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									setScanFinish(true);
								}});
						}
						
						startBoost();
					}
				}
			}
		});
	}
	
	public void setScanAnimEnd(boolean bVal) {
		mbScanAnimEnd = bVal;
	}
	
	public void setScanFinish(boolean bVal) {
		mbScanFinish = bVal;
	}
	
	/**
	 * If either flag is false, the posted check just returns, and a later startBoost call is
	 * needed. An empty target list reports zero cleaned, but only when a callback is set.
	 */
	public void startBoost() {
		if (mHandler != null) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					if (mbScanAnimEnd && mbScanFinish) {
						final List<ProcessModel> srcData = new ArrayList<ProcessModel>();
						final List<ProcessModel> allData = new ArrayList<ProcessModel>();
						synchronized (mSourceData) {
							srcData.addAll(mSourceData);
						}
						synchronized (mScanAllData) {
							allData.addAll(mScanAllData);
						}
						
						if (srcData.size() <= 0) {
							if (ProcCloudDefine.DEBUG) {
								Log.d("ProcessModel_sBoost_0", "mCallBack:" + (mCallBack == null ? "null" : "not null"));
							}
							
							if (mCallBack != null) {
								mCallBack.onFinished(false, true);
								AccReportUtils.reportAccStopResult(0, false, mIsFirst, mlStartScanTimeMS, srcData, allData, mFromWhere);
							}
						} else {
							startForceBoost(srcData, allData, mlStartScanTimeMS);
						}
					} else {
						if (ProcCloudDefine.DEBUG) {
							Log.d("ProcessModel_startBoost", "ret, mbScanAnimEnd:" + mbScanAnimEnd + ", mbScanFinish:" + mbScanFinish);
						}
					}
				}});
		}
	}
	
	/**
	 * setCfg(false) is called before startDealAsync. onCleanStart sets mIsStartBoost, which makes
	 * later initAppStandby calls do nothing.
	 */
	private void startForceBoost(final List<ProcessModel> data, final List<ProcessModel> origList, final long lScanTimeMS) {
		if (ProcCloudDefine.DEBUG) {
			Log.d("ProcessModel_startForceBoost", "mCallBack:" + (mCallBack == null ? "null" : "not null"));
		}
		
		mAccClient.setCfg(false);
		mAccClient.startDealAsync(data, new AccClientUI.IAccStopCallBack() {
			
			@Override
			public void onCleanStart(int total) {
				mIsStartBoost = true;
				if (mCallBack != null) {
					mCallBack.onStart();
				}
			}
			
			@Override
			public void onShowWindow() {
				if (mCallBack != null) {
					mCallBack.onShowWindow();
				}
			}
			
			@Override
			public void onCleanProgress(int idx, Object data) {
				// Counts progress events; the total is read one second after the finish event.
				mCleanCount++;
			}
			
			@Override
			public void onCleanFinish(int total, Object result) {
				// Read at finish time; the result report passes its inverse.
				final boolean isCreate = ServiceConfigManager.getInstanse(MoSecurityApplication.getInstance()).isCreateAppStandByShortcut();
				if (mHandler != null) {
					// After 1000 ms, the force-stop time is saved only if at least one app was
					// counted. The count itself is always stored, even 0.
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							int nCount = mCleanCount;
							if (nCount > 0) {
								ServiceConfigManager.getInstanse(MoSecurityApplication.getInstance().getApplicationContext()).setLastPowerSaveForcestopTime(
									(System.currentTimeMillis()));
							}
							
							ServiceConfigManager.getInstanse(MoSecurityApplication.getInstance()).setLastAppStandByAppCount(nCount);
							if (mCallBack != null) {
								mCallBack.onFinished(true, false);
							}
							AccReportUtils.reportAccStopResult(nCount, isCreate ? false : true, mIsFirst, lScanTimeMS, data, origList, mFromWhere);
						}}, 1000);
				}
				// Sent right away, before the delayed result report.
				AccReportUtils.reportAccProcess(data, lScanTimeMS, mFromWhere);
			}
			});
		
	}

}
