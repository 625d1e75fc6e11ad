/*
 * Runs queued TaskItem objects in FIFO order on one background thread, handing each to the
 * subclass's runTask. addItem queues an item, starts a worker through fire if none is alive, and
 * wakes a waiting one. The worker drains the queue, then blocks on mObj until more items arrive or
 * doneWhenEmpty lets it exit. mObj guards the state and flags; mItems guards the queue.
 */
package com.alterel.util;

import java.util.ArrayList;
import java.util.List;

public abstract class AsynTaskBase {
	public static final String TAG = "AsynTaskBase";
	static final boolean DEBUG = false;

	private final static int STATE_DONE = 4;
	private final static int STATE_NO_INITED = 0;
	private final static int STATE_READY = 1;
	private final static int STATE_RUNNING = 2;
	private final static int STATE_WAIT = 3;

	AsynTaskBaseImpl mRunner = null;

	private List<TaskItem> mItems = new ArrayList<TaskItem>();
	private Object mObj = new Object();

	private Integer mnState = STATE_NO_INITED;
	private boolean mUserStopped = false;
	private boolean mExitWhenEmpty = false;

	public AsynTaskBase() { }

	public void addItem(TaskItem item)
	{
		if(null == item)
			return;

		synchronized (mItems) {
			mItems.add(item);
		}
		// create thread
		fire();
		_notify();
	}

	/**
	 * Lets the worker exit at its next empty-queue check instead of waiting; the flag is cleared
	 * when that worker ends.
	 */
	public void doneWhenEmpty(){
		mExitWhenEmpty = true;
		_notify();
	}

	public static class TaskItem
	{
		public String value;
	}

	public abstract  void runTask(TaskItem item);

	class AsynTaskBaseImpl extends Thread
	{

		public AsynTaskBaseImpl()
		{
			super();
			this.setName("AsynTaskBaseImpl");
		}

		public void run()
		{
			while(true){
				if(isUserStopped())
					break;
				setRunningState(STATE_RUNNING);

				TaskItem item = popupData();
				if(null != item)
				{
					//do real task here
					runTask(item);
				} else
				{
					if(!_wait()){
						setRunningState(STATE_DONE);
						break;
					}
				}
			}
			// Reset before checking the queue. An item added while the worker was ending found a
			// non-NO_INITED state, so fire started nothing; such an item is picked up here by a
			// new worker.
			setRunningState(STATE_NO_INITED);
			boolean pending;
			synchronized (mItems) {
				pending = !mItems.isEmpty();
			}
			if (pending)
				fire();
		}
	}

	private void fire()
	{
		synchronized (mObj) {
			if(STATE_NO_INITED == getRunningState())
			{
				setRunningState(STATE_READY);
				mRunner = new AsynTaskBaseImpl();
				mRunner.start();
			}
		}
	}

	private int getRunningState()
	{
		synchronized (mObj) {
			return mnState;
		}
	}

	private boolean isUserStopped(){
		synchronized (mObj) {
			return mUserStopped;
		}
	}

	private boolean isExitWhenEmpty(){
		synchronized (mObj) {
			return mExitWhenEmpty;
		}
	}

	/**
	 * DONE marks the worker stopped; NO_INITED clears both flags so the next worker starts fresh.
	 */
	private void setRunningState(int newstate)
	{
		synchronized (mObj) {
			mnState = newstate;
			if (mnState == STATE_DONE)
				mUserStopped = true;
			else if(mnState == STATE_NO_INITED) {
				mUserStopped = false;
				mExitWhenEmpty = false;
			}
		}
	}

	/**
	 * True keeps the worker looping and false ends it; an interrupt also ends it. The queue is
	 * rechecked while holding mObj, and addItem's notify needs mObj too, so an item added just
	 * before the wait cannot be missed.
	 */
	private boolean _wait()
	{
		if (isUserStopped() || isExitWhenEmpty())
			return false;
		
		int state = getRunningState();
		if(STATE_RUNNING != state && STATE_READY != state)
			return false;

		boolean waited = false;

		try {
			synchronized (mObj) {
				synchronized (mItems) {
					if (!mItems.isEmpty())
						return true;
				}
				setRunningState(STATE_WAIT);
				mObj.wait();
				waited = true;
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		return waited;
	}

	private TaskItem popupData()
	{
		TaskItem item = null;
		synchronized (mItems) {
			if(mItems.size() > 0)
			{
				item = mItems.get(0);
				mItems.remove(0);
			}
		}
		return item;
	}

	private void _notify()
	{
		synchronized (mObj) {
			int s = getRunningState();
			if(STATE_WAIT == s || STATE_DONE == s)
			{
				mObj.notify();
			}
		}
	}
}
