package com.alterel.cpu.temp.dep;

import android.content.Context;
import android.os.Looper;

/**
 * Samples the CPU temperature on a worker looper. getTemperature(1) gives the slow base average,
 * getTemperature(2) the current one.
 */
public interface ITempWatcher {
    boolean init(Context context, Looper workerLooper, ICpuTempHelper helper);

    void uninit();

    void startWatch();

    void stopWatch();

    void startWatchForCurrentTemperature();

    void stopWatchForCurrentTemperature();

    float getTemperature(int type);
}
