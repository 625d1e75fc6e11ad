/*
 * Batches frequent change events into calls to onNeedNotify, which subclasses override. Each
 * non-forced add restarts a 100 ms timer on the main looper, so a notify follows once adds pause
 * for 100 ms. During a continuous burst a notify also runs immediately every mDivide adds, 200 by
 * default.
 */
package com.alterel.ui.app;

import android.content.Context;
import android.os.Handler;

public class ListNotifyHelper {
	private int mCount     = 0;
	private int mDivide    = NOTIFY_DIVIDE;
	
	private static final int NOTIFY_DIVIDE = 200;
	private static final int SEND_MSG_DELAY = 100;
	private static final int MSG_SEND = 30;
	  
	
	private Handler mHandler;
	
	public ListNotifyHelper(Context context) {
		mHandler = new Handler(context.getMainLooper()) {
			@Override
			public void handleMessage(android.os.Message msg) {
				switch (msg.what) {
				case MSG_SEND:
					onNeedNotify();
					break;
				}
			}
		};
	}
	
	public ListNotifyHelper(Context ctx,int divide) {
		this(ctx);
		mDivide = divide;
	}
	
	public synchronized void add(boolean  enforce) {
		if (enforce) {
			onNeedNotify();
		} else {
			mCount ++;
			mHandler.removeMessages(MSG_SEND);
			mHandler.sendEmptyMessageDelayed(MSG_SEND,SEND_MSG_DELAY);
			// For example, with mDivide 200, the 200th rapid add notifies at once and resets the
			// count. The timer it just restarted still fires 100 ms later.
			if (mCount >= mDivide) {
				onNeedNotify();
				mCount = 0;
			}
		}
	}
	
	protected void onNeedNotify() {
		
	}
}
