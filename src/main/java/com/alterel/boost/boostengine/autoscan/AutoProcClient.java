/*
 * Collects process models reported as auto-cleaned and passes each one on to registered listeners.
 * A single lazily created instance guards a listener list and a model list with one lock.
 * addModels appends a model and then notifies every listener on the caller's thread. getCleanDatas
 * hands back a copy of the models, and setClearData empties the list.
 */
package com.alterel.boost.boostengine.autoscan;

import com.alterel.func.process.ProcessModel;

import java.util.ArrayList;

/**
 * 智能加速客户端对象
 */
public class AutoProcClient {
	/**
	 * 自动清理被清理掉的进程对象回调
	 */
	public interface IAutoProcListener {
		/**
		 * Called once per model passed to addModels, on the thread that added it, while mLock is
		 * held.
		 */
		public void onProcModelCleaned(ProcessModel model);
	}
	
	private static AutoProcClient mInstance;
	private final Object mLock = new Object();
	private static final ArrayList<IAutoProcListener> mAutoProcListenerCache = new ArrayList<IAutoProcListener>();
	private static final ArrayList<ProcessModel> mAutoProcModelCache = new ArrayList<ProcessModel>();

	private AutoProcClient() {

	}

	public static synchronized AutoProcClient getInstance() {
		if (mInstance == null) {
			synchronized (AutoProcClient.class) {
				if (mInstance == null) {
					mInstance = new AutoProcClient();
				}
			}
		}
		return mInstance;
	}

	/**
	 * Returns false for null or for a listener already registered, so no listener is stored twice.
	 */
	public boolean registerAutoProcListener(IAutoProcListener autoProcListener) {
		synchronized(mLock) {
			if (autoProcListener == null || mAutoProcListenerCache.contains(autoProcListener)) {
				return false;
			}
			mAutoProcListenerCache.add(autoProcListener);
		}
		return true;
	}

	public boolean unRegisterAutoProcListener(
			IAutoProcListener autoProcListener) {
		synchronized(mLock) {
			if (autoProcListener == null) {
				return false;
			}
			return mAutoProcListenerCache.remove(autoProcListener);
		}
	}

	/**
	 * Returns a new list built from the cache, so callers can iterate it while more models are
	 * added.
	 */
	public ArrayList<ProcessModel> getCleanDatas() {
		synchronized(mLock) {
			return new ArrayList<ProcessModel>(mAutoProcModelCache);
		}
	}

	public void setClearData() {
		synchronized(mLock) {
			mAutoProcModelCache.clear();
		}
	}

	public void addModels(ProcessModel model) {
		synchronized(mLock) {
			mAutoProcModelCache.add(model);
			//分发数据
			dispatchProcModelLocked(model);
		}
	}

	/**
	 * 分发清理完的进程对象
	 * @param model
	 */
	private void dispatchProcModelLocked(ProcessModel model) {
		synchronized(mLock) {
			for (IAutoProcListener listener : mAutoProcListenerCache) {
				listener.onProcModelCleaned(model);
			}
		}
	}
}
