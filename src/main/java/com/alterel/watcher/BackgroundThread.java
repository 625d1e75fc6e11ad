/*
 * Starts one background-priority HandlerThread on first use and keeps a Handler on its looper.
 * get, getHandler and post all go through ensureThread, which is synchronized, so concurrent first
 * calls still create a single thread.
 */
package com.alterel.watcher;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * One shared worker thread for short background jobs.
 */
public class BackgroundThread extends HandlerThread {
	private static BackgroundThread sInstance;
	private static Handler sHandler;

	protected BackgroundThread() {
		super("BackgroundThread", android.os.Process.THREAD_PRIORITY_BACKGROUND);
	}

	private static synchronized void ensureThread() {
		if (sInstance == null) {
			sInstance = new BackgroundThread();
			sInstance.start();
			sHandler = new Handler(sInstance.getLooper());
		}
	}

	public static BackgroundThread get() {
		ensureThread();
		return sInstance;
	}

	public static Handler getHandler() {
		ensureThread();
		return sHandler;
	}

	public static void post(Runnable runnable) {
		getHandler().post(runnable);
	}
}
