/*
 * Serves the CPU manager binder interface and a server-service lifecycle: it relays system CPU
 * readings and abnormal-app reports from ProcessCPUWatcherImpl into local state, and answers
 * queries from that state. onStart starts the impl only after initialize() has run. It registers a
 * broadcast receiver that feeds environment events back into the impl, and it rebuilds the
 * temperature watcher with a helper backed by ServiceConfigManager. onStop undoes these steps in
 * roughly reverse order. mAbnormalList is shared between the listener callbacks and the query
 * methods and is always used under its own lock, while every mTempWatcher call is serialized by
 * locking on that object.
 */
package com.alterel.watcher;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;

import com.alterel.acc.utils.DeviceUtils;
import com.alterel.configmanager.ServiceConfigManager;
import com.alterel.cpu.temp.dep.ICpuTempHelper;
import com.alterel.cpu.temp.dep.ITempWatcher;
import com.alterel.cpu.temp.utils.TempWatcher;
import com.alterel.libsinterface.common.CommonBridge;
import com.alterel.synipc.IProcessCpuManager;
import com.alterel.synipc.IServerService;
import com.ixvatra.security.MoSecurityApplication;

import java.util.ArrayList;
import java.util.List;

public class ProcessCPUWatcher extends IProcessCpuManager.Stub implements IServerService {
    protected static final String TAG = "ProcessCPUWatcher";
    /**
     * Set by initialize() and cleared by uninitialize(). onStart and onStop start or stop the impl
     * and its listener only while it is true, but they register and unregister the receiver and
     * the temperature watcher either way.
     */
    private boolean mInited = false;

    /**
     * Environment ids carried by EnvParameter.envId and handed to updateCurrentEnv. Values are
     * grouped by tens per event family: package 1-3, power 11-12, screen 31-33, network 41-42 and
     * phone 44.
     */
    public static final int ENVID_PKG_ADD = 1, ENVID_PKG_REMOVE = 2, ENVID_PKG_CHANGE = 3;
    public static final int ENVID_PWR_CONN = 11, ENVID_PWR_DISCONN = 12;
    public static final int ENVID_SCRN_OFF = 31, ENVID_SCRN_ON = 32, ENVID_USER_PSNT = 33;
    static public final int ENVID_CONN_CHANGE            = 41; //网络状态变化
    static public final int ENVID_WIFI_CHANGE             = 42; //Wifi状态变化
    public static final int ENVID_PHONE_STATE = 44; //电话状态变化

    private ProcessCPUWatcherImpl mWatcher = new ProcessCPUWatcherImpl();
    /**
     * Ties one encoded broadcast action to its envId and to two integers, delay and monitorTime,
     * that reach the impl unchanged through updateCurrentEnv; this class never reads them itself.
     */
    static class EnvParameter {
        EnvParameter(String e, int d, int id, int m) {
            this.event = e;
            this.delay = d;
            this.envId = id;
            this.monitorTime = m;
        }

        String event;
        int delay;
        int envId;
        int monitorTime;
    }

    private ArrayList<AbnormalCpuApp> mAbnormalList = new ArrayList<>();

    private ITempWatcher mTempWatcher = null;

    /**
     * 事件 action 以 Base64 编码保存，使用时解码
     */
    static final EnvParameter[] mEnvParam = new EnvParameter[] {
            new EnvParameter("YW5kcm9pZC5pbnRlbnQuYWN0aW9uLlBBQ0tBR0VfQURERUQ=", 60, ENVID_PKG_ADD, 60),
            new EnvParameter("YW5kcm9pZC5pbnRlbnQuYWN0aW9uLlBBQ0tBR0VfUkVNT1ZFRA==", 5, ENVID_PKG_REMOVE, 60),
            new EnvParameter("YW5kcm9pZC5pbnRlbnQuYWN0aW9uLlBBQ0tBR0VfQ0hBTkdFRA==", 5, ENVID_PKG_CHANGE, 30),

            new EnvParameter("YW5kcm9pZC5pbnRlbnQuYWN0aW9uLkFDVElPTl9QT1dFUl9DT05ORUNURUQ=", 10, ENVID_PWR_CONN, 90),
            new EnvParameter("YW5kcm9pZC5pbnRlbnQuYWN0aW9uLkFDVElPTl9QT1dFUl9ESVNDT05ORUNURUQ=", 10, ENVID_PWR_DISCONN, 30),

            new EnvParameter("YW5kcm9pZC5pbnRlbnQuYWN0aW9uLlNDUkVFTl9PRkY=", 30, ENVID_SCRN_OFF, 30),
            new EnvParameter("YW5kcm9pZC5pbnRlbnQuYWN0aW9uLlNDUkVFTl9PTg==", 5, ENVID_SCRN_ON, 30),
            new EnvParameter("YW5kcm9pZC5pbnRlbnQuYWN0aW9uLlVTRVJfUFJFU0VOVA==", 5, ENVID_USER_PSNT, 30),

            new EnvParameter("YW5kcm9pZC5uZXQuY29ubi5DT05ORUNUSVZJVFlfQ0hBTkdF", 5, ENVID_CONN_CHANGE, 30),
            new EnvParameter("YW5kcm9pZC5uZXQud2lmaS5XSUZJX1NUQVRFX0NIQU5HRUQ=", 5, ENVID_WIFI_CHANGE, 30),
            new EnvParameter("YW5kcm9pZC5pbnRlbnQuYWN0aW9uLlBIT05FX1NUQVRF", 5, ENVID_PHONE_STATE, 30),
    };

    /**
     * Maps an incoming broadcast to its EnvParameter by decoding every table entry's action and
     * comparing it with the intent's action. Intents with no action, or with an action not in the
     * table, are dropped.
     */
    BroadcastReceiver mEventChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            EnvParameter env = null;
            if (intent == null)
                return;

            String action = intent.getAction();

            if (TextUtils.isEmpty(action))
                return;

            for (int i = 0; i < mEnvParam.length; i++) {
                if (new String(Base64.decode(mEnvParam[i].event, 0)).equals(action)) {
                    env = mEnvParam[i];
                }
            }

            if (env == null)
                return;

            // While the impl reports an abnormal environment, only four events (ENVID_PKG_ADD,
            // ENVID_PWR_CONN, ENVID_SCRN_OFF, ENVID_SCRN_ON) may replace the current environment.
            // For example, an ENVID_WIFI_CHANGE broadcast is ignored until isNormalEnv() returns
            // true again.
            if (mWatcher.isNormalEnv() || env.envId == ENVID_PKG_ADD
                    || env.envId == ENVID_PWR_CONN || env.envId == ENVID_SCRN_OFF
                    || env.envId == ENVID_SCRN_ON) {
                mWatcher.updateCurrentEnv(env);
            }
        }
    };

    /**
     * Callbacks the impl invokes once addListener has run in onStart; they write the state read by
     * isCpuUsageHigh, getCpuUsage and getAbnormalCpuApps.
     */
    private IProcessCPUEventListener mListener = new IProcessCPUEventListener.Stub() {

        @Override
        public void onGetSystemCpuUsaege(float systemCPUPercent, long interval) throws RemoteException {
            mCpuUsageCurrent = systemCPUPercent;
            // The threshold is strict, so 0.5 exactly counts as not high and 0.51 as high. The raw
            // value is stored unchanged and interval is not used.
            if (systemCPUPercent > 0.5f) {
                mIsCpuUsageHigh = true;
            } else {
                mIsCpuUsageHigh = false;
            }
        }

        @Override
        public void onNotifyAbnormalApp(AbnormalCpuApp app) throws RemoteException {
            if (app == null)
                return;

            // contains and indexOf match through AbnormalCpuApp's equals, so a report that matches
            // an existing record updates that record in place instead of adding a second entry.
            // The incoming object is stored only when it is new, with both timestamps set to now.
            synchronized (mAbnormalList) {
                // 出现新异常app，放入异常列表，否则更新已有记录
                if (!mAbnormalList.contains(app)) {
                    app.firstAbnormalTime = System.currentTimeMillis();
                    app.lastAbnormalTime = System.currentTimeMillis();
                    mAbnormalList.add(app);
                } else {
                    // The stored record keeps its firstAbnormalTime and gains one abnormalCount
                    // per repeated report; the listed fields are overwritten from the report.
                    int index = mAbnormalList.indexOf(app);
                    AbnormalCpuApp updateApp = mAbnormalList.get(index);
                    updateApp.cpuUsage = app.cpuUsage;
                    updateApp.oom = app.oom;
                    updateApp.pid = app.pid;
                    updateApp.lastAbnormalTime = System.currentTimeMillis();
                    updateApp.abnormalCount++;
                    updateApp.lastOpenTime = app.lastOpenTime;
                    updateApp.isHighPriority = app.isHighPriority;

                    updateApp.isIOApp = app.isIOApp;
                    // The flag is copied only when the report has it true, so once a record has it
                    // set, later reports never clear it.
                    if (app.isTotalScreenOff)
                        updateApp.isTotalScreenOff = app.isTotalScreenOff;
                }

                // The scene data receives the incoming report for new and repeated apps alike,
                // while the list lock is still held.
                CpuAbnormalSceneData.getInstance().addCpuData(app);
            }
        }
    };

    private boolean mIsCpuUsageHigh = false;

    @Override
    public boolean isCpuUsageHigh() {
        return mIsCpuUsageHigh;
    }

    /**
     * Starts at 0.05 until the first system reading arrives; removeAbnormalCpuApp also lowers it
     * locally between readings.
     */
    private float mCpuUsageCurrent = 0.05f;

    @Override
    public float getCpuUsage() {
        return mCpuUsageCurrent;
    }

    @Override
    public List<AbnormalCpuApp> getAbnormalCpuApps() {
        // Builds a fresh list so callers can iterate without holding the lock. It holds the stored
        // record objects themselves, and records marked isIOApp stay in mAbnormalList but are left
        // out here.
        List<AbnormalCpuApp> cpuApps = new ArrayList<>();
        synchronized (mAbnormalList) {
            for (AbnormalCpuApp app : mAbnormalList) {
                if (app != null && !app.isIOApp) {
                    cpuApps.add(app);
                }
            }
        }
        return cpuApps;
    }

    @Override
    public boolean removeAbnormalCpuApp(String pkgName) {
        synchronized (mAbnormalList) {
            boolean needUpdateCpu = true;
            // Walks backwards so that removing index i does not shift the entries still to be
            // visited; every record with this package name is removed.
            for (int i = mAbnormalList.size() - 1; i >= 0; i--) {
                AbnormalCpuApp abApp = mAbnormalList.get(i);
                if (abApp.pkgName.equals(pkgName)) {
                    mAbnormalList.remove(i);
                    // Only the first match adjusts the CPU estimate: its cpuUsage is divided by
                    // 100 and subtracted, and the result is clamped to [0.02, 0.23]. For example,
                    // 0.30 minus usage 5 gives 0.25, which is stored as 0.23; 0.05 minus usage 10
                    // gives -0.05, which is stored as 0.02.
                    if (needUpdateCpu) {
                        // 不需要进行多个减操作
                        mCpuUsageCurrent -= (abApp.cpuUsage / 100f);
                        if (mCpuUsageCurrent < 0.02f) {
                            mCpuUsageCurrent = 0.02f;
                        } else if (mCpuUsageCurrent >= 0.23f) {
                            mCpuUsageCurrent = 0.23F;
                        }

                        mWatcher.fixAbnormalApp(pkgName);

                        needUpdateCpu = false;
                    }
                }
            }

            // Scene data is cleared for the package even when nothing matched. The return value is
            // true only if at least one record was removed.
            CpuAbnormalSceneData.getInstance().removeCpuData(pkgName);
            return !needUpdateCpu;
        }
    }

    @Override
    public void initialize() {
        mInited = true;
    }

    @Override
    public void uninitialize() {
        mInited = false;
        // Releases the temperature watcher under its lock. The impl, the receiver and the listener
        // are not touched here; onStop is what stops them.
        if (mTempWatcher != null) {
            synchronized (mTempWatcher) {
                mTempWatcher.uninit();
            }
        }
    }

    @Override
    public void onStart() {
        if (mInited) {
            mWatcher.start();
            mWatcher.addListener(mListener);
        }

        IntentFilter pkgFilter = new IntentFilter();
        // The first three table entries are the ENVID_PKG_* events, and they go into a filter with
        // the package data scheme because package broadcasts carry a package URI. The remaining
        // entries go into a plain filter, so the table must keep the package events first.
        for (int i = 0; i < 3; i++) {
            String action = new String(Base64.decode(mEnvParam[i].event, 0));
            pkgFilter.addAction(action);
        }
        pkgFilter.addDataScheme("package");

        IntentFilter filter = new IntentFilter();
        for (int i = 3; i < mEnvParam.length; i++) {
            String action = new String(Base64.decode(mEnvParam[i].event, 0));
            filter.addAction(action);
        }
        // The same receiver is registered with both filters, and the single unregisterReceiver in
        // onStop removes both registrations. A SecurityException leaves the receiver unregistered
        // without failing onStart.
        try {
            mWatcher.getContext().registerReceiver(mEventChangeReceiver, pkgFilter);
            mWatcher.getContext().registerReceiver(mEventChangeReceiver, filter);
        } catch (SecurityException ignored) {
        }

        // The watcher is created once and reused across restarts. Before init and startWatch, it
        // is stopped and uninitialized and mAppOpenNotify is unregistered, which pairs the
        // RegisterCallBack at the end with an earlier UnregisterCallBack on every onStart.
        if (mTempWatcher == null)
            mTempWatcher = new TempWatcher();
        if (mTempWatcher != null) {
            synchronized (mTempWatcher) {
                // 防止出现未正常反初始化情况，这里先强行停下来
                mTempWatcher.stopWatch();
                AppOpenWatcher.getInstance(mWatcher.getContext()).UnregisterCallBack(mAppOpenNotify);
                mTempWatcher.uninit();
                // init receives the BackgroundThread looper and a helper that loads and stores the
                // base temperature through ServiceConfigManager and forwards errors to
                // CommonBridge.rpException.
                mTempWatcher.init(mWatcher.getContext(), BackgroundThread.get().getLooper(), new ICpuTempHelper() {
                    @Override
                    public String getCpuBaseTemp() {
                        return ServiceConfigManager.getInstanse(
                                MoSecurityApplication.getInstance().getApplicationContext())
                                .getCpuBaseDepTemperature();
                    }

                    @Override
                    public void setCpuBaseTemp(String s) {
                        ServiceConfigManager.getInstanse(
                                MoSecurityApplication.getInstance().getApplicationContext())
                                .setCpuBaseDepTemerature(s);
                    }

                    @Override
                    public int getSpecifiedType() {
                        // Parses a built-in spec of ';'-separated 'type,brand' entries and returns
                        // the type of the first entry whose brand equals the device brand, or 0
                        // when none does. With the current single entry, a matching device gets 1.
                        // An entry with no comma, or a type that is not a number, is logged and
                        // skipped.
                        int i = 0;
                        String deviceBrand = DeviceUtils.GetPhoneBrand();
                        String specifiedInfo = "1,vivo;";
                        if (!TextUtils.isEmpty(specifiedInfo) && !TextUtils.isEmpty(deviceBrand)) {
                            String[] specifiedInfos = specifiedInfo.split(";");
                            if (specifiedInfos != null) {
                                for (String info : specifiedInfos) {
                                    if (TextUtils.isEmpty(info)) continue;
                                    String[] infoArray = info.split(",");
                                    if (infoArray != null) {
                                        String type = null;
                                        String brand = null;
                                        try {
                                            type = infoArray[0];
                                            brand = infoArray[1];
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        if (!TextUtils.isEmpty(type) && !TextUtils.isEmpty(brand) && brand.equals(deviceBrand)) {
                                            try {
                                                return Integer.parseInt(type);
                                            } catch (NumberFormatException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        return i;
                    }

                    @Override
                    public void rpException(Throwable e) {
                        CommonBridge.rpException(e);
                    }
                });
                mTempWatcher.startWatch();
                AppOpenWatcher.getInstance(mWatcher.getContext()).RegisterCallBack(mAppOpenNotify);
            }

        }
    }

    @Override
    public void onStop() {
        // One call removes both filter registrations of the receiver. The temperature watcher is
        // stopped but stays initialized, so a later onStart reinitializes it and uninitialize()
        // releases it.
        try {
            mWatcher.getContext().unregisterReceiver(mEventChangeReceiver);
        } catch (SecurityException ignored) {
        }

        if (mTempWatcher != null) {
            synchronized (mTempWatcher) {
                mTempWatcher.stopWatch();
                AppOpenWatcher.getInstance(mWatcher.getContext()).UnregisterCallBack(mAppOpenNotify);
            }
        }

        if (mInited) {
            mWatcher.removeListener(mListener);
            mWatcher.stop();
        }
    }

    @Override
    public void onIdle() {
    }

    @Override
    public float getTemperature(int type) throws RemoteException {
        // Falls back to 40 when no temperature watcher exists yet, which is the case before the
        // first onStart; otherwise it returns the watcher's reading for the given type under its
        // lock.
        float temperature = 40f;
        if (mTempWatcher != null) {
            synchronized (mTempWatcher) {
                temperature = mTempWatcher.getTemperature(type);
            }
        }

        return temperature;
    }

    /**
     * Launch listener registered with AppOpenWatcher during onStart; only OnAppLaunch acts, and
     * the two usage-change callbacks do nothing.
     */
    private IAppLaunchNotify mAppOpenNotify = new IAppLaunchNotify() {
        @Override
        public IBinder asBinder() {
            return null;
        }

        @Override
        public void OnAppUsageChange(String currentTopPkgName, int currentTopPkgActivityCount
                , String previousPkgName) throws RemoteException {
        }

        @Override
        public void OnAppUsageChangeEx(RunningTaskModel currentTask, RunningTaskModel preTask)
                throws RemoteException {
        }

        @Override
        public void OnAppLaunch(String pkgName, long time, String activityName)
                throws RemoteException {
            if (mTempWatcher != null) {
                synchronized (mTempWatcher) {
                    // Current-temperature watching runs only while the launched app is this app's
                    // own package, and any other launch stops it. Every launch is also passed to
                    // the impl as the foreground app.
                    if (mWatcher.getContext().getPackageName().equals(pkgName)) {
                        mTempWatcher.startWatchForCurrentTemperature();
                    } else {
                        mTempWatcher.stopWatchForCurrentTemperature();
                    }
                }
            }
            mWatcher.setFgApp(pkgName);
        }
    };
}
