/*
 * Runs JunkHelper's default junk scan and its junk clean engine, tracking found and cleaned byte
 * totals and a 0–100 progress value that the manager weights at half. start() clears the path map,
 * opens the list cache and scans. Each progress item adds its size to a running total and
 * publishes that total, and every third item also publishes a name. Each finished task advances
 * progress, and the last one publishes the final size. clean() records the scanned total as the
 * cleaned size, adds the listed junk sizes to CleanedInfo, then runs the clean engine and
 * publishes one final clean event.
 */
package com.ixvatra.security.main.engine;

import com.alterel.boost.boostengine.clean.BoostCleanEngine;
import com.alterel.boost.boostengine.junk.JunkHelper;
import com.alterel.boost.boostengine.scan.BoostScanEngine;
import com.alterel.common.CMLogWrapper;
import com.alterel.common.CleanedInfo;
import com.alterel.func.process.ProcessModel;
import com.alterel.functionfragment.JunkModel;
import com.alterel.util.EnableCacheListDir;
import com.alterel.util.MD5PathConvert;
import com.drarivik.cleaner.bean.JunkInfoBase;
import com.ixvatra.security.main.engine.event.MEJunkCleanEvent;
import com.ixvatra.security.main.engine.event.MEJunkPath;
import com.ixvatra.security.main.engine.event.MEJunkScanEvent;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * 垃圾扫描引擎
 */
public class MainActJunkEngine implements IMainActEngine {
    private static final String TAG = "MainActJunkEngine";

    private int mProgress = 0;
    /**
     * Cycles 0, 1, 2 and is not reset between scans, so the throttling phase carries over.
     */
    private int mPathNotifyFlag = 0;
    private long mCurrentCleanSize = 0;
    private long mCurrentScanSize = 0;
    private boolean mIsInitFinishClean = false;

    @Override
    public void start() {

        CMLogWrapper.mainEngineLog("junk scan start");

        mCurrentCleanSize = 0;
        mIsInitFinishClean = false;

        MD5PathConvert.getInstance().clearSubDirMap();

        EnableCacheListDir.openCache();

        // These counters are local to this call, so every scan counts tasks and bytes from zero.
        final AtomicInteger scanCount = new AtomicInteger(0);
        final AtomicLong scanSize = new AtomicLong(0);

        BoostScanEngine junkEngine = JunkHelper.createDefaultJunkScanEngine();
        // Progress per finished task is 100 / taskCount, using integer division.
        final int taskCount = junkEngine.getTaskCount();

        junkEngine.scan(new BoostScanEngine.IScanEngineCallback() {
            @Override
            public void onScanStart(int type) {

            }

            @Override
            public void onScanProgress(int type, Object obj) {
                // Items that are null or not JunkInfoBase are skipped and do not advance the path
                // counter.
                if (obj == null || !(obj instanceof JunkInfoBase)) {
                    return;
                }
                JunkInfoBase info = (JunkInfoBase) obj;

                // Zero-size items publish no size event but still count toward the every-third
                // path update.
                if (info.getSize() != 0) {
                    mCurrentScanSize = scanSize.addAndGet(info.getSize());
                    // isFinish true makes the manager republish combined progress on each size
                    // update. isLog is false.
                    MainActEngineManager.notifyEvent(true, new MEJunkScanEvent(false, mCurrentScanSize), false, false);
                }

                // 每三次进度通知一次路径
                mPathNotifyFlag = (mPathNotifyFlag + 1) % 3;
                if (mPathNotifyFlag == 0) {
                    String path = "";
                    // Type 1 items are cast to ProcessModel and report their package name. Every
                    // other type reports the item name.
                    if (type == 1) {
                        path = ((ProcessModel) info).getPkgName();
                    } else {
                        path = info.getName();
                    }

                    MainActEngineManager.notifyEvent(true, new MEJunkPath(path, true), false, false);
                }

            }

            @Override
            public void onScanPreFinish(int type, Object obj) {

            }

            @Override
            public void onScanFinish(int type, Object obj) {

                CMLogWrapper.mainEngineLog("junk scan type(" + type + ") finished");

                int count = scanCount.addAndGet(1);
                if (count < taskCount) {
                    // Example with three tasks: 33, then 66, then exactly 100 on the third. If
                    // taskCount is 0, neither branch runs, so there is no division.
                    setProgress((100 / taskCount) * count);
                } else if (count == taskCount) {
                    // The final total is re-read from JunkHelper rather than taken from the
                    // running sum.
                    mCurrentScanSize = JunkHelper.getAllJunkSize(true);
                    CMLogWrapper.mainEngineLog("junk scan all finished " + mCurrentScanSize);
                    setProgress(100);
                    mIsInitFinishClean = false;
                    MainActEngineManager.notifyEvent(true, new MEJunkScanEvent(true, mCurrentScanSize),
                            false);
                }
            }
        });

    }

    @Override
    public void clean() {

        // The cleaned size is taken from the last scan total before any cleaning runs.
        mCurrentCleanSize = mCurrentScanSize;
        mIsInitFinishClean = false;

        setProgress(0);

        //add to cleaned info
        List<JunkModel> list = JunkHelper.getJunkModelList(true, false);
        // Sums file sizes of the listed junk into CleanedInfo. A null or empty list adds nothing.
        if (list != null && !list.isEmpty()) {
            long allsize = 0;
            for (JunkModel rm : list) {
                allsize += rm.getFileSize();
            }
            CleanedInfo.getInstance().addCleanedSize(allsize);
        }

        final AtomicInteger count = new AtomicInteger(0);

        BoostCleanEngine junkEngine = JunkHelper.createJunkCleanEngine(true, 0, null);
        final int taskCount = junkEngine.getTaskCount();

        junkEngine.clean(new BoostCleanEngine.ICleanEngineCallback() {
            @Override
            public void onCleanStart(int type) {
            }

            @Override
            public void onCleanProgress(int type, Object obj) {

            }

            @Override
            public void onCleanFinish(int type, Object obj) {
                CMLogWrapper.mainEngineLog("junk clean type(" + type + ") finished");

                // Same stepping as the scan: intermediate tasks give (100 / taskCount) * n, and
                // the last one sets 100.
                int cleanCount = count.addAndGet(1);
                if (cleanCount < taskCount) {
                    setProgress((100 / taskCount) * cleanCount);
                } else if (cleanCount == taskCount) {
                    CMLogWrapper.mainEngineLog("junk clean all finished");
                    setProgress(100);
                    if (!mIsInitFinishClean) {
                        // Published with isCleaned true, so the manager's follow-up progress event
                        // is marked as cleaning. The event carries mCurrentCleanSize.
                        MainActEngineManager.notifyEvent(true, new MEJunkCleanEvent(true, 0, mCurrentCleanSize), true);
                    }

                    mIsInitFinishClean = false;
                }
            }
        });
    }

    @Override
    public void stop() {

    }

    @Override
    public void resume() {

    }

    @Override
    public void pause() {

    }

    @Override
    public void destroy() {

    }

    public long getCurrentScanSize() {
        return mCurrentScanSize;
    }

    public long getCurrentCleanedSize() {
        return mCurrentCleanSize;
    }

    public int getProgress() {
        return mProgress;
    }

    public void setProgress(int progress) {
        mProgress = progress;
    }

}
