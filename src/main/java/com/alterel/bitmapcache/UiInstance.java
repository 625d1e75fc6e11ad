/*
 * A lazily created singleton holds one main-looper Handler. sendMessageToHandler posts a Runnable,
 * so the listener gets each message on the main thread in the order it was posted.
 */
package com.alterel.bitmapcache;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Hands messages from worker threads to a listener on the main thread.
 */
public class UiInstance {
	public interface OnHandlerListener {
		void handleMessage(Message msg);
	}

	private static UiInstance sInstance;

	private final Handler mHandler = new Handler(Looper.getMainLooper());

	public static synchronized UiInstance getInstance() {
		if (sInstance == null) {
			sInstance = new UiInstance();
		}
		return sInstance;
	}

	public void sendMessageToHandler(final Message msg, final OnHandlerListener listener) {
		// A null message or a null listener posts nothing.
		if (msg == null || listener == null) {
			return;
		}
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.handleMessage(msg);
			}
		});
	}
}
