package com.ixvatra.security;

import android.os.Debug;
import android.os.Handler;
import android.os.Looper;

/**
 * Main-thread watchdog. A daemon thread posts a tick to the main looper every ANR_TIMEOUT ms;
 * when the tick has not run by the next check, the listener gets the main thread's stack.
 * One hang is reported once; a debugger attached suppresses reports.
 */
public class ANRChecker {
	public interface ANRListener {
		void onAppAnr(String infomation);
	}

	private static final long ANR_TIMEOUT = 5000;

	private static ANRChecker sIns;

	private Thread mThread;
	private volatile long mTick = 0;

	public static synchronized ANRChecker getIns() {
		if (sIns == null) {
			sIns = new ANRChecker();
		}
		return sIns;
	}

	/** Starts the watchdog once; later calls are ignored. */
	public synchronized void start(final ANRListener listener) {
		if (mThread != null || listener == null) {
			return;
		}
		final Handler handler = new Handler(Looper.getMainLooper());
		mThread = new Thread("ANRChecker") {
			@Override
			public void run() {
				long reportedTick = -1;
				while (true) {
					final long tick = mTick + 1;
					handler.post(new Runnable() {
						@Override
						public void run() {
							mTick = tick;
						}
					});
					try {
						Thread.sleep(ANR_TIMEOUT);
					} catch (InterruptedException e) {
						return;
					}
					if (mTick < tick && reportedTick < mTick && !Debug.isDebuggerConnected()) {
						reportedTick = mTick;
						listener.onAppAnr(getMainThreadInfo());
					}
				}
			}
		};
		mThread.setDaemon(true);
		mThread.start();
	}

	private static String getMainThreadInfo() {
		Thread main = Looper.getMainLooper().getThread();
		StringBuilder sb = new StringBuilder();
		sb.append("ANR: main thread not responding for ").append(ANR_TIMEOUT).append(" ms\n");
		sb.append(main.toString()).append(" state=").append(main.getState()).append('\n');
		for (StackTraceElement e : main.getStackTrace()) {
			sb.append("\tat ").append(e.toString()).append('\n');
		}
		return sb.toString();
	}
}
