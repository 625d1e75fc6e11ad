package com.ixvatra.security.util;

import java.util.LinkedList;

/**
 * Hands products to a callback on one worker thread, in the order they were added. The thread
 * starts with the first product and ends after it has waited mWaitTime ms with nothing to do; the
 * next product starts a new one.
 */
public class AsyncConsumer<T> {

	public interface ConsumerCallback<T> {
		void consumeProduct(T product);
	}

	public static class Builder<T> {
		private int mWaitTime = 10000;
		private ConsumerCallback<T> mCallback;

		public Builder<T> mWaitTime(int waitTime) {
			mWaitTime = waitTime;
			return this;
		}

		public Builder<T> mCallback(ConsumerCallback<T> callback) {
			mCallback = callback;
			return this;
		}

		public AsyncConsumer<T> build() {
			return new AsyncConsumer<T>(mWaitTime, mCallback);
		}
	}

	private final int mWaitTime;
	private final ConsumerCallback<T> mCallback;
	private final LinkedList<T> mProducts = new LinkedList<T>();
	private Thread mThread;

	private AsyncConsumer(int waitTime, ConsumerCallback<T> callback) {
		mWaitTime = waitTime;
		mCallback = callback;
	}

	public void addProduct(T product) {
		synchronized (mProducts) {
			mProducts.add(product);
			if (mThread == null) {
				mThread = new Thread(new Runnable() {
					@Override
					public void run() {
						consume();
					}
				}, "AsyncConsumer");
				mThread.start();
			} else {
				mProducts.notifyAll();
			}
		}
	}

	private void consume() {
		while (true) {
			T product;
			synchronized (mProducts) {
				if (mProducts.isEmpty()) {
					try {
						mProducts.wait(mWaitTime);
					} catch (InterruptedException e) {
					}
				}
				if (mProducts.isEmpty()) {
					mThread = null;
					return;
				}
				product = mProducts.removeFirst();
			}
			if (mCallback != null) {
				try {
					mCallback.consumeProduct(product);
				} catch (RuntimeException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
