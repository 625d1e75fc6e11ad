/*
 * Runs a worker thread that polls the foreground task every 700 ms while the user works in another
 * app's screens. While the top package is the system Settings app, it checks whether the target
 * package has reached the expected disabled or force-stopped state. Once it has, the thread
 * launches mCls with NEW_TASK and CLEAR_TOP and stops. Staying in the package installer keeps
 * polling only when mIsUpdated is true. Any other foreground package, or missing task info, ends
 * the loop. Every exit path then calls onUserLeave.
 */
package com.alterel.ui.app;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.alterel.common.Commons;
import com.ixvatra.security.MoSecurityApplication;

import java.util.List;

public class UserStopActionDetectThread extends Thread {
	String mPackageName                  = null;
	boolean mNeedCheckDisableButton		 = true;
	boolean mNeedCheckPackageForceStopState = false;
	boolean mIsDisableButtonExpectiveStateStopped = true;
	boolean mIsForceStopButtonExpectiveStateStopped = true;
	Context mContext;
	Class<?> mCls;
	boolean mIsUpdated;
	private UserStopActionDetectThreadCallback mCallback = null;
	
	/**
	 * Checks only the disable state. The force-stop check is turned off and its expected state is
	 * fixed to stopped.
	 */
	UserStopActionDetectThread (Context context, String strPackageName, boolean isUpdated,
			boolean isToStopStatus, Class<?> cls,
			UserStopActionDetectThreadCallback callback) {
		mPackageName = strPackageName;
		mIsDisableButtonExpectiveStateStopped = isToStopStatus;
		mIsForceStopButtonExpectiveStateStopped = true;
		mContext = context;
		mCls = cls;
		mIsUpdated = isUpdated;
		mNeedCheckDisableButton = true;
		mNeedCheckPackageForceStopState = false;
		mCallback = callback;
	}
	
	UserStopActionDetectThread (Context context, String strPackageName, boolean isUpdated,
			boolean isDisableButtonExpectiveStateStopped,
			boolean isForceStopButtonExpectiveStateStopped, boolean needCheckForceStop,
			boolean needCheckDisableButton,
			Class<?> cls, UserStopActionDetectThreadCallback callback) {
		mPackageName                  = strPackageName;
		mContext 					  = context;
		mIsUpdated 					  = isUpdated;
		mIsDisableButtonExpectiveStateStopped = isDisableButtonExpectiveStateStopped;
		mIsForceStopButtonExpectiveStateStopped = isForceStopButtonExpectiveStateStopped;
		mNeedCheckPackageForceStopState = needCheckForceStop;
		mNeedCheckDisableButton = needCheckDisableButton;
		mCls = cls;
		mCallback = callback;
	}
	
	/**
	 * When a stopped state is expected, any status other than 1 counts as a match; otherwise the
	 * status must equal 1.
	 */
	private boolean checkPackageStatus() {/* 禁用 */
		boolean bPkgStatusMatch = true;
			int status = 0;
			status = Commons.getPackageEnableStat(mContext, mPackageName);
			if (mIsDisableButtonExpectiveStateStopped) {
				bPkgStatusMatch = status != 1;
			} else {
				bPkgStatusMatch = status == 1;
			}
		return bPkgStatusMatch;
	}
	
	@Override
	public void run() {
		ActivityManager am = 
				(ActivityManager) MoSecurityApplication.getInstance().getSystemService(Context.ACTIVITY_SERVICE);

		while (true) {
			/* 循环检测 */
			try {
				// An interrupt is only logged and polling continues, so interrupting the thread
				// does not end it.
				sleep(700);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			// Only the topmost task is examined.
			List<ActivityManager.RunningTaskInfo> info = am.getRunningTasks(1);
			if (info != null && info.size() > 0) {
				ActivityManager.RunningTaskInfo curTask = info.get(0);
				if (curTask == null) {
					break;
				}
				ComponentName topActivity = curTask.topActivity;
				if (topActivity == null) {
					break;
				}
				String strPackageName = topActivity.getPackageName();
				if ("com.android.settings".equals(strPackageName)) {
					// When the state does not match yet, the loop keeps polling while the user
					// stays in Settings.
					if (isNeedStartActivity()) {
						Intent it = new Intent();
						int commFlag =
				                Intent.FLAG_ACTIVITY_NEW_TASK
				              | Intent.FLAG_ACTIVITY_CLEAR_TOP;
						it.setFlags(commFlag);
						it.setClass(mContext, mCls);
						mContext.startActivity(it);
						// Leaves the loop after launching, so the callback below still runs.
						break;
					}
				} else if ("com.android.packageinstaller".equals(strPackageName)) {
					if (!mIsUpdated) {
						break;
					}
				} else {
					break;
				}
			} else {
				break;
			}
		}

		// Runs on this worker thread, not the main thread.
		if (mCallback != null) {
			mCallback.onUserLeave();
		}
		Log.e("bbc", "exit");
	}
	
	/**
	 * Returns true only when every enabled check matches, and a disabled check counts as matching.
	 * When the force-stop check is on but a stopped state is not expected, the result is always
	 * false. For example, with the disable check off and a stopped state expected, it turns true
	 * once getPackageStopped returns FLAG_STOPPED.
	 */
	private boolean isNeedStartActivity() {
		boolean nedFinish = true;
		boolean stateMatch = true, pkgAliveMatch = true;
		stateMatch = true;
		if (mNeedCheckDisableButton) {
			stateMatch = checkPackageStatus();
		}
		
		if (mNeedCheckPackageForceStopState) {
			
			if (mIsForceStopButtonExpectiveStateStopped) {
				/* 期望结果：强制停止 */
				pkgAliveMatch = Commons.getPackageStopped(MoSecurityApplication.getInstance(), mPackageName) == Commons.FLAG_STOPPED;
			} else {
				pkgAliveMatch = false;
			}
		}
		// Equivalent to stateMatch && pkgAliveMatch.
		nedFinish = !((!stateMatch) || (!pkgAliveMatch));
		return nedFinish;
	}

	public interface UserStopActionDetectThreadCallback {
		void onUserLeave();
	}
}
