/*
 * Runs one process clean-up and reports its outcome through an IProcessCleanerToolNotify listener,
 * which must be set before start(). start() rejects the call when no listener is set or when the
 * last saved clean time is within 10 seconds, then records available memory and starts a process
 * scan. When the scan finishes, the checked processes are counted and collected and cleanAll()
 * starts the clean engine. The clean callback works out the released memory, saves the clean
 * status and hands the shared mReturnModel to the listener. Counters, lists and the baseline
 * memory are instance fields shared across these asynchronous callbacks, so they are reset at the
 * start of each run.
 */
package com.alterel.func.process;

import android.content.Context;

import com.alterel.boost.boostengine.clean.BoostCleanEngine;
import com.alterel.boost.boostengine.clean.BoostCleanSetting;
import com.alterel.boost.boostengine.process.ProcessResult;
import com.alterel.boost.boostengine.process.ProcessScanSetting;
import com.alterel.boost.boostengine.scan.BoostScanEngine;
import com.alterel.boost.boostengine.scan.BoostScanSetting;
import com.alterel.cleanhelper.Inotify.IProcessCleanerToolNotify;
import com.alterel.configmanager.ServiceConfigManager;
import com.ixvatra.security.MoSecurityApplication;

import java.util.ArrayList;
import java.util.List;

public class ProcessCleanerTool {
	/**
	 * One result object is reused across runs and is the same instance passed to finishClean for
	 * both the TIMELIMIT and SUCCESS outcomes.
	 */
	private ProcessCleanModel mReturnModel = new ProcessCleanModel();
	private long mPreClearMemory = 0l;
	private long mFinishClearMemory = 0l;
	private IProcessCleanerToolNotify mNotify = null;
	
	private int mClearCount = 0;
	private long mEnginClearMemory = 0l;
	
	/**
	 * Passed to ProcessScanDefine.isLastAppIgnore to decide the scan's checkLastApp flag; the
	 * default is 2 unless setScanType is called.
	 */
	private int mScanType = 2;
	
	private List<ProcessModel> mClearList = null;
	
	public void setNotify(IProcessCleanerToolNotify notify){
		mNotify = notify;
	}
	
	public void setScanType(int scanType){
		mScanType = scanType;
	}
	
	private void doMemoryExceptionRelated(ArrayList<String> lsDisappeared) {
		if (lsDisappeared == null || lsDisappeared.size() == 0)
			return;
	}
	
	
	/**
	 * Returns -1 with result code FAIL and no callback when there is no listener, and -2 after
	 * calling finishClean with TIMELIMIT. Otherwise it returns 0 as soon as the scan is started,
	 * so the real result arrives later through the listener.
	 */
	public int start(){
		if(mNotify == null){
			mReturnModel.setResultCode(ProcessCleanModel.CLEAN_RESULT.FAIL);
			return -1;
		}
		Context ctx= MoSecurityApplication.getInstance().getApplicationContext();
		
		long clearTime = getClearTime();
		// Math.abs makes a clock that was set back also count as too recent; e.g. last clean at
		// 1,000,000 ms and now 1,005,000 ms gives 5,000 < 10,000, so the call is rejected.
		if (Math.abs(System.currentTimeMillis() 
				- clearTime) < 10000L) {
			mReturnModel.setResultCode(ProcessCleanModel.CLEAN_RESULT.TIMELIMIT);
			mNotify.finishClean(mReturnModel);
			return -2;
		}
		
		// Declared final so the scan callback and the worker thread below can both use the same
		// list.
		final ArrayList<String> lsDisappeared = new ArrayList<String>();
		mClearCount = 0;
		if(mClearList == null){
			mClearList = new ArrayList<ProcessModel>();
		}else{
			mClearList.clear();
		}
		// Baseline for the fallback released-memory calculation in onCleanFinish.
		mPreClearMemory = ProcessInfoHelper.getAvailableMemoryByte();
		
		ProcessScanSetting procSetting = new ProcessScanSetting();
		procSetting.isUseDataManager = true;
		procSetting.getMemory = true;
		procSetting.mnCloudQueryType = 2;
		procSetting.checkLastApp = ProcessScanDefine.isLastAppIgnore(mScanType);
		
		BoostScanSetting setting = new BoostScanSetting();
		setting.taskType = 1;
		// Both engines and the scan callbacks use task type 1, so results for other task types are
		// ignored.
		setting.mSettings.put(setting.taskType, procSetting);
		
		
		BoostScanEngine scanEngine = new BoostScanEngine(ctx, setting);
        scanEngine.scan(new BoostScanEngine.IScanEngineCallback() {

			@Override
			public void onScanStart(int progressType) {
				
			}

			@Override
			public void onScanProgress(int progressType, Object progress) {
				
			}

			@Override
			public void onScanPreFinish(int taskType, Object results) {
				if(taskType == 1 && results instanceof ProcessResult){
					ProcessResult presult = (ProcessResult)results;
					List<ProcessModel> runningList = presult.getData();
					
					if(mNotify != null){
						mNotify.onScanPreFinish(runningList);
					}
				}
				
			}

			@Override
			public void onScanFinish(int taskType, Object result) {
				if(taskType == 1 && result instanceof ProcessResult){
					List<ProcessModel> runningList = ((ProcessResult)result).getData();
					if(runningList != null && runningList.size() > 0){
						for(ProcessModel pModel : runningList){
							// Only processes the scan marked as checked are counted and queued;
							// unchecked ones are left alone.
							if(pModel.isChecked()){
								mClearCount++;
								lsDisappeared.add(pModel.getPkgName());
								mClearList.add(pModel);
							}
						}
					}
					
					// cleanAll() still runs after this; if onCleanFinish then receives a
					// ProcessResult, this code is replaced by SUCCESS.
					if(mClearCount == 0){
						mReturnModel.setResultCode(ProcessCleanModel.CLEAN_RESULT.ZERO_PROCESS);
					}
					
					// Runs on its own thread, in parallel with cleanAll(), so the scan callback is
					// not held up by it.
					new Thread() {
						@Override
						public void run() {
							doMemoryExceptionRelated(lsDisappeared);
						}
					}.start();
					
					cleanAll();
				}
				
			}
		});
		
		return 0;
	  
	}
	
	private void cleanAll(){
		Context ctx= MoSecurityApplication.getInstance().getApplicationContext();
		BoostCleanSetting setting = new BoostCleanSetting();
		setting.taskType = 1;
		
		BoostCleanEngine cleanEngine = new BoostCleanEngine(ctx, setting);
		
		cleanEngine.clean(new BoostCleanEngine.ICleanEngineCallback() {

			@Override
			public void onCleanStart(int progressType) {
			}

			@Override
			public void onCleanProgress(int progressType, Object progress) {
			}

			@Override
			public void onCleanFinish(int taskType, Object obj) {
				// Only a ProcessResult leads to saving the status and calling finishClean; any
				// other object gives the listener no final callback.
				if(obj != null && obj instanceof ProcessResult){
					ProcessResult result = (ProcessResult)obj;
					mEnginClearMemory = result.mTotalCleanMem;
					
					mFinishClearMemory = ProcessInfoHelper.getAvailableMemoryByte();
					// Bytes to MB, e.g. 52,428,800 bytes gives 50.0 MB. A negative engine figure
					// falls back to the before/after difference, and anything at or below 0.5 MB
					// is reported as 0.5 MB.
					float releaseMemoryMB = mEnginClearMemory/1024.0f/1024.0f;
					if(releaseMemoryMB < 0){
						// 引擎统计的内存为负时，改用清理前后可用内存之差
						releaseMemoryMB = (mFinishClearMemory - mPreClearMemory)/1024.0f/1024.0f;
					}
					if(releaseMemoryMB <= 0.5){
						releaseMemoryMB = 0.5f;
					}
					// The time saved here is what getClearTime reads back for the 10-second limit
					// in start().
					saveStatus(mClearCount, releaseMemoryMB);
					
					mReturnModel.setResultCode(ProcessCleanModel.CLEAN_RESULT.SUCCESS);
					mReturnModel.setKillProcessesCount(mClearCount);
					mReturnModel.setReleaseMemory(releaseMemoryMB);
					if(mNotify != null){
						mNotify.finishClean(mReturnModel);
					}
				}
			}
		});
	}
	  private void saveStatus(int iKilled, float avail) {
		  Context context = MoSecurityApplication.getInstance()
				  .getApplicationContext();
		  ServiceConfigManager mConfig = ServiceConfigManager
				  .getInstanse(context);
		  long time = System.currentTimeMillis();
		  // Two decimals plus unit, e.g. 12.5f becomes "12.50MB".
		  String free_memory_str = String.format("%1$.2f", avail) + "MB";
		  mConfig.saveCleanStatus(time, free_memory_str, iKilled);
		  
	  }
	  
	  private long getClearTime() {
		  Context context = MoSecurityApplication.getInstance()
				  .getApplicationContext();
		  ServiceConfigManager mConfig = ServiceConfigManager
				  .getInstanse(context);
		  return mConfig.getLastCleanTime();
	  }
}
