/*
 * Schedules a repeating task on its own handler thread. Each run decides, from the time since the
 * last recorded run and the current network type, whether work is allowed and when to try again.
 * start posts the first run after a random 5 to 10 minute delay. Each run calls doFalseProcess,
 * cancels any pending post, and reposts with either the returned interval or a random 7 to 11 hour
 * one. When work is not allowed, a network-change receiver is registered; a change that meets the
 * current level reposts the task after one minute, and a success result unregisters the receiver.
 */
package com.alterel.cleancloud.core;

import android.content.Context;
import android.os.Handler;

import com.alterel.cleancloud.core.base.NetworkChangeNotifierAutoDetect;
import com.alterel.cleancloud.core.base.OwnThreadHandler;

import java.util.Random;

public class KCleanCloudUpdateManager {
    static final int ONE_HOUR_TIMEMILLIS = 60 * 60 * 1000;


    static final int UPDATE_DALAY_TIME_WHEN_NETWORKCHANGE = 1 * 60 * 1000;

    // 2 -> 3g, 3 -> 2g, 1 -> wifi
    static final int DOFLAE_LEVEL_3G = 2;
    static final int DOFLAE_LEVEL_2G = 3;
    static final int DOFLAE_LEVEL_WIFI = 1;

    /**
     * Elapsed-time thresholds for getDoFalseTaskLevel: over 3 days picks DOFLAE_LEVEL_2G, over 2
     * days DOFLAE_LEVEL_3G. 3 days is 259200000 ms, which still fits in an int.
     */
    static final int DOFALSE_TASK_INTERVAL_3G = 2 * 24 * ONE_HOUR_TIMEMILLIS;
    static final int DOFALSE_TASK_INTERVAL_2G = 3 * 24 * ONE_HOUR_TIMEMILLIS;
    /**
     * The base retry interval; getDoFalseTaskIntervalWifi adds up to DOFALSE_TASK_RANDOM_TIME to
     * it, giving 7 to under 11 hours.
     */
    static final int DOFALSE_TASK_INTERVAL_WIFI = 7 * ONE_HOUR_TIMEMILLIS;
    static final int DOFALSE_TASK_RANDOM_TIME = 4 * ONE_HOUR_TIMEMILLIS;

    public static final int DEFAULT_FIRST_UPDATE_DELAY_TIME = 5 * 60 * 1000;

    Context mContext;
    /**
     * Cleared by the first doFalseProcess call; only that call can end early because the last
     * recorded run is recent.
     */
    boolean mFirstTask = true;


    //与主线程做异步的线程handler,来实现更新
    OwnThreadHandler mUpdateHandler = new OwnThreadHandler("CCUpdate");
    BackgroundUpdateTask mBackgroundUpdateTask = new BackgroundUpdateTask();

    /**
     * The level saved by the last failed run, which the network observer tests new connections
     * against; set to 0 on success, which isAllowDoFalse never allows, so the observer then
     * schedules nothing.
     */
    int mCurrentDoFalseTaskLevel;


    NetworkChangeNotifierAutoDetect mNetworkChangeNotifier;
    NetworkChangeObserver mNetworkChangeObserver;


    private static KCleanCloudUpdateManager sRef = null;

    public static synchronized KCleanCloudUpdateManager getInstance() {
        if (sRef == null) {
            sRef = new KCleanCloudUpdateManager(AppGlobalData.getApplicationContext());
        }
        return sRef;
    }

    /**
     * The notifier is created here but not registered; only doBackgroundUpdate registers and
     * unregisters it.
     */
    private KCleanCloudUpdateManager(Context context)
    {
        this.mContext = context;

        mNetworkChangeObserver = new NetworkChangeObserver();
        mNetworkChangeNotifier = new NetworkChangeNotifierAutoDetect(mNetworkChangeObserver, mContext);
    }

    class NetworkChangeObserver implements NetworkChangeNotifierAutoDetect.Observer {
        @Override
        public void onConnectionTypeChanged(int oldConnectionType, int newConnectionType) {
            // Schedules a run only when the new connection satisfies the level saved by the last
            // failed run.
            if (isAllowDoFalse(newConnectionType, mCurrentDoFalseTaskLevel)) {
                scheduleBackgroundUpdateTask(UPDATE_DALAY_TIME_WHEN_NETWORKCHANGE);
            }
        }
    }

    class BackgroundUpdateTask implements Runnable {
        @Override
        public void run() {
            doBackgroundUpdate();
        }
    }

    /**
     * One shared Random, seeded with the start time and guarded by its own lock so calls from
     * several threads do not interleave.
     */
    public static double random() {
        synchronized (mRandObj) {
            return mRandObj.nextDouble();
        }
    }
    private static Random mRandObj = new Random(System.currentTimeMillis());
    private long getBackgroundUpdateDelayTime() {
        // The int cast drops the fraction. For example, random 0.5 gives 150000 plus 300000, which
        // is 450000 ms, or 7.5 minutes.
        long delayTime = (int)(random() * DEFAULT_FIRST_UPDATE_DELAY_TIME);
        delayTime += DEFAULT_FIRST_UPDATE_DELAY_TIME;
        return delayTime;
    }
    private long getDoFalseTaskIntervalWifi() {
        // For example, random 0.25 gives 3600000 plus 25200000, which is 28800000 ms, or eight
        // hours.
        long randomTime = (int)(random() * DOFALSE_TASK_RANDOM_TIME);
        randomTime += DOFALSE_TASK_INTERVAL_WIFI;
        return randomTime;
    }
    int mCurrentRetryCnt;

    public void start() {
        startBackgroundUpdate(getBackgroundUpdateDelayTime());
    }


    /**
     * 定时执行更新
     *
     * @param delay 延迟时间
     */
    public void startBackgroundUpdate(long delay) {
        scheduleBackgroundUpdateTask(delay);
    }


    /**
     * 添加任务以延迟方式执行
     *
     * @param delaytime 延迟时间
     */
    private void scheduleBackgroundUpdateTask(long delaytime) {
        // start() runs before every getHandler() here; cancelBackgroundUpdateTask skips it, so it
        // depends on an earlier schedule having started the handler.
        mUpdateHandler.start();
        Handler handler = mUpdateHandler.getHandler();
        handler.postDelayed(mBackgroundUpdateTask, delaytime);
    }

    private void cancelBackgroundUpdateTask() {
        Handler handler = mUpdateHandler.getHandler();
        handler.removeCallbacks(mBackgroundUpdateTask);
    }

    /**
     *执行后台更新
     * 问题：定时器使用的是Handler.postDelayed，当机器休眠时，计时将停顿
     *
     */
    public void doBackgroundUpdate() {

        DoUpdateResult doUpdateResult = doUpdate(false);
        // Removes any other pending post of the task, such as one queued by a network change, so
        // only the post made below stays queued.
        cancelBackgroundUpdateTask();
        // Success keeps the interval from doFalseProcess. Both failure paths ignore it and draw a
        // fresh random 7 to 11 hour interval.
        if (doUpdateResult.isUpdateSuccess) {
            mNetworkChangeNotifier.unregisterReceiver();
            scheduleBackgroundUpdateTask(doUpdateResult.nextUpdateInterval);
        }
        else {
            if (!doUpdateResult.isAllowUpdate) {
                // Listening starts only when the current connection is too weak for the level, so
                // a better network can trigger an earlier one-minute retry.
                mNetworkChangeNotifier.registerReceiver();
                scheduleBackgroundUpdateTask(getDoFalseTaskIntervalWifi());
            }
            else {
                scheduleBackgroundUpdateTask(getDoFalseTaskIntervalWifi());
            }

        }
    }

    /**
     * 执行更新.为了防止频繁更新,前台手动触发也有时间间隔
     *
     * @param foreground 是否前台触发的
     * @return DoUpdateResult
     */
    private DoUpdateResult doUpdate(boolean foreground) {
        return doFalseProcess(foreground);
    }

    static class DoUpdateResult {
        boolean isUpdateSuccess;
        boolean isNotNeedUpdate;
        boolean isAllowUpdate;
        long nextUpdateInterval;
    }

    /**
     * Starts from a random 7 to 11 hour next interval. The level is derived from the elapsed time,
     * and the allow flag comes from the current connection. Success resets the level and retry
     * count and stores the current time; otherwise the level is kept for the observer and
     * mCurrentRetryCnt grows.
     */
    public DoUpdateResult doFalseProcess(boolean foreground) {
        DoUpdateResult doUpdateResult = new DoUpdateResult();
        doUpdateResult.nextUpdateInterval = getDoFalseTaskIntervalWifi();

        //如果距离上次成功产生未破解并上传任务时间大于产生间隔
        long lastDoFalseTime = KCleanCloudPref.getInstanse().getLastDoFalseTime();
        long curTime = System.currentTimeMillis();
        long timeInterval = 0;

            // A foreground call halves the interval; for example, a drawn 8 hours becomes 4 hours.
            long doFalseInterval = (foreground) ? getDoFalseTaskIntervalWifi() / 2
                    : getDoFalseTaskIntervalWifi();

            // Only on the first call, a run recorded less than doFalseInterval ago ends the
            // process with success, no update needed, and the remaining time. For example, with an
            // 8 hour interval and the last run 3 hours ago, the next attempt comes in 5 hours.
            if (mFirstTask) {
                mFirstTask = false;
                // If the clock is at or before the stored time, timeInterval stays 0 and the run
                // goes on as if no time had passed.
                if (curTime > lastDoFalseTime) {
                    timeInterval = curTime - lastDoFalseTime;
                    if (timeInterval > doFalseInterval) {
                        // 已经超过规定的时间间隔
                    } else {
                        // 距离下次破解的时间
                        doUpdateResult.nextUpdateInterval = doFalseInterval
                                - timeInterval;
                        doUpdateResult.isUpdateSuccess = true;
                        doUpdateResult.isNotNeedUpdate = true;
                        mCurrentDoFalseTaskLevel = 0;
                        mCurrentRetryCnt = 0;

                        return doUpdateResult;
                    }
                } else { // 手机时间被修改
                }
            } else {
                // Later calls only measure elapsed time, with no early return; a clock behind the
                // stored time again leaves 0.
                if (curTime > lastDoFalseTime) {
                    timeInterval = curTime - lastDoFalseTime;
                }
            }

            // The elapsed time picks how weak a connection may be: the longer since the last run,
            // the weaker the network allowed.
            int currentTaskLevel = getDoFalseTaskLevel(foreground, timeInterval);

            //产生未破解数据并上传成功
            boolean doFalseSuccess = false;

            int connetcionType = mNetworkChangeNotifier.getCurrentConnectionType();
            // isAllow decides only how doBackgroundUpdate reschedules and whether it registers the
            // network receiver; success is taken from doFalseSuccess.
            boolean isAllow = isAllowDoFalse(connetcionType, currentTaskLevel);
            doUpdateResult.isUpdateSuccess = doFalseSuccess;
            doUpdateResult.isNotNeedUpdate = false;
            doUpdateResult.isAllowUpdate = isAllow;
            if (doFalseSuccess) {
                mCurrentDoFalseTaskLevel = 0;
                mCurrentRetryCnt = 0;
                long currentTimeMillis = System.currentTimeMillis();
                KCleanCloudPref.getInstanse().setLastDoFalseTime(
                        currentTimeMillis);
                doUpdateResult.nextUpdateInterval = getDoFalseTaskIntervalWifi();
            } else {
                mCurrentDoFalseTaskLevel = currentTaskLevel;
                mCurrentRetryCnt++;
            }
        return doUpdateResult;
    }

    /**
     * Foreground always gives DOFLAE_LEVEL_2G, the least demanding level. In the background, 60
     * hours elapsed is above 48 but not above 72, so it gives DOFLAE_LEVEL_3G; 10 hours gives
     * DOFLAE_LEVEL_WIFI.
     */
    int getDoFalseTaskLevel(boolean foreground, long timeInterval) {
        int currentTaskLevel = DOFLAE_LEVEL_WIFI;

        if (foreground) {
            //前台每次都生成
            currentTaskLevel = DOFLAE_LEVEL_2G;
        } else {
            //后台生成
            if (timeInterval > DOFALSE_TASK_INTERVAL_2G) {
                // 如果超过2g规定的时间间隔，以2g的要求来判断
                currentTaskLevel = DOFLAE_LEVEL_2G;
            } else if (timeInterval > DOFALSE_TASK_INTERVAL_3G) {
                // 如果超过3g规定的时间间隔，以3g的要求来判断
                currentTaskLevel = DOFLAE_LEVEL_3G;
            } else {
                currentTaskLevel = DOFLAE_LEVEL_WIFI;
            }
        }
        return currentTaskLevel;
    }

    /**
     * 判断是否允许破解
     *
     * @param connetcionType 网络连接状态
     * @param taskLeve   任务等级
     * @return 是否允许
     */
    boolean isAllowDoFalse(int connetcionType, int taskLeve) {
        // 如果设置联网控制则不允许破解
        if (!KCleanCloudFactroy.getCleanCloudGlue().isAllowAccessNetwork()) {
            // The glue's network switch overrides every level and connection type.
            return false;
        }

        // Level 3 allows any connection, level 2 any but 2G, and level 1 only wifi; any other
        // level, including 0, stays false.
        boolean isAllow = false;
        if (taskLeve == DOFLAE_LEVEL_2G) {
            if (connetcionType != ConnectionType.CONNECTION_NONE) {
                isAllow = true;
            }
        } else if (taskLeve == DOFLAE_LEVEL_3G) {
            if (connetcionType != ConnectionType.CONNECTION_NONE
                    && connetcionType != ConnectionType.CONNECTION_2G) {
                isAllow = true;
            }
        } else if (taskLeve == DOFLAE_LEVEL_WIFI) {
            if (connetcionType != ConnectionType.CONNECTION_NONE
                    && connetcionType == ConnectionType.CONNECTION_WIFI) {
                isAllow = true;
            }
        }
        return isAllow;
    }
}
