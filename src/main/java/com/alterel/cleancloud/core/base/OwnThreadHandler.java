package com.alterel.cleancloud.core.base;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * A named worker thread with its Handler, started on demand.
 */
public class OwnThreadHandler {
	private final String mName;
	private HandlerThread mThread;
	private Handler mHandler;

	public OwnThreadHandler(String name) {
		mName = name;
	}

	/** Starts the thread once; later calls do nothing. */
	public synchronized void start() {
		if (mThread == null) {
			mThread = new HandlerThread(mName);
			mThread.start();
			mHandler = new Handler(mThread.getLooper());
		}
	}

	/** Null until start. */
	public synchronized Handler getHandler() {
		return mHandler;
	}
}
