/*
 * Runs the boost cleaning step over the results of a BoostScanWrapper scan. Callers select scan
 * types with addNeedCleanType, can pass a BoostEngineSetting and a callback, and then call
 * startCleanAll. Each selected type (lagging, memory, CPU) is cleaned either all at once in list
 * order or, in one-by-one mode, from a queue where each finish starts the next type. Every step
 * reports startSingle when it begins and goes through setFinishCallback when done, which counts
 * finished types and fires finishAll once the count reaches the number selected. Outcomes such as
 * freed memory, temperature drop, the lagging app lists and a boost percentage are written into
 * the shared BoostCleanResult singleton.
 */
package com.alterel.ui.boost;

import android.content.Context;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.alterel.autostarts.core.FreqStartApp;
import com.alterel.boost.boostengine.clean.BoostCleanEngine;
import com.alterel.boost.boostengine.clean.BoostCleanSetting;
import com.alterel.boost.boostengine.process.ProcessResult;
import com.alterel.configmanager.ServiceConfigManager;
import com.alterel.func.process.CpuAbnormalTotalModel;
import com.alterel.func.process.ProcessInfoHelper;
import com.alterel.func.process.ProcessUtils;
import com.alterel.process.abnormaldetection.AbnormalDetectionDataManager;
import com.alterel.process.abnormaldetection.AbnormalDetectionUtils;
import com.alterel.process.abnormaldetection.AbnormalNotificationManager;
import com.alterel.security.utils.Logg;
import com.alterel.synipc.IProcessCpuManager;
import com.alterel.synipc.ServiceManager;
import com.alterel.ui.process.CpuCheckUtils;
import com.alterel.util.MathUtils;
import com.alterel.watcher.BackgroundThread;
import com.ixvatra.security.MoSecurityApplication;

import java.util.ArrayList;
import java.util.List;

public class BoostCleanWrapper {

	/**
	 * Source of the scan results (lagging flags, CPU list and temperature) that each clean step
	 * reads; when null, startCleanAll stops before cleaning.
	 */
	private BoostScanWrapper mScanWrapper;
	private boolean mIsDebug = false;
	// types selected for cleaning
	private List<BoostScanWrapper.SCAN_TYPE> mCleanListType = new ArrayList<BoostScanWrapper.SCAN_TYPE>();
	// all types that can be cleaned
	private List<BoostScanWrapper.SCAN_TYPE> mAllCleanListType = new ArrayList<BoostScanWrapper.SCAN_TYPE>();
	/**
	 * Queue of types still to run in one-by-one mode; startCleanAll fills it from mCleanListType
	 * and startCleanOneByOne drains it from the front.
	 */
	private List<BoostScanWrapper.SCAN_TYPE> mToCleanListType = new ArrayList<BoostScanWrapper.SCAN_TYPE>();
	private BoostCleanCallback mCallback = null;
	/**
	 * Copied from the setting at each startCleanAll; when no setting is given, the previous value
	 * stays.
	 */
	private boolean mIsCleanOneByOne = false;

	/**
	 * Number of types that have reported finishing in the current run; startCleanAll resets it to
	 * zero and setFinishCallback compares it with mNeedFixCount.
	 */
	private volatile int mFinishFixedCount = 0;
	/**
	 * Number of types selected for the current run, kept equal to the size of mCleanListType.
	 */
	private int mNeedFixCount = 0;
	/**
	 * Set by startCleanAll before refreshBoostPercent runs, so the selected types count as already
	 * boosted.
	 */
	private boolean mIsCleaned = false;
	private BoostEngineSetting mSetting = null;
	// Context
	private Context mContext = null;

	/**
	 * Shared by every batch lagging call, so the autostart and CPU batches run under the same
	 * control object.
	 */
	private AbnormalDetectionUtils.HandleHelper.HandleBatchCtrl mLaggingBatchCtrl = new AbnormalDetectionUtils.HandleHelper.HandleBatchCtrl();

	/**
	 * Score unit per type; MEMORY counts double, so the three types total 20.
	 */
	private static final int PER_PERCENT = 5;
	/**
	 * Floor applied to a nonzero boosted percentage.
	 */
	private static final int DEFAULT_MIN_BOOST_PERCENT = 10;

	public BoostCleanWrapper() {
		init();
	}

	public BoostCleanWrapper(BoostScanWrapper wrapper, Context c) {
		super();
		mScanWrapper = wrapper;
		mContext = c;
		init();
	}

	/**
	 * Fills the list of all cleanable types in a fixed order; refreshBoostPercent walks it to
	 * split the total score into boosted and still-boostable parts.
	 */
	private void init() {
		if (mAllCleanListType == null) {
			mAllCleanListType = new ArrayList<BoostScanWrapper.SCAN_TYPE>();
		} else {
			mAllCleanListType.clear();
		}
		mAllCleanListType.add(BoostScanWrapper.SCAN_TYPE.LAGGING);
		mAllCleanListType.add(BoostScanWrapper.SCAN_TYPE.MEMORY);
		mAllCleanListType.add(BoostScanWrapper.SCAN_TYPE.CPU);
	}

	// callback
	public void setBoostCleanCallback(BoostCleanCallback mCallback) {
		this.mCallback = mCallback;
	}

	// setting
	public void setBoostSetting(BoostEngineSetting setting) {
		mSetting = setting;
	}

	public void clearNeedCleanType() {
		if (mCleanListType != null)
			mCleanListType.clear();
	}

	/**
	 * Adds a type unless it is already present, so repeated calls leave one entry per type and
	 * mNeedFixCount equal to the number of distinct types.
	 */
	public void addNeedCleanType(BoostScanWrapper.SCAN_TYPE type) {
		if (mCleanListType == null) {
			mCleanListType = new ArrayList<BoostScanWrapper.SCAN_TYPE>();
		}
		for (BoostScanWrapper.SCAN_TYPE getType : mCleanListType) {
			if (getType == type) {
				// if type already added ,exit
				return;
			}
		}
		if (mIsDebug)
			Log.d("test", "-------\u52a0\u5165\u6e05\u7406\u5217\u8868---" + type);
		mCleanListType.add(type);
		mNeedFixCount = mCleanListType.size();
	}

	/**
	 * Splits the fixed score of all types between what this run boosts and what is left. Example
	 * with MEMORY and CPU selected: boosted = 10 + 5 = 15 and can-boost = 5 for LAGGING. With only
	 * LAGGING selected, the boosted 5 is raised to the floor of 10. A nonzero boosted value then
	 * gets MathUtils.random(0, 5) added. With nothing selected, boosted stays 0 and can-boost is
	 * 20.
	 */
	private void refreshBoostPercent() {
		int BoostedScore = 0;
		int CanBoostScore = 0;

		if (mAllCleanListType != null && mAllCleanListType.size() > 0) {
			for (BoostScanWrapper.SCAN_TYPE getTypeAll : mAllCleanListType) {
				boolean isCleaned = false;
				if (mIsCleaned) {
					for (BoostScanWrapper.SCAN_TYPE getType : mCleanListType) {
						if (getType == getTypeAll) {
							if (getType == BoostScanWrapper.SCAN_TYPE.MEMORY) {
								BoostedScore += PER_PERCENT;
							}
							BoostedScore += PER_PERCENT;
							isCleaned = true;
							break;
						}
					}
				}
				if (!isCleaned) {
					if (getTypeAll == BoostScanWrapper.SCAN_TYPE.MEMORY) {
						CanBoostScore += PER_PERCENT;
					}
					CanBoostScore += PER_PERCENT;
				}
			}
		}

		int BoostedPercent = BoostedScore;
		int CanBoostPercent = CanBoostScore;
		if (BoostedPercent > 0) {
			if (BoostedPercent < DEFAULT_MIN_BOOST_PERCENT) {
				BoostedPercent = DEFAULT_MIN_BOOST_PERCENT;
			}
			int randomAddScore = MathUtils.random(0, 5);
			BoostedPercent += randomAddScore;
		}
		BoostCleanResult.getInstance().mBoostedPercent = BoostedPercent;
		BoostCleanResult.getInstance().mCanBoostPercent = CanBoostPercent;
	}

	/**
	 * Takes the first queued type and runs its clean step. That step's setFinishCallback calls
	 * back here, so the queue drains one type per finish until it is empty.
	 */
	private int startCleanOneByOne() {
		int res = 0;

		// if nothing is left to clean
		res = mFinishFixedCount;
		// An empty queue ends the chain without starting anything.
		if (mToCleanListType.size() <= 0) {
			return res;
		}

		BoostScanWrapper.SCAN_TYPE type = mToCleanListType.remove(0);

		if (type == BoostScanWrapper.SCAN_TYPE.LAGGING) {
			doCleanLagging();
		} else if (type == BoostScanWrapper.SCAN_TYPE.MEMORY) {
			doCleanMemeory();
		} else if (type == BoostScanWrapper.SCAN_TYPE.CPU) {
			doCleanCpuData(mScanWrapper.getCpuResult().mCpuList,
					mScanWrapper.getCpuResult().mCpuTemp);
		}

		// return result
		res = mFinishFixedCount;

		return res;
	}

	// start to clean
	public int startCleanAll() {
		// Resets the run and stores the current memory percentage and the boost percentages into
		// BoostCleanResult, then cleans the selected types. Returns the number of selected types,
		// not how many have finished. Returns 0 when there is no scan wrapper, or when nothing is
		// selected and a callback is set.
		int res = 0;
		if (mIsDebug)
			Log.d("test", "--------startCleanAll-------");
		mIsCleaned = true;
		mFinishFixedCount = 0;

		// The result is cleared before the memory percentage is stored, so each run starts from
		// fresh values.
		BoostCleanResult.getInstance().clearResult();
		BoostCleanResult.getInstance().mCurMemPercent = ProcessInfoHelper.getUsedMemoryPercentage();

		if (mSetting != null) {
			mIsCleanOneByOne = mSetting.mIsCleanOneByOne;
		} else {
			// A default setting keeps mIsCleanAllLagging true for the lagging step.
			mSetting = new BoostEngineSetting();
		}
		refreshBoostPercent();

		// This return comes after the result and percentages were refreshed but before any
		// callback, so the caller gets neither start nor finishAll.
		if (mScanWrapper == null) {
			return res;
		}
		addPreCleanInfo();
		// callback start
		if (mCallback != null) {
			mCallback.start();
		}

		// exit when clean list type is empty
		if (mCallback != null && (mCleanListType == null || mCleanListType.size() <= 0)) {
			mNeedFixCount = 0;
			mCallback.finishAll(mNeedFixCount);
			return mNeedFixCount;
		}
		mNeedFixCount = mCleanListType.size();
		// The queue is rebuilt from the selection on each run, so one-by-one mode starts with
		// every selected type.
		mToCleanListType.clear();
		mToCleanListType.addAll(mCleanListType);

		// One-by-one mode starts only the first type here; the rest start from setFinishCallback.
		if (mIsCleanOneByOne) {
			startCleanOneByOne();
		} else {
			// traversal scan result
			// run all clean task in order
			for (BoostScanWrapper.SCAN_TYPE getType : mCleanListType) {
				if (mIsDebug)
					Log.d("test", "--------\u6e05\u7406\u9879-------" + getType);
				if (getType == BoostScanWrapper.SCAN_TYPE.LAGGING) {
					doCleanLagging();
				} else if (getType == BoostScanWrapper.SCAN_TYPE.MEMORY) {
					doCleanMemeory();
				} else if (getType == BoostScanWrapper.SCAN_TYPE.CPU) {
					doCleanCpuData(mScanWrapper.getCpuResult().mCpuList,
							mScanWrapper.getCpuResult().mCpuTemp);
				}
			}
		}

		// return result
		res = mNeedFixCount;

		return res;
	}

	/**
	 * Records the scanned CPU temperature as the current one; doCleanCpuData overwrites it with
	 * the lowered value when CPU is cleaned.
	 */
	private void addPreCleanInfo() {
		BoostCleanResult.getInstance().mCurrentTemp = mScanWrapper.getCpuResult().mCpuTemp;
	}

	/**
	 * Called once per finished type. In one-by-one mode the next queued type starts before this
	 * one is counted, so the next type's startSingle can arrive before this type's finishSingle.
	 * Counting happens only when a callback is set. finishAll fires when the count equals
	 * mNeedFixCount; for example, with two types selected it fires after the second finish.
	 */
	private void setFinishCallback(BoostScanWrapper.SCAN_TYPE type) {
		// start next task after finish current one
		if (mIsCleanOneByOne) {
			startCleanOneByOne();
		}
		if (mCallback != null) {
			mCallback.finishSingle(type);
			// calculate count of finished tasks
			mFinishFixedCount++;
			// all task is finished
			if (mFinishFixedCount == mNeedFixCount) {
				mCallback.finishAll(mFinishFixedCount);
				printScanResult();
			}
		}
	}

	/**
	 * Dumps the counters and every BoostCleanResult field to the debug log when mIsDebug is set;
	 * called right after finishAll.
	 */
	private void printScanResult() {
		if (mIsDebug) {
			Log.d("test", "--------\u6e05\u7406\u7ed3\u679c-------");

			Log.d("test", "--------------mIsCleaned\uff1a" + mIsCleaned);
			Log.d("test", "--------------mFinishFixedCount\uff1a" + mFinishFixedCount);
			Log.d("test", "--------------mNeedFixCount\uff1a" + mNeedFixCount);
			Log.d("test", "--------------mBoostedPercent\uff1a" + BoostCleanResult.getInstance().mBoostedPercent);
			Log.d("test", "--------------mCanBoostPercent\uff1a" + BoostCleanResult.getInstance().mCanBoostPercent);
			Log.d("test", "--------------mBoostedMemorySize\uff1a" + BoostCleanResult.getInstance().mBoostedMemorySize);
			Log.d("test", "--------------mIsLaggingFixed\uff1a" + BoostCleanResult.getInstance().mIsLaggingFixed);
			Log.d("test", "--------------mLaggingAutoStartList\uff1a" + BoostCleanResult.getInstance().mLaggingAutoStartList);
			Log.d("test", "--------------mLaggingCpuList\uff1a" + BoostCleanResult.getInstance().mLaggingCpuList);
			Log.d("test", "--------------mBoostedTemp\uff1a" + BoostCleanResult.getInstance().mBoostedTemp);
			Log.d("test", "--------------mCurrentTemp\uff1a" + BoostCleanResult.getInstance().mCurrentTemp);
			Log.d("test", "--------------mAutostartBoostingCount\uff1a" + BoostCleanResult.getInstance().mAutostartBoostingCount);
			Log.d("test", "--------------mIsAutostartBoostSuccess\uff1a" + BoostCleanResult.getInstance().mIsAutostartBoostSuccess);
			Log.d("test", "--------------mCurMemPercent\uff1a" + BoostCleanResult.getInstance().mCurMemPercent);
		}
	}

	private void setStartSingleCallback(BoostScanWrapper.SCAN_TYPE type) {
		if (mCallback != null) {
			// callback current start clean task
			mCallback.startSingle(type);
		}
	}

	/**
	 * Private lagging step: reports startSingle, then hands two callbacks to the public
	 * doCleanLagging, and whichever batch calls back finishes the LAGGING step through
	 * setFinishCallback.
	 */
	private void doCleanLagging() {
		// clean lagging
		BoostCleanResult.getInstance().mIsLaggingFixed = true;
		setStartSingleCallback(BoostScanWrapper.SCAN_TYPE.LAGGING);
		doCleanLagging(
				new AbnormalDetectionUtils.BoostMainInterface.BatchCallback() {
					// finish autostart clean task
					public void onHandled() {
						setFinishCallback(BoostScanWrapper.SCAN_TYPE.LAGGING);
					}

				},
				new AbnormalDetectionUtils.BoostMainInterface.BatchCallback() {
					// finish CPU clean task
					public void onHandled() {
						setFinishCallback(BoostScanWrapper.SCAN_TYPE.LAGGING);
					}

				});
	}

	/**
	 * Cleans lagging problems: frequent autostart and abnormal CPU apps.
	 * @param autoStartCallback
	 * @param cpuCallback
	 */
	public void doCleanLagging(AbnormalDetectionUtils.BoostMainInterface.BatchCallback autoStartCallback,
			AbnormalDetectionUtils.BoostMainInterface.BatchCallback cpuCallback) {
		// Records the apps behind the lagging into BoostCleanResult, then starts batch handling
		// through the shared mLaggingBatchCtrl, with autostart taking precedence over CPU. When
		// neither an autostart nor a CPU problem is flagged, no batch starts and neither callback
		// runs.
		BoostCleanResult.getInstance().mIsLaggingFixed = true;
		AbnormalNotificationManager.NotifyUtils.cancelAbnormalNotification();
		if (mIsDebug) {
			Log.d("test", "--doCleanLagging--lagging:"
					+ mScanWrapper.getLaggingResult().isProblem() + "----AutoStart:"
					+ mScanWrapper.getLaggingResult().isAutoStartProblem()
					+ "---CPU:" + mScanWrapper.getLaggingResult().isCPUProblem());
		}
		// autostart
		if (mScanWrapper != null) {
			if (mScanWrapper.getLaggingResult().isAutoStartProblem()) {
				List<FreqStartApp> freqStartPkgList = new ArrayList<FreqStartApp>();
				// The frequent-start apps are copied into a new list, so the stored result is a
				// list even when the manager returns null or an empty list.
				List<FreqStartApp> list = AbnormalDetectionDataManager.getInstance().getFreqstartList(false);

				if (list != null && list.size() > 0) {
					freqStartPkgList.addAll(list);
				}
				BoostCleanResult.getInstance().mLaggingAutoStartList = freqStartPkgList;
				if (mIsDebug)
					Log.d("test", "-------add -----mLaggingAutoStartList-----" + freqStartPkgList);
			}
		}

		if (mScanWrapper != null) {
			if (mScanWrapper.getLaggingResult().isCPUProblem()) {
				List<String> cpuPkgList = new ArrayList<String>();
				List<CpuAbnormalTotalModel> list = AbnormalDetectionUtils.BoostMainInterface.getAbnormalCPUList();
				if (list != null && list.size() > 0) {
					for (CpuAbnormalTotalModel cpuModel : list) {
						// Models with no app or an empty package name are skipped, so only usable
						// package names are stored.
						if (cpuModel != null && cpuModel.getAbnoramlApp() != null
								&& !TextUtils.isEmpty(cpuModel.getAbnoramlApp().pkgName)) {
							cpuPkgList.add(cpuModel.getAbnoramlApp().pkgName);
						}
					}
				}
				BoostCleanResult.getInstance().mLaggingCpuList = cpuPkgList;
				if (mIsDebug)
					Log.d("test", "-------add -----mLaggingCpuList-----" + cpuPkgList);
			}
		}
		// autostart first, then CPU if all lagging should be cleaned
		if (mScanWrapper.getLaggingResult().isAutoStartProblem()) {
			if (mIsDebug)
				Log.d("test", "---------\u6e05\u7406\u9891\u7e41\u81ea\u542f------");
			// Only autoStartCallback is handed to a batch here; the CPU batch below gets an empty
			// callback, so the LAGGING step finishes once, when the autostart batch calls back.
			AbnormalDetectionUtils.BoostMainInterface.batchHandleAbnormalFreqstart(autoStartCallback,
					mLaggingBatchCtrl);
			if (mScanWrapper.getLaggingResult().isCPUProblem()) {
				// CPU is cleaned after autostart only when the setting asks for all lagging, which
				// the default setting does.
				if (mSetting != null && mSetting.mIsCleanAllLagging) {
					if (mIsDebug)
						Log.d("test", "---------\u6e05\u7406\u9891\u7e41\u81ea\u542f\u540e\u8fd8\u9700\u8981\u6e05\u7406CPU------");
					AbnormalDetectionUtils.BoostMainInterface.batchHandleAbnormalCPU(new AbnormalDetectionUtils.BoostMainInterface.BatchCallback() {
						@Override
						public void onHandled() {
						}
					}, mLaggingBatchCtrl);
				}
			}
		} else if (mScanWrapper.getLaggingResult().isCPUProblem()) {
			// cpuCallback is used only when autostart is not a problem.
			if (mIsDebug)
				Log.d("test", "---------\u6e05\u7406CPU------");
			AbnormalDetectionUtils.BoostMainInterface.batchHandleAbnormalCPU(cpuCallback, mLaggingBatchCtrl);
		}
	}

	/**
	 * memory
	 */
	public void doCleanMemeory() {
		// The memory engine reports back through its callback, and the MEMORY step finishes only
		// in onCleanFinish, whatever result that carries.
		if (mIsDebug)
			Log.d("test", "--------doCleanMemeory-------");
		// callback current step
		setStartSingleCallback(BoostScanWrapper.SCAN_TYPE.MEMORY);
		// memory setting
		BoostCleanSetting cs = new BoostCleanSetting();
		// memory clean type
		cs.taskType = 1;
		BoostCleanEngine cleanEngine = new BoostCleanEngine(mContext, cs);
		cleanEngine.clean(new BoostCleanEngine.ICleanEngineCallback() {

			@Override
			public void onCleanStart(int taskType) {

			}

			@Override
			public void onCleanProgress(int taskType, Object result) {

			}

			@Override
			public void onCleanFinish(int taskType, Object obj) {
				// release memory size
				if (obj != null && obj instanceof ProcessResult) {
					ProcessResult result = (ProcessResult) obj;
					Logg.e("boost onCleanFinish " + result.mTotalCleanMem);
					BoostCleanResult.getInstance().mBoostedMemorySize = result.mTotalCleanMem;
					BoostCleanResult.getInstance().mCurMemPercent = ProcessInfoHelper.getUsedMemoryPercentage();
				}
				// finish memory step
				setFinishCallback(BoostScanWrapper.SCAN_TYPE.MEMORY);

			}

		});
	}

	/**
	 * release CPU
	 * @param mCpuDataList
	 * @param cpuTemp
	 */
	public void doCleanCpuData( final List<CpuCheckUtils.CpuData> mCpuDataList, final int cpuTemp) {
		// Reports the CPU step, stamps the last full CPU clean time, records a lowered temperature
		// and kills the listed apps on the background thread. The step is finished right away
		// through setFinishCallback, without waiting for the background kills.
		if (mIsDebug)
			Log.d("test", "--------doCleanCpuData-------");
		// callback current cpu step
		setStartSingleCallback(BoostScanWrapper.SCAN_TYPE.CPU);
		// reset time of cpu clean
		ServiceConfigManager
				.getInstanse(MoSecurityApplication.getInstance())
				.setCpuNormalLastAllCleanedTime(System.currentTimeMillis());
		// The reported drop is MathUtils.random(2, 4) subtracted from the scanned temperature; for
		// example, 45 with a drop of 3 gives 42.
		int boostedTemp = MathUtils.random(2, 4);
		int currentTemp = cpuTemp - boostedTemp;
		BoostCleanResult.getInstance().mBoostedTemp = boostedTemp;
		BoostCleanResult.getInstance().mCurrentTemp = currentTemp;
		if (cpuTemp > 0) {
			// only store the temperature when one was read
			ServiceConfigManager
					.getInstanse(MoSecurityApplication.getInstance()).setCpuNormalLastCleanTemp(currentTemp);
		}
		if (mCpuDataList != null && mCpuDataList.size() > 0) {
			// Kills run on BackgroundThread's handler, so the list is read when the task runs, not
			// when it is posted.
			BackgroundThread.getHandler().post(new Runnable() {
				@Override
				public void run() {
					if (mCpuDataList != null) {
						IProcessCpuManager mProcessCpuManager = (IProcessCpuManager) ServiceManager
								.getInstance().getService(ServiceManager.PROCESS_CPU_MANAGER);
						// Each non-empty package is killed and then removed from the abnormal CPU
						// list through the CPU manager service; a RemoteException is printed and
						// the loop moves on to the next app.
						for (CpuCheckUtils.CpuData item : mCpuDataList) {
							String pkgname = item.pkgName;
							if (!TextUtils.isEmpty(pkgname)) {
								ProcessUtils.killBackground(pkgname);
								if (null != mProcessCpuManager){
									try {
										mProcessCpuManager.removeAbnormalCpuApp(item.pkgName);
									} catch (RemoteException e) {
										e.printStackTrace();
									}
								}
							}
						}
					}
				}
			});
		}
		// finish CPU release
		setFinishCallback(BoostScanWrapper.SCAN_TYPE.CPU);
	}

	/**
	 * callback interface
	 */
	public interface BoostCleanCallback {

		/**
		 * Called once per run before any step; when nothing is selected, finishAll follows
		 * directly.
		 */
		public void start();

		/**
		 * Called by each step as its type begins.
		 */
		public void startSingle(BoostScanWrapper.SCAN_TYPE type);

		public void finishSingle(BoostScanWrapper.SCAN_TYPE type);

		public void cleaningSingle(BoostScanWrapper.SCAN_TYPE type);

		/**
		 * Receives the number of finished types, which equals the number selected, or 0 when
		 * nothing was selected.
		 */
		public void finishAll(int count);
	}

	public void destory() {
	}
}
