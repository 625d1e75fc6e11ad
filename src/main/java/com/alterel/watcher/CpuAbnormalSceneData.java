/*
 * Keeps a timestamped history of abnormal-CPU reports for each package name and decides which
 * packages have recurred often enough within a recent time window. addCpuData appends an entry
 * stamped with the current time and battery level, and removeCpuData drops a package's whole
 * history. getUseCpuLongTimeData prunes expired entries, returns the packages that reach the
 * minimum count, and queues a report for each. All three share one map, guarded by one lock,
 * inside the process-wide singleton.
 */
package com.alterel.watcher;

import android.util.Log;

import android.util.ArrayMap;

import com.alterel.configmanager.ServiceConfigManager;
import com.alterel.ui.powersaver.cmlite_cpu_record;
import com.alterel.ui.process.BoostCloudConfig;
import com.ixvatra.security.MoSecurityApplication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class CpuAbnormalSceneData {

    /**
     * Orders entries by ascending timestamp so the oldest come first; a null on either side
     * compares as equal.
     */
    private static class LongCpuUseComparator implements Comparator<LongUseCpuData> {

        @Override
        public int compare(LongUseCpuData left, LongUseCpuData right) {
            if(left == null || right == null) {
                return 0;
            }

            if(left.time == right.time) {
                return 0;
            } else {
                return left.time < right.time ? -1 : 1;
            }
        }
    }

    /**
     * One recorded event: the app, the wall-clock time in milliseconds when it was added, and the
     * battery percentage at that moment.
     */
    static class LongUseCpuData {
        AbnormalCpuApp app;
        long time;
        int batteryPercent;
    }

    /**
     * The window in milliseconds (one hour by default) and the threshold count; both are reset
     * from cloud config on each getUseCpuLongTimeData call.
     */
    private long VALID_DATA_TIME = 60 * 60 * 1000;
    private int MIN_ABNORMAL_COUNT = 3;

    /**
     * Volatile so that the double-checked locking in getInstance hands other threads a fully built
     * instance.
     */
    private static volatile CpuAbnormalSceneData mInstance = null;
    public static CpuAbnormalSceneData getInstance() {
        if(mInstance == null) {
            synchronized (CpuAbnormalSceneData.class) {
                if(mInstance == null) {
                    mInstance = new CpuAbnormalSceneData();
                }
            }
        }
        return mInstance;
    }

    /**
     * Guards mData; every read or change of the map happens inside synchronized(mLockObj).
     */
    private Object mLockObj = new Object();
    private ArrayMap<String,List<LongUseCpuData>> mData = new ArrayMap<>();

    public ArrayList<String> getUseCpuLongTimeData() {
        // The cloud value is in hours and is applied only when positive, e.g. 2 gives 2*60*60*1000
        // = 7,200,000 ms; otherwise the previous window stays. The minimum count is always taken
        // from cloud config.
        int cloudValidTime = BoostCloudConfig.PowerSaverSceneCloud.getCpuSceneValidDataTime();
        if(cloudValidTime>0) {
            VALID_DATA_TIME = cloudValidTime * 60 * 60 * 1000L;
        }
        MIN_ABNORMAL_COUNT = BoostCloudConfig.PowerSaverSceneCloud.getCpuSceneMinCount();

        ArrayList<String> resultData = new ArrayList<>();
        synchronized (mLockObj) {
            long currTime = System.currentTimeMillis();
            Set<String> keyset = mData.keySet();
            for(String key : keyset) {
                List<LongUseCpuData> datas = mData.get(key);
                if(datas != null && !datas.isEmpty()) {
                    // Sorting oldest first puts all expired entries at the front, so they are
                    // removed before counting begins and the loop can stop early.
                    Collections.sort(datas, new LongCpuUseComparator());

                    log("getUseCpuLongTimeData datas=" + datas);

                    int count = 0;
                    int firstAbnoTime = 0;
                    int thirdAbnoTime = 0;
                    int firstAbnoBattery = 0;
                    int thirdAbnoBattery = 0;

                    Iterator<LongUseCpuData> iterator = datas.iterator();
                    while(iterator.hasNext()) {
                        LongUseCpuData data = iterator.next();
                        log("getUseCpuLongTimeData pkgName=" + key);
                        // Expired entries are deleted from the stored list itself, so the pruning
                        // persists. With a 1 h window and a threshold of 3, entries at now minus
                        // 90, 40, 20 and 5 minutes go as follows: the 90-minute one is removed,
                        // then counts reach 1, 2 and 3, and the report uses the 40-minute and
                        // 5-minute entries.
                        if(currTime - data.time > VALID_DATA_TIME) {
                            log("getUseCpuLongTimeData remove pkgName=" + key);
                            iterator.remove();
                        } else {
                            log("getUseCpuLongTimeData increment pkgName=" + key);
                            count++;
                            if(count == 1) {
                                firstAbnoTime = (int) (data.time / 1000);
                                firstAbnoBattery = data.batteryPercent;
                            } else if(count == MIN_ABNORMAL_COUNT) {
                                thirdAbnoTime = (int) (data.time / 1000);
                                thirdAbnoBattery = data.batteryPercent;
                            }

                            // Once the threshold is reached, the package is added and reported,
                            // and the break skips its remaining newer entries.
                            if (count >= MIN_ABNORMAL_COUNT) {
                                if(!resultData.contains(key)) {
                                    resultData.add(key);
                                    reportData(key,firstAbnoTime,thirdAbnoTime,firstAbnoBattery,thirdAbnoBattery);
                                }
                                break;
                            }
                        }
                    }
                }
            }
        }

        log("getUseCpuLongTimeData resultData=" + resultData);
        return resultData;
    }

    private void reportData(final String apk,final int time1,final int time3,
                            final int battery1,final int battery3) {
        log("reportData apk=" + apk + " & time1=" + time1 + " & time3=" + time3
                + " & battery1=" + battery1 + " & battery3=" + battery3);

        // Posted to the background handler, so the report runs off the calling thread and outside
        // the lock.
        BackgroundThread.getHandler().post(new Runnable() {
            @Override
            public void run() {
                cmlite_cpu_record.newInstance(apk, time1, time3, battery1, battery3).report();
            }
        });
    }

    /**
     * A null app is ignored; the first report for a package creates its list.
     */
    public void addCpuData(AbnormalCpuApp app) {
        if(app != null) {
            synchronized (mLockObj) {
                log("addCpuData pkgName=" + app.pkgName);
                long currTime = System.currentTimeMillis();
                LongUseCpuData data = new LongUseCpuData();
                data.app = app;
                data.time = currTime;
                data.batteryPercent = ServiceConfigManager.getInstanse(MoSecurityApplication.getInstance()).
                        getCurrentBatteryPercentage();

                if(mData.containsKey(app.pkgName)) {
                    List<LongUseCpuData> datas = mData.get(app.pkgName);
                    datas.add(data);
                } else {
                    List<LongUseCpuData> datas = new ArrayList<>();
                    datas.add(data);
                    mData.put(app.pkgName,datas);
                }
            }
        }
    }

    /**
     * Drops the package's whole history, so its count starts again from zero.
     */
    public void removeCpuData(String pkgName) {
        synchronized (mLockObj) {
            if(mData.containsKey(pkgName)) {
                log("removeCpuData pkgName=" + pkgName);
                mData.remove(pkgName);
            }
        }
    }

    /**
     * Messages go to the error log under tag long_cpu only if the local flag is true.
     */
    private void log(String msg) {
        final boolean FORCE_DEBUG = false;
        if(FORCE_DEBUG) {
            Log.e("long_cpu",msg);
        }
    }
}
