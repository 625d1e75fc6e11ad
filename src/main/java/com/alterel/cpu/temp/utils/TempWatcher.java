/*
 * Samples CPU temperature on a worker Looper and keeps two averages, a slow base value and a fast
 * current value. init seeds both records from the saved base temperature or a live reading.
 * startWatch starts a self-repeating 30 s base tick, and startWatchForCurrentTemperature seeds the
 * current list from the newest base samples before a 5 s loop. Each tick pushes a reading onto the
 * head of its list and stores the integer average into the matching TempRecord, which
 * getTemperature returns.
 */
package com.alterel.cpu.temp.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.alterel.cpu.temp.dep.ICpuTempHelper;
import com.alterel.cpu.temp.dep.ITempWatcher;
import com.alterel.cpu.temp.model.Temperature;

import java.util.LinkedList;
import java.util.List;

public class TempWatcher implements ITempWatcher {
    //私有
    private Context mContext;
    private final String KEY_CPU_BASE_TEMPERATRUE = "cpu_base_temperature";
    private ICpuTempHelper mCpuTempWatcher;
    private CpuTemperatureUtil mCpuTemperatureUtil;
    private boolean mInit = false;
    private long mLastGetCpuTime = 0;
    /**
     * Cache for getCurrentTemperature: when the sensor was last read and what it gave, or -1 if
     * that reading was invalid.
     */
    private float mLastTemp;

    /**
     * onWatchTemp trims only once a list is over this size, so a list holds up to 121 samples:
     * about an hour of base ticks, or about ten minutes of current ticks.
     */
    final static int MAX_TEMP_RECORD_COUNT = 120;
    /**
     * Newest sample sits at index 0; the handler thread and getTemperature both lock on the list
     * object itself.
     */
    private final List<TempRecord> mTempRecordsBase = new LinkedList<TempRecord>();
    private final List<TempRecord> mTempRecordsCurrent = new LinkedList<TempRecord>();
    private TempRecord mBaseTempRecord;
    private TempRecord mCurrentRecord;


    static final int MIN_FLUSH_TEMP_INTERVAL = 5*1000;

    //事件，30 秒更新一次基础温度
    static final int DEFAULT_BASE_TEMP_FLUSH_INTERVAL = 1000 * 30;

    // 当前温度事件更新间隔，当前用5秒钟更新一次温度
    static final int DEFAULT_DELAY_FOR_CURRENT = MIN_FLUSH_TEMP_INTERVAL;
    static final int DEFAULT_DELAY = 30*1000;

    static final int MSG_ON_WATCH_BASE = 1;
    static final int MSG_ON_WATCH_CURRENT = 2;
    static final int MSG_ON_START_WATCH_CURRENT = 3;

    static final int FIRST_RUN_DELAY = 1000*2;

    private TempHandler mhandler;

    private boolean isStop = false;

    /**
     * 获取系统温度
     */
    @Override
    public float getTemperature(int type) {
        // Before init the records are null, so -1 is returned instead.
        if (!mInit)
            return -1;

        switch (type) {
            // 基础温度
            case 1:
                return  getBaseTempRecord().temp;

            // 当前温度
            case 2:
                // While the current loop is stopped mCurrentRecord is not refreshed, so the value
                // is rebuilt from up to the four newest base samples; e.g. 50, 49, 48, 47 average
                // 48.5 and return 48. An empty base list gives -1.
                if (isStop) {
                    synchronized (mTempRecordsCurrent) {
                    synchronized (mTempRecordsBase) {
                    mTempRecordsCurrent.clear();

                    int size = mTempRecordsBase.size();
                    if (size >= 4) {
                        for (int i = 0; i < 4; i++) {
                            mTempRecordsCurrent.add(mTempRecordsBase.get(i));
                        }
                    } else {
                        mTempRecordsCurrent.addAll(mTempRecordsBase);
                    }

                    float temp = calcTemp(mTempRecordsCurrent);
                    return temp;
                    }
                    }
                } else {
                    return getCurrentRecord().temp;
                }

            default:
                return -1;
        }
    }

    /**
     * 初始化
     */
    @Override
    public boolean init(Context c, Looper workerLooper, ICpuTempHelper watcher) {


        if (c == null || workerLooper == null || watcher == null) {
            return false;
        }

        mContext = c;
        mCpuTempWatcher = watcher;
        mCpuTemperatureUtil = new CpuTemperatureUtil();
        mCpuTemperatureUtil.init(c, watcher);
        mhandler = new TempHandler(workerLooper);

        //saved
        int tempRecord = 0;
        // The helper's saved value is a decimal string; -1, a non-number or any exception falls
        // back to a live reading truncated to int, which may itself be -1.
        try {
            String baseTemp = watcher.getCpuBaseTemp();
            int tempbase = Integer.valueOf(baseTemp);
            if (tempbase == -1) {
                tempbase = (int)getCurrentTemperature();
            }
            tempRecord = tempbase;
        } catch (Exception e) {
            tempRecord = (int)getCurrentTemperature();
        }
        mBaseTempRecord = new TempRecord(tempRecord);
        mCurrentRecord = new TempRecord(tempRecord);

        // Counts base ticks for the periodic save; starting at 1 makes the first save happen on
        // the 59th tick.
        addCount = 1;
        mInit = true;
        return true;
    }

    private int addCount;

    /**
     * 去初始化
     */
    @Override
    public void uninit() {
        // Drops every pending tick of both loops; the records keep their values, but mInit false
        // makes getTemperature return -1.
        if (mhandler != null) {
            mhandler.removeCallbacksAndMessages(null);
        }
        mTempRecordsBase.clear();
        mTempRecordsCurrent.clear();
        mInit = false;
    }

    /**
     * 开始计算
     */
    @Override
    public void startWatch() {
        if (!mInit)
            return;

        mhandler.sendEmptyMessageDelayed(MSG_ON_WATCH_BASE, FIRST_RUN_DELAY);
    }

    @Override
    public void startWatchForCurrentTemperature() {
        if (!mInit)
            return;

        isStop = false;
        mhandler.sendEmptyMessage(MSG_ON_START_WATCH_CURRENT);
    }

    @Override
    public void stopWatchForCurrentTemperature() {
        if (!mInit)
            return;

        isStop = true;
        mhandler.removeMessages(MSG_ON_WATCH_CURRENT);
    }

    /**
     * Readings of 0 or below, including the -1 failure value, are dropped, so lists only hold
     * positive temperatures.
     */
    private void onWatchTemp(List<TempRecord> listTemp) {

        float temp = getCurrentTemperature();

        if (0 < temp) {

            synchronized (listTemp) {
                final int size = listTemp.size();

                // At 121 entries the oldest is removed before the new one is added, keeping the
                // size at 121.
                if (getMaxTempRecordsCount() < size && -1 < size) {
                    listTemp.remove(size-1);
                }

                listTemp.add(0, new TempRecord(temp));
            }


        }
    }

    private int getMaxTempRecordsCount() {
        return MAX_TEMP_RECORD_COUNT;
    }

    /**
     * Mean truncated toward zero but typed float, e.g. 40.5 and 41.0 give 40; null or empty gives
     * -1.
     */
    private float calcTemp(List<TempRecord> listTemps) {
        if (listTemps == null || listTemps.size() == 0)
            return -1;

        synchronized (listTemps) {
            float tempTotal = 0;
            for (TempRecord temprecord : listTemps) {
                float temp = temprecord.temp;
                tempTotal += temp;
            }
            float avage = tempTotal/listTemps.size();

            return (int)avage;
        }
    }

    private void update(TempRecord record, float temp) {
        synchronized (record) {
            record.temp = temp;
        }
    }

    private TempRecord getBaseTempRecord() {
        synchronized (mBaseTempRecord) {
            return mBaseTempRecord;
        }
    }

    private TempRecord getCurrentRecord() {
        synchronized (mCurrentRecord) {
            return mCurrentRecord;
        }
    }

    private int getTimeInterval() {
        return DEFAULT_BASE_TEMP_FLUSH_INTERVAL;
    }

    private int getTimeIntervalForCurrent() {
        return DEFAULT_DELAY_FOR_CURRENT;
    }

    /**
     * 停止计算
     */
    @Override
    public void stopWatch() {
        if (!mInit)
            return;
        mhandler.removeMessages(MSG_ON_WATCH_BASE);
    }


    /**
     * Queries the sensor only when more than 5 s have passed since the last query, and the abs
     * also forces a read after the clock moves back more than 5 s. E.g. a last read at 10,000 ms
     * and now 14,000 gives diff -1,000, so the cached value is returned.
     */
    private float getCurrentTemperature() {

        long now = System.currentTimeMillis();

        long diff = Math.abs(now - mLastGetCpuTime) - MIN_FLUSH_TEMP_INTERVAL;

        if (0 < diff) {
            float temp = -1;
            Temperature temrecords = mCpuTemperatureUtil.getCpuThermalInfo();
            if (temrecords != null && 0 < temrecords.mTemp) {
                temp =  temrecords.mTemp ;
            }
            // update
            mLastGetCpuTime = now;
            mLastTemp = temp;
        }

        return mLastTemp;
    }

    class TempHandler extends Handler {
        public TempHandler(Looper workerLooper) {
            super(workerLooper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_ON_WATCH_BASE:
                    onWatchTemp(mTempRecordsBase);

                    addCount += 1;
                    //refresh base temp
                    float temp = calcTemp(mTempRecordsBase);
                    // An empty list averages to -1, so the latest raw reading is used instead.
                    if (temp <= 0) {
                        temp = getCurrentTemperature();
                    }

                    update(mBaseTempRecord, temp);

                    // At one tick per 30 s, 60 ticks is about 30 minutes; init reads the saved
                    // integer back through getCpuBaseTemp.
                    if (addCount%60 == 0) {
                        //每60次（约30分钟）保存一次
                        String basetemp = String.valueOf((int)temp);
                        if (mCpuTempWatcher != null) {
                            mCpuTempWatcher.setCpuBaseTemp(basetemp);
                        }
                    }

                    removeMessages(MSG_ON_WATCH_BASE);
                    sendEmptyMessageDelayed(MSG_ON_WATCH_BASE, getTimeInterval());

                    break;
                case MSG_ON_WATCH_CURRENT:
                    //refresh current temp
                    onWatchTemp(mTempRecordsCurrent);

                    float tempC = calcTemp(mTempRecordsCurrent);
                    if (tempC <= 0) {
                        tempC = getCurrentTemperature();
                    }
                    update(mCurrentRecord, tempC);

                    removeMessages(MSG_ON_WATCH_CURRENT);
                    sendEmptyMessageDelayed(MSG_ON_WATCH_CURRENT, getTimeIntervalForCurrent());
                    break;

                // The four newest base samples, about two minutes of readings, give the current
                // average a starting point.
                case MSG_ON_START_WATCH_CURRENT:
                    mTempRecordsCurrent.clear();

                    int size = mTempRecordsBase.size();
                    if (size >= 4) {
                        for (int i = 0 ;i< 4; i++) {
                            mTempRecordsCurrent.add(mTempRecordsBase.get(i));
                        }
                    } else {
                        mTempRecordsCurrent.addAll(mTempRecordsBase);
                    }

                    mhandler.sendEmptyMessage(MSG_ON_WATCH_CURRENT);
                    break;

                default:
                    break;
            }
        }
    }


    class TempRecord {
        public float temp;

        public TempRecord(float temp) {
            this.temp = temp;
        }
    }
}
