/*
 * Singleton that owns one junk, one space and one boost engine, runs them together and publishes
 * their events to the UI group. start() launches the scans on a new thread, and clean() zeroes
 * both progress values before starting both cleans. Every event passes through notifyEvent, which
 * stamps the sender and receiver and pushes the event through Core. For a final event it then
 * recomputes combined progress as half junk plus half boost. When the total reaches 100, both
 * progress values reset to 0 for the next run.
 */
package com.ixvatra.security.main.engine;

import client.core.Core;
import client.core.model.Event;
import client.core.model.Notifiers;

import com.alterel.boost.processreport.RegisterHomeAppReport;
import com.alterel.common.CMLogWrapper;
import com.alterel.service.LocalService;
import com.ixvatra.security.RuntimeCheck;
import com.ixvatra.security.main.engine.event.MEProgressEvent;

/**
 * 主页面引擎事件管理类
 */

public class MainActEngineManager {

    //各种引擎进度配合占比
    private static final float JUNK_PROGRESS = 0.5f;
    /**
     * The two weights sum to 1, so both engines at 100 give an overall 100.
     */
    private static final float BOOST_PROGRESS = 0.5f;

    /**
     * Sender tag stamped on every event this manager pushes.
     */
    public static final String MAINACT_ENGINE_EVENT = "main_act_engine";

    public static final int TYPE_BOOST = 1;
    public static final int TYPE_JUNK = 2;

    /**
     * Destination group for all pushed events.
     */
    public static Notifiers GROUP_UI = LocalService.GROUP_UI;

    /**
     * The engines are created with the manager. The boost engine's constructor reads the
     * application context, so the application must exist before getInstance is first called.
     */
    private MainActJunkEngine mJunkEngine = new MainActJunkEngine();
    private MainActSpaceEngine mSpaceEngine = new MainActSpaceEngine();
    private MainActBoostEngine mBoostEngine = new MainActBoostEngine();

    private static MainActEngineManager mInstance = null;
    private boolean mNeedScanSpace = true;
    private volatile boolean mIsScanStop = false;
    private volatile boolean mIsCleanStop = false;

    /**
     * Synchronized lazy creation keeps a single instance even when first called from several
     * threads.
     */
    public static synchronized MainActEngineManager getInstance() {
        if (mInstance == null) {
            mInstance = new MainActEngineManager();
        }

        return mInstance;
    }

    /**
     * 是否需要扫描空间
     */
    public void setNeedScanSpace(boolean needScanSpace) {
        mNeedScanSpace = needScanSpace;
    }

    /**
     * 启动扫描
     */
    public void start() {
        mIsScanStop = false;
        // Scans run off the caller's thread. Boost starts first, then junk, and space only when
        // enabled.
        new Thread("MainActEngine") {
            @Override
            public void run() {

                // The stop flag is checked once, when the thread begins.
                if (mIsScanStop) {
                    return;
                }

                CMLogWrapper.mainEngineLog("main engine start");

                mBoostEngine.start();
                mJunkEngine.start();

                if (mNeedScanSpace) {
                    mSpaceEngine.start();
                }

                // The home-app report is sent only from the UI process.
                if (RuntimeCheck.IsUIProcess()) {
                    RegisterHomeAppReport.reportHomeApp();
                }
            }
        }.start();
    }


    /**
     * 暂停各引擎
     */
    public void pause() {
        CMLogWrapper.mainEngineLog("main engine pause");

        mJunkEngine.pause();
        mBoostEngine.pause();
    }

    /**
     * 清理垃圾
     */
    public void clean() {
        if (mIsCleanStop) {
            return;
        }

        CMLogWrapper.mainEngineLog("main engine clean");

        // Both shares are zeroed before cleaning so the combined progress counts clean work from
        // zero.
        getInstance().getJunkEngineWrapper().setProgress(0);
        getInstance().getBoostEngine().setProgress(0);

        mJunkEngine.clean();
        mBoostEngine.clean();
    }

    public void destroy() {
        CMLogWrapper.mainEngineLog("main engine destroy");

        mJunkEngine.destroy();
        mBoostEngine.destroy();

        // Clears both stop flags so a later start or clean proceeds.
        reset();
    }

    public void resume() {
        CMLogWrapper.mainEngineLog("main engine resume");
        mJunkEngine.resume();
        mBoostEngine.resume();

        if (mNeedScanSpace) {
            mSpaceEngine.resume();
        }
    }

    private void reset() {
        mIsScanStop = false;
        mIsCleanStop = false;
    }

    public long getCurrentScanSize() {
        return mJunkEngine.getCurrentScanSize();
    }

    public long getCurrentCleanedSize() {
        return mJunkEngine.getCurrentCleanedSize();
    }

    public int getSpaceStatusPercentage() {
        // Returns 0 when space scanning is off. The space engine itself returns -1 when it has no
        // data.
        return mNeedScanSpace ? mSpaceEngine.getSpaceStatusPercentage() : 0;
    }

    /**
     * 通知扫描事件
     *
     * @param isFinish  是否是最终结果
     * @param event     事件消息
     * @param isCleaned 是否清理
     */
    public static void notifyEvent(boolean isFinish, Event event, boolean isCleaned) {
        notifyEvent(isFinish, event, isCleaned, true);
    }

    /**
     * 通知扫描事件
     *
     * @param isFinish  是否是最终结果
     * @param event     事件消息
     * @param isCleaned 是否清理
     */
    public static void notifyEvent(boolean isFinish, Event event, boolean isCleaned, boolean isLog) {
        // A null event is ignored entirely, and no progress event follows.
        if (event != null) {
            event.setTo(GROUP_UI);
            event.setFrom(MAINACT_ENGINE_EVENT);
            Core.I().push(event);

            // Only final events trigger the overall progress push. The isLog argument is not used
            // here.
            if (isFinish) {
                notifyFinishedProgress(isCleaned);
            }
        }
    }

    /**
     * 通知整体进度
     *
     * @param isCleaned 是否是清理
     */

    public static void notifyFinishedProgress(boolean isCleaned) {
        // Example: junk at 50 and boost at 100 give 25 + 50 = 75. The sum is truncated to an int.
        float junkProgress = ((float) getInstance().getJunkEngineWrapper().getProgress()) * JUNK_PROGRESS;
        float boostProgress = ((float) getInstance().getBoostEngine().getProgress()) * BOOST_PROGRESS;

        int progress = (int) (junkProgress + boostProgress);
        MEProgressEvent mEProgressEvent = new MEProgressEvent(progress, isCleaned);
        mEProgressEvent.setTo(GROUP_UI);
        mEProgressEvent.setFrom(MAINACT_ENGINE_EVENT);
        Core.I().push(mEProgressEvent);
        // At 100 both shares reset to 0, so the next scan or clean starts its combined progress
        // from zero.
        if (mEProgressEvent.getProgress() == 100) {
            CMLogWrapper.mainEngineLog("main engine progress=" + 100);
            getInstance().getJunkEngineWrapper().setProgress(0);
            getInstance().getBoostEngine().setProgress(0);
        }
    }

    public MainActJunkEngine getJunkEngineWrapper() {
        return mJunkEngine;
    }

    public MainActSpaceEngine getSpaceEngine() {
        return mSpaceEngine;
    }

    public MainActBoostEngine getBoostEngine() {
        return mBoostEngine;
    }


}
