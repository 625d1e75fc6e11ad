package com.alterel.cleancloud.core.base;

/**
 * Runs a maintenance job once its owner has been idle for the owner's maximum idle time. When the
 * job reports it is not done, it is tried again after the predicted working time.
 */
public class IdelMaintainTask implements Runnable {

	public interface Processor {
		/** True when the work is done. */
		boolean doWork();

		boolean scheduleTask(Runnable task, long timeToRun);

		long getMaxIdelTime();

		long getLastBusyTime();

		long getPredictionWorkingTime();
	}

	private final Processor mProcessor;

	public IdelMaintainTask(Processor processor) {
		mProcessor = processor;
	}

	public boolean scheduleTask() {
		return mProcessor.scheduleTask(this, mProcessor.getMaxIdelTime());
	}

	@Override
	public void run() {
		long idle = System.currentTimeMillis() - mProcessor.getLastBusyTime();
		long maxIdle = mProcessor.getMaxIdelTime();
		if (idle >= 0 && idle < maxIdle) {
			mProcessor.scheduleTask(this, maxIdle - idle);
		} else if (!mProcessor.doWork()) {
			mProcessor.scheduleTask(this, mProcessor.getPredictionWorkingTime());
		}
	}
}
