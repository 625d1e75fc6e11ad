/*
 * Runs a list of package names through an accessibility service that works each app's system
 * details page, and reports progress to one remote IAccCallback. opt checks the request and claims
 * the run, then opt_Next takes the head of the list, opens that package's page and waits for the
 * service's completion callback. Completion arms mIsNeedCheckSpeedNext. Whichever comes first, a
 * window-state event or a 300 ms delayed post, then goes through on_Processing back into opt_Next.
 * When the list is empty or a cancel is pending, on_end and on_end_done send the final report and
 * clear the run flags and list.
 */
package com.alterel.acc.service;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.RemoteException;
import android.text.TextUtils;

import com.alterel.common.Commons;
import com.alterel.util.OpLog;
import com.alterel.watcher.BackgroundThread;
import com.ixvatra.security.Env;
import com.ixvatra.security.MoSecurityApplication;

import java.util.List;

public class AccServiceImpl extends IAccService.Stub implements AccessibilityKillService.AccessibilityEventCallBack {
	public static final String TAG = "AccServiceImpl";
	private static AccServiceImpl mInstance = null;
	private Context mAppContext = null;
	/**
	 * True from a started opt until on_end_done; opt rejects a second run with -3 while it is set.
	 */
	private boolean mIsRunning = false;
	private int mOptCode;
	/**
	 * Package being handled now; the completion callback and on_cancel both read it, and it is not
	 * cleared when a run ends.
	 */
	private TaskItem mTaskItem = null;
	private List<String> mTaskList = null;
	private IAccCallback mCallback = null;
	/**
	 * Set by cancel; findNextTask then returns null and the completion callback does not advance,
	 * so on_cancel alone reports the current item.
	 */
	private boolean mIsNeedCancel = false;
	/**
	 * Cleared on first use, so the window event and the delayed post move the queue forward only
	 * once per package.
	 */
	private boolean mIsNeedCheckSpeedNext = false;
	/**
	 * Bound to the Looper of the thread that creates the singleton.
	 */
	private Handler mWorkHandler = new Handler();
	private final static boolean DEG = false;

	public static AccServiceImpl getInstance() {
		if (mInstance == null) {
			synchronized (AccServiceImpl.class) {
				if (mInstance == null) {
					mInstance = new AccServiceImpl();
				}
			}
		}
		return mInstance;
	}

	private Context getAppContext() {
		if (mAppContext == null) {
			mAppContext = MoSecurityApplication.getInstance();
		}
		return mAppContext;
	}

	/**
	 * result is 0 on success, -1 on failure and -2 when cancelled.
	 */
	private class TaskItem {
		public String pkg;
		public int optCode;
		public int result;
	}

	private AccessibilityKillService mAutoKillService = null;
	/**
	 * Refreshes the cached service; the wrappers below and setReturnActivity only use that cache,
	 * so opt and cancel call this first.
	 */
	@Override
	public boolean isAccAuthorized() {
		mAutoKillService = AccessibilityKillService.getAutoKillService();
		return mAutoKillService != null;
	}

	/**
	 * These wrappers return true even when no service is cached; they return false only if the
	 * service call throws.
	 */
	public boolean firstCheckStatus() {
		try {
			if (mAutoKillService != null) {
				mAutoKillService.firstCheckStatus();
			}
			return true;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return false;
	}

	public boolean setAccListen(boolean start) {
		try {
			if (mAutoKillService != null) {
				if (start) {
					mAutoKillService.startListen();
				} else {
					mAutoKillService.stopListen();
				}
			}
			return true;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return false;
	}


	public boolean setAccessibilityEventCallBack(
			AccessibilityKillService.AccessibilityEventCallBack callback) {
		try {
			if (mAutoKillService != null) {
				mAutoKillService.setAccessibilityEventCallBack(callback);
			}
			return true;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return false;
	}

	public boolean setOptCodeParameters(int optCode, String pkg,
			AccessibilityKillService.AccessibilityOptCallBack callback) {
		try {
			if (mAutoKillService != null) {
				mAutoKillService.setOptCodeParameters(optCode, pkg, callback);
			}
			return true;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return false;
	}

	public void onAuthorizeSuccess()
	{
		IAccCallback callback = getAccCallback();
		if(callback != null)
		{
			try {
				callback.onAuthorize(true);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void setAccCallback(IAccCallback callback) throws RemoteException {
		mCallback = callback;
	}

	private synchronized IAccCallback getAccCallback() {
		return mCallback;
	}

	/**
	 * Returns -4 for a null list, -1 without the service, -3 if a run is active, and otherwise 0
	 * after starting the first package.
	 */
	@Override
	public int opt(int optCode, List<String> lstPkg) {
		if (lstPkg == null) {
			return -4;
		}

		if (!isAccAuthorized()) {
			return -1;
		}


		if(!setAccListen(true))
		{
			return -1;
		}

		// Check and set share the lock, so two callers cannot both start a run.
		synchronized (this) {
			if (mIsRunning) {
				return -3;
			}
			mIsNeedCancel = false;
			mIsRunning = true;
		}
		mTaskList = lstPkg;
		mOptCode = optCode;
		
		setAccessibilityEventCallBack(this);
		IAccCallback callback = getAccCallback();
		if (callback != null) {
			try {
				callback.onBeginOptimize(lstPkg, optCode);
			} catch (RemoteException e) {
				opt_CallBackException();
			}
		}
		opt_Next();
		return 0;
	}

	/**
	 * Only flags the run and posts on_cancel; it returns 0 whether or not a run was active.
	 */
	@Override
	public int cancel() {
		if (!isAccAuthorized()) {
			return -1;
		}

		if (mIsRunning) {
			mIsNeedCancel = true;
			mWorkHandler.post(new Runnable() {
				@Override
				public void run() {
					on_cancel();
				}
			});
		}
		return 0;
	}

	private void on_cancel() {
		if (mTaskItem != null) {
			mTaskItem.result = -2;
			on_Processing(mTaskItem);
		}
	}

	/**
	 * Despite the loop, only index 0 is taken: [a, b] yields a and leaves [b] in the list passed
	 * to opt.
	 */
	private TaskItem findNextTask() {
		if (mTaskList == null) {
			return null;
		}
		if (mTaskList.size() == 0) {
			return null;
		}
		if (mIsNeedCancel) {
			return null;
		}

		String pkg;
		int i = 0;
		for (i = 0; i < mTaskList.size(); i++) {
			pkg = mTaskList.get(i);
			TaskItem it = new TaskItem();
			it.pkg = pkg;
			it.optCode = mOptCode;
			it.result = 0;
			mTaskList.remove(i);
			return it;
		}
		return null;
	}

	@Override
	public void onWindowStateChanged() {
		if (mIsRunning) {
			onCheckSpeedNext();
		}
	}

	public void onCheckSpeedNext() {
		if (mIsNeedCheckSpeedNext) {
			mIsNeedCheckSpeedNext = false;
			on_Processing(mTaskItem);
		}
	}

	public void opt_Next() {
		TaskItem it = findNextTask();
		if (it == null) {
			on_end(it);
		} else {
			IAccCallback callback = getAccCallback();
			if (callback != null) {
				try {
					callback.onCurrProcess(it.pkg);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}

			boolean needCallback = false;
			mTaskItem = it;
			mTaskItem.result = 0;
			if (mIsNeedCancel) {
				needCallback = true;
				mTaskItem.result = -2;
			} else if (!TextUtils.isEmpty(mTaskItem.pkg)) {
				// Listening starts before the page opens, so the service sees its windows.
				setAccListen(true);
				setOptCodeParameters(mTaskItem.optCode, mTaskItem.pkg,
						new AccessibilityKillService.AccessibilityOptCallBack() {
							@Override
							public void complete(final int result,final int opStep) {
								setAccListen(false);
								writeStopLog(mTaskItem.pkg, result, opStep);

								if (!mIsNeedCancel) {
									if (result != 0) {
										mTaskItem.result = -1;
									}
									mIsNeedCheckSpeedNext = true;
									mWorkHandler.postDelayed(new Runnable() {
										public void run() {
											onCheckSpeedNext();
										}
									}, 300);
								}
							}
						});
				// If the page cannot open, the item fails with -1 at once, with no callback to
				// wait for.
				if (startPkgName(getAppContext(), mTaskItem.pkg)) {
					firstCheckStatus();
				} else {
					setAccListen(false);
					needCallback = true;
					mTaskItem.result = -1;
				}
			} else {
				needCallback = true;
			}

			if (needCallback) {
				// Goes back into opt_Next through on_Processing, so items that fail one after
				// another are handled in one nested call chain.
				on_Processing(mTaskItem);
			}
		}
	}

	/**
	 * Runs on BackgroundThread's handler. opStep 1 to 6 map to button texts and any other value
	 * gives an empty step.
	 */
	private void writeStopLog(final String pkgName,final int result,final int opStep) {
		BackgroundThread.getHandler().post(new Runnable() {
			@Override
			public void run() {
				String opstepStr = "";
				switch (opStep) {
				case 1:
					opstepStr += "stop button clicked";
					break;
				case 2:
					opstepStr += "stop button not found";
					break;
				case 3:
					opstepStr += "stop button can not click";
					break;
				case 4:
					opstepStr += "ok button clicked";
					break;
				case 5:
					opstepStr += "ok button not found";
					break;
				case 6:
					opstepStr += "ok button can not click";
					break;
				}
				String resultStr = result == 0 ? "stop success" : "stop failed";
				StringBuilder sb = new StringBuilder();
				sb.append("pkgname=").append(pkgName)
						.append("----( result=").append(resultStr);
				sb.append(",  opstep=").append(opstepStr).append(" )");
				OpLog.x("acc_stop", sb.toString());
			}
		});
	}

	/**
	 * With [a, b], a is reported with end false and b then becomes the final report through
	 * on_end.
	 */
	public void on_Processing(TaskItem it) {
		boolean end = false;
		mIsNeedCheckSpeedNext = false;
		if (mTaskList == null || mTaskList.isEmpty()) {
			end = true;
		}
		if (end) {
			on_end(it);
		} else {
			callback_onOptimizeProcessEnd(it.pkg, it.optCode, it.result, false);
		}

		if (!end) {
			opt_Next();
		}
		
	}

	/**
	 * The client gets onOptimizeEnd before the final onOptimizeProcess sent by on_end_done.
	 */
	public void on_end(TaskItem it) {
		setAccListen(false);
		final IAccCallback callback = getAccCallback();
		if (callback != null) {
			try {
			callback.onOptimizeEnd();
			} catch (Exception e) {
				e.printStackTrace();			
				LifeRingReceiver.finishAccOptWithExceptions();
			}
		}

		on_end_done(it);
	}

	/**
	 * With no item, as after a cancel or an empty list, it reports the run's opt code, result 0
	 * and a null package.
	 */
	private void on_end_done(TaskItem it) {
		int optCode = mOptCode;
		int result = 0;
		String pkg = null;
		if (it != null) {
			optCode = it.optCode;
			result = it.result;
			pkg = it.pkg;
		}
		callback_onOptimizeProcessEnd(pkg, optCode, result, true);

		mIsNeedCheckSpeedNext = false;
		mTaskList = null;
		mIsRunning = false;
		mIsNeedCancel = false;
		mAppContext = null;
		if (mAutoKillService != null) {
			mAutoKillService.reset();
		}
	}

	public void opt_CallBackException() {

	}

	private void callback_onOptimizeProcessEnd(String pkg, int optCode,
			int result, boolean end) {
		IAccCallback callback = getAccCallback();
		if (callback != null) {
			try {
				callback.onOptimizeProcess(pkg, optCode, result, end);
			} catch (RemoteException e) {
				opt_CallBackException();
			}
		}
	}

	/**
	 * Returns false if Env reports the package missing; the flags open the details page in a new
	 * task with no animation, recents entry or history.
	 */
	public static boolean startPkgName(Context context, String pkgName) {
		boolean bSuccess = false;
		do {
			if (!Env.isHasPackage(pkgName)) {
				break;
			}
			Intent intent = Env.getPackageDetailsIntent(pkgName);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			bSuccess = Commons.startActivity(context, intent);
		} while (false);
		return bSuccess;
	}

	@Override
	public void setReturnActivity(String actCls) throws RemoteException {
		if (!TextUtils.isEmpty(actCls)) {
			if (mAutoKillService != null) {
				mAutoKillService.setReturnClass(actCls);
			}
		}
	}

}
