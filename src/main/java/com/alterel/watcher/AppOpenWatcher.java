/*
 * A screen-state receiver turns polling on and off. While polling is on, a runnable on
 * BackgroundThread calls checkTop and then reposts itself. checkTop asks queryTop for the package
 * on top and acts only when it differs from the one held in mTop: it stores a new
 * RunningTaskModel, credits the previous package's stay to AppOpenWatcherMemoryData, counts an
 * open, then tells each callback and finally the top-task listener. mStarted, mPolling, mTop and
 * the listener are guarded by the instance monitor, but callbacks and the listener are called
 * outside it. Nothing polls until startAppOpenWatcher has run.
 */
package com.alterel.watcher;

import android.app.ActivityManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.PowerManager;
import android.os.RemoteException;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Watches which package is on top while the screen is on, polling every 2 seconds on the
 * background thread: from the usage events (Android 5.1 on, with the usage access the user
 * grants) or from the running tasks before Android 5. Each change is recorded in
 * AppOpenWatcherMemoryData and passed to the registered callbacks and the top-task listener.
 */
public class AppOpenWatcher {
    public interface OnTopTaskListener {
        void onTop(String packageName);

        void onStart();

        void onStop();
    }

    /**
     * Poll period in ms, also used as the look-back of the first usage-event query after polling
     * starts.
     */
    private static final long POLL_INTERVAL = 2000;
    private static AppOpenWatcher sInstance = null;

    private final Context mContext;
    /**
     * Copy-on-write, so checkTop iterates a snapshot on the background thread while callbacks are
     * added or removed on other threads.
     */
    private final List<IAppLaunchNotify> mCallbacks = new CopyOnWriteArrayList<IAppLaunchNotify>();
    private OnTopTaskListener mTopTaskListener = null;
    /**
     * mStarted means the screen receiver is registered; mPolling means the poll runnable is
     * scheduled, which startPolling allows only while mStarted is set.
     */
    private boolean mStarted = false;
    private boolean mPolling = false;
    /**
     * Package seen on top in the current screen-on period; null before the first detection and
     * after stopPolling.
     */
    private RunningTaskModel mTop = null;
    /**
     * Start of the next usage-event query window, so each query covers only the events since the
     * previous one.
     */
    private long mLastQueryTime = 0;

    private final Runnable mPoll = new Runnable() {
        public void run() {
            checkTop();
            // Reposting is decided under the monitor, so a stopPolling that ran during checkTop
            // ends the chain; removeCallbacks alone cannot stop a run already in progress.
            synchronized (AppOpenWatcher.this) {
                if (mPolling) {
                    BackgroundThread.getHandler().postDelayed(this, POLL_INTERVAL);
                }
            }
        }
    };

    private final BroadcastReceiver mScreenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Screen on starts polling and screen off stops it; any other action is ignored.
            if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
                startPolling();
            } else if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                stopPolling();
            }
        }
    };

    private AppOpenWatcher(Context context) {
        // Keeps the application context, which lives as long as this process-wide singleton.
        mContext = context.getApplicationContext();
    }

    public static synchronized AppOpenWatcher getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new AppOpenWatcher(context);
        }
        return sInstance;
    }

    public void RegisterCallBack(IAppLaunchNotify callback) {
        // Null and an already registered callback are ignored, so each callback hears each change
        // once.
        if (callback != null && !mCallbacks.contains(callback)) {
            mCallbacks.add(callback);
        }
    }

    public void UnregisterCallBack(IAppLaunchNotify callback) {
        mCallbacks.remove(callback);
    }

    /** One listener at a time; it hears onStart at once when watching is on. */
    public synchronized void registerTopTaskListener(OnTopTaskListener listener) {
        // Replacing a listener does not send onStop to the one replaced.
        mTopTaskListener = listener;
        if (listener != null && mPolling) {
            listener.onStart();
        }
    }

    public synchronized void unregisterTopTaskListener() {
        mTopTaskListener = null;
    }

    @SuppressWarnings("deprecation")
    public synchronized void startAppOpenWatcher() {
        // Repeated starts do nothing, so the receiver is registered once.
        if (mStarted) {
            return;
        }
        mStarted = true;
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        mContext.registerReceiver(mScreenReceiver, filter);
        PowerManager pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
        // With no PowerManager the screen is taken as on.
        if (pm == null || pm.isScreenOn()) {
            startPolling();
        }
    }

    public synchronized void stopAppOpenWater() {
        if (!mStarted) {
            return;
        }
        mStarted = false;
        try {
            // Any exception from unregistering is ignored, so polling is still stopped.
            mContext.unregisterReceiver(mScreenReceiver);
        } catch (Exception e) {
        }
        stopPolling();
    }

    private synchronized void startPolling() {
        // Ignored when already polling or not started, so a screen-on broadcast after a stop
        // starts nothing.
        if (mPolling || !mStarted) {
            return;
        }
        mPolling = true;
        // The first query looks back one interval. A foreground event from the last 2 s still
        // gives the first top; if there is none, mTop stays null until the next foreground event.
        mLastQueryTime = System.currentTimeMillis() - POLL_INTERVAL;
        // The first check runs at once; later ones follow every POLL_INTERVAL.
        BackgroundThread.getHandler().post(mPoll);
        if (mTopTaskListener != null) {
            mTopTaskListener.onStart();
        }
    }

    /** The package on top stops counting on-top time with the screen off. */
    private synchronized void stopPolling() {
        if (!mPolling) {
            return;
        }
        mPolling = false;
        BackgroundThread.getHandler().removeCallbacks(mPoll);
        // The stay is measured now but recorded on the background thread, after any running
        // checkTop. Clearing mTop makes the next screen-on period start with no previous package,
        // so this stay is not counted twice. Example: on top since 10,000 ms, screen off at 25,000
        // ms, so 15,000 ms are credited.
        if (mTop != null) {
            final RunningTaskModel top = mTop;
            final long now = System.currentTimeMillis();
            mTop = null;
            BackgroundThread.post(new Runnable() {
                public void run() {
                    AppOpenWatcherMemoryData.getIns().onAppLeave(top.pkgName, now - top.startTime);
                }
            });
        }
        if (mTopTaskListener != null) {
            mTopTaskListener.onStop();
        }
    }

    /** Runs on the background thread. */
    private void checkTop() {
        String[] top = queryTop();
        // Null means no foreground event in this window, or no branch for this API level, so the
        // current top is kept.
        if (top == null || top[0] == null) {
            return;
        }
        RunningTaskModel prev;
        RunningTaskModel cur;
        OnTopTaskListener listener;
        synchronized (this) {
            // Returns when polling stopped meanwhile, so a cleared mTop is not filled again, or
            // when the same package is still on top.
            if (!mPolling || (mTop != null && top[0].equals(mTop.pkgName))) {
                return;
            }
            prev = mTop;
            // startTime is the poll time of detection, not the event time, so durations have about
            // POLL_INTERVAL resolution.
            cur = new RunningTaskModel(top[0], top[1], System.currentTimeMillis());
            mTop = cur;
            listener = mTopTaskListener;
        }
        int staySeconds = 0;
        if (prev != null) {
            // Example: the previous package came on top at 10,000 ms and this one at 14,500 ms,
            // giving a stay of 4,500 ms and staySeconds 4 (truncated).
            long stay = cur.startTime - prev.startTime;
            staySeconds = (int) (stay / 1000);
            AppOpenWatcherMemoryData.getIns().onAppLeave(prev.pkgName, stay);
        }
        AppOpenWatcherMemoryData.getIns().onAppOpen(cur.pkgName, cur.startTime);
        // A RemoteException from a callback is dropped and a RuntimeException is printed. Either
        // way that callback's remaining calls are skipped, and the next callback still runs.
        for (IAppLaunchNotify callback : mCallbacks) {
            try {
                callback.OnAppLaunch(cur.pkgName, cur.startTime, cur.activityName);
                callback.OnAppUsageChange(cur.pkgName, staySeconds, prev != null ? prev.pkgName : null);
                callback.OnAppUsageChangeEx(cur, prev);
            } catch (RemoteException e) {
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
        if (listener != null) {
            listener.onTop(cur.pkgName);
        }
    }

    /** {package, activity} now on top, or null when it cannot be told. */
    @SuppressWarnings("deprecation")
    private String[] queryTop() {
        try {
            // From API 22 on, the events since the last query are scanned and the last
            // MOVE_TO_FOREGROUND is kept, so within one window the latest switch wins. With no
            // such event the result is null.
            if (Build.VERSION.SDK_INT >= 22) {
                UsageStatsManager usm = (UsageStatsManager) mContext.getSystemService(Context.USAGE_STATS_SERVICE);
                long now = System.currentTimeMillis();
                UsageEvents events = usm == null ? null : usm.queryEvents(mLastQueryTime, now);
                // The window advances even when no manager or no events were found.
                mLastQueryTime = now;
                String[] top = null;
                // One Event object is reused for every getNextEvent call.
                UsageEvents.Event event = new UsageEvents.Event();
                while (events != null && events.hasNextEvent()) {
                    events.getNextEvent(event);
                    if (event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND) {
                        top = new String[] {event.getPackageName(), event.getClassName()};
                    }
                }
                return top;
            }
            // Before API 21 the first running task is the one on top. API 21 takes neither branch
            // and gets null.
            if (Build.VERSION.SDK_INT < 21) {
                ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
                List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
                if (tasks != null && !tasks.isEmpty() && tasks.get(0).topActivity != null) {
                    return new String[] {tasks.get(0).topActivity.getPackageName(),
                            tasks.get(0).topActivity.getClassName()};
                }
            }
        } catch (Exception e) {
            // Any failure is printed and treated as an unknown top.
            e.printStackTrace();
        }
        return null;
    }
}
