/*
 * Keeps a bounded list of recent status strings and cycles through them on a background thread,
 * posting each one to a TextView about every 100 ms through a Handler. setText drops consecutive
 * repeats, then appends or overwrites ring-style, and swaps the new entry into the next slot to be
 * shown. mTextInfoList is both the data and the lock; the thread holds it while looping and
 * releases it only inside wait. The thread is created once per instance and started only from NEW,
 * so once it finishes, later setText calls store text but nothing cycles it.
 */
package com.alterel.util;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * 2个功能：一是显示动态变化的信息（和上一次动态变化的信息不同）；二是能够间歇性的显示历史记录中的信息。
 * 
 */
public class ShowRecentTextView
{
	private TextView mTextView = null;
	private CharSequence mLastTextInfo = null;
	/**
	 * Capped at MAX_RECENT_CACHE_INFO_ITEM_NUM entries; once full, mStartIndex marks the next slot
	 * to overwrite.
	 */
	private ArrayList<String> mTextInfoList = null;
	private int mStartIndex = 0;
	/**
	 * Index of the entry most recently chosen for display; getNextShowIndex advances it and wraps
	 * it to 0.
	 */
	private int mLastShowIndexInLoop = 0;
	private ShowRecentTextInfoThread showInfoThread = null;
	private ShowRecentTextInfoThreadHandler showInfoThreadHandler = null;
	
	private static final int MAX_RECENT_CACHE_INFO_ITEM_NUM = 512;
	private static final long SHOW_INFO_TIME_MILLISECONDS = 100;
	
	private static final int HANDLER_UPDATE_SHOW_INFO = 0;
	
	/**
	 * The Handler is built with its no-argument constructor, so it binds to this thread's Looper.
	 * Constructing on the UI thread is what lets TextView updates run there.
	 */
	public ShowRecentTextView(TextView targetTextView) {
		mTextView = targetTextView;
		mTextInfoList = new ArrayList<String>();
		showInfoThreadHandler = new ShowRecentTextInfoThreadHandler(this);
	}
	
	private void initThread() {
		if(showInfoThread == null) {
			showInfoThread = new ShowRecentTextInfoThread();
		}
	}
	
	public void setText(String textInfo) {
		// 新的提示信息和上一次提示信息相同，则忽略掉。
		if(null != mLastTextInfo 
				&& mLastTextInfo.equals(textInfo)) {
			return;
		}
		
		synchronized (mTextInfoList) {
			mLastTextInfo = textInfo;
			int index;
			// Ring overwrite once full: with 512 entries and mStartIndex 0, the text replaces
			// index 0 and mStartIndex becomes 1. After index 511 it wraps back to 0, so the oldest
			// slot is always the one replaced.
			if (mTextInfoList.size() >= MAX_RECENT_CACHE_INFO_ITEM_NUM) {
				if (mStartIndex >= mTextInfoList.size()) {
					mStartIndex = 0;
				}
				index = mStartIndex;
				mTextInfoList.set(mStartIndex++, textInfo);
			} else {
				mTextInfoList.add(textInfo);
				index = mTextInfoList.size() - 1;
			}
			
			change2NextShowIndex(index);
			
			// 不阻断本线程，直接退出。
			initThread();
		}
		
		try{
			// Only a thread still in NEW is started; a thread that is running or has finished is
			// left alone.
			if(Thread.State.NEW == showInfoThread.getState()) {
				showInfoThread.start();
			}
		}catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Swaps the new entry into the slot shown on the next tick. Example: size 3, last shown 0, new
	 * item at index 2: nextShowIndex is 1, so indexes 1 and 2 trade places and the new text
	 * appears next.
	 */
	private void change2NextShowIndex(int index) {
		if(index < 0 || index >= mTextInfoList.size()) {
			return;
		}
		
		int nextShowIndex = mLastShowIndexInLoop + 1;
		if(nextShowIndex >= mTextInfoList.size()) {
			nextShowIndex = 0;
		}
		if(index == nextShowIndex) {
			return;
		}
		String nextShowString = mTextInfoList.get(nextShowIndex);
		
		mTextInfoList.set(nextShowIndex, mTextInfoList.get(index));
		mTextInfoList.set(index,nextShowString);
	}
	
	public void stop() {
		if(showInfoThread != null) {
			showInfoThread.notifyStop();
			synchronized(mTextInfoList) {
				mTextInfoList.notifyAll();
			}
		}
	}
	
	/**
	 * 阻断既有的循环信息显示线程，显示最终信息。
	 */
	public void setFinalText(CharSequence finalTextInfo) {
		initThread();
		boolean needWait = true;
		try{
			// If the thread was never started there is nothing to stop, and the final text is
			// posted at once.
			if(Thread.State.NEW == showInfoThread.getState()) {
				needWait = false;
			}
		}catch(Exception e) {
			e.printStackTrace();
		}
		
		// 停止并阻断本线程，直至线程结束（循环显示线程启动）之后，才可再次调用本方法。
		if(needWait) {
			showInfoThread.notifyStop();
			synchronized(mTextInfoList) {
				mTextInfoList.notifyAll();
			}
			try {
				// Waiting for the loop to exit guarantees that no later cycled text is posted
				// after the final text.
				showInfoThread.join();
			} catch (InterruptedException e) {
			}
		}
		
		showInfo(finalTextInfo);
	}

	/**
	 * 获取下一个应该显示的信息索引。
	 */
	private int getNextShowIndex() {
		// Wraps to 0 when it passes the end; on an empty list it also resets to 0.
		synchronized(mTextInfoList) {
			if (++mLastShowIndexInLoop >= mTextInfoList.size()) {
				mLastShowIndexInLoop = 0;
			}
		}
		
		return mLastShowIndexInLoop;
	}
	
	/**
	 * Posts the text to the Handler rather than setting it directly, because the background thread
	 * calls this too.
	 */
	private void showInfo(CharSequence showInfo) {
		if (showInfo != null) {
			Message msg = Message.obtain();
			msg.what = HANDLER_UPDATE_SHOW_INFO;

			Bundle bundle = new Bundle();
			bundle.putCharSequence("info", showInfo);
			msg.setData(bundle);
			showInfoThreadHandler.sendMessage(msg);
		}
	}
	
	private static class ShowRecentTextInfoThreadHandler extends Handler {
		/**
		 * Weak reference so that queued messages do not keep the view owner alive. A collected
		 * owner simply drops the update.
		 */
		private WeakReference<ShowRecentTextView> mSRTV;
		
		ShowRecentTextInfoThreadHandler(ShowRecentTextView showRecentTextView) {
			mSRTV =  new WeakReference<ShowRecentTextView>(showRecentTextView);
		}
		
		@Override
		public void handleMessage(Message msg) {
			if(msg == null || mSRTV == null) {
				return;
			}
			
			ShowRecentTextView srtv = mSRTV.get();
			switch(msg.what) {
			case HANDLER_UPDATE_SHOW_INFO:
				if(srtv != null) {
					Bundle bundle = msg.getData();
					srtv.mTextView.setText(bundle.getCharSequence("info"));
				}
				break;
			default:
				break;
			}
		}
	}
	
	private class ShowRecentTextInfoThread extends Thread {
		private boolean mStop = false;
		@Override
		public synchronized void run(){
			if(mTextView == null) {
				return;
			}
			
			long waitTimeMills = 0;
			// Holding the list lock for the whole loop keeps setText and stop waiting until wait
			// releases it, so edits land only between ticks.
			synchronized(ShowRecentTextView.this.mTextInfoList) {
				showInfo(getNextShowIndex());
				
				while (!mStop) {
					// 等待或阻断，以确保遍历显示间歇性的执行。
					try {
						waitTimeMills = SystemClock.uptimeMillis();
						ShowRecentTextView.this.mTextInfoList.wait(SHOW_INFO_TIME_MILLISECONDS);
					} catch (InterruptedException e) {
					}
					
					// With fewer than 5 entries, cycling halts after the last index is shown. For
					// 3 entries, indexes 0, 1 and 2 are shown once and then the loop keeps waiting
					// until new text arrives or a stop is requested. With 5 or more entries it
					// wraps around and repeats.
					if (ShowRecentTextView.this.mTextInfoList.size() < 5) {
						// 最近5条显示过了，就不要再循环啦。
						if (ShowRecentTextView.this.mLastShowIndexInLoop == ShowRecentTextView.this.mTextInfoList
								.size() - 1) {
							continue;
						}
					}
					
					// 实际等待的时间（未再使用）。
					waitTimeMills = SystemClock.uptimeMillis() - waitTimeMills;
					
					int nowShowItemIndex = getNextShowIndex();
					
					// Rechecked after the wait so that a stop request arriving during it does not
					// post a stale entry.
					if(!mStop) {
						showInfo(nowShowItemIndex);
					}
				}
				
				// 清空已有队列。
				ShowRecentTextView.this.mTextInfoList.clear();
			}
		}
		
		public void notifyStop() {
			mStop = true;
		}
		
		private void showInfo(int showItemIndex) {
			// Guards against an empty or shorter list, such as the first tick after a clear.
			if (showItemIndex >= 0 && showItemIndex < ShowRecentTextView.this.mTextInfoList.size()) {
				ShowRecentTextView.this.showInfo(mTextInfoList.get(showItemIndex));
			}
		}
	}
}
