/*
 * Starts one HandlerThread on the first getInstance call and keeps it; every posted job runs on
 * that one thread, one at a time, in time order.
 */
package com.alterel.cleancloud;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * One background thread for the clean cloud's small delayed jobs (such as closing idle
 * databases).
 */
public class KSimpleGlobalTask {
	private static KSimpleGlobalTask sInstance;
	private final Handler mHandler;

	private KSimpleGlobalTask() {
		HandlerThread thread = new HandlerThread("KSimpleGlobalTask");
		thread.start();
		mHandler = new Handler(thread.getLooper());
	}

	public static synchronized KSimpleGlobalTask getInstance() {
		if (sInstance == null) {
			sInstance = new KSimpleGlobalTask();
		}
		return sInstance;
	}

	/**
	 * Passes on Handler.postDelayed's result, which is false when the looper is quitting;
	 * removeCallbacks needs the same Runnable instance.
	 */
	public boolean postDelayed(Runnable task, long delayMillis) {
		return mHandler.postDelayed(task, delayMillis);
	}

	public void removeCallbacks(Runnable task) {
		mHandler.removeCallbacks(task);
	}
}
