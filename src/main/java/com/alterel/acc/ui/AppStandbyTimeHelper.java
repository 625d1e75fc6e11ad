/*
 * Holds process-wide standby state in a singleton created on first use: the last standby time, the
 * appointed packages to force-stop, a cache of scanned process models, and flags for the
 * accessibility authorization round trip. Each list is guarded by locking on itself, while the
 * times and flags are plain fields. Authorization starts with gotoAccSettingsPage, which sets the
 * back flag and opens accessibility settings. authorizeSuccessBack then clears the flag and
 * relaunches the caller's activity class with the stored source.
 */
package com.alterel.acc.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.alterel.acc.utils.AccReportUtils;
import com.alterel.common.Commons;
import com.alterel.configmanager.ServiceConfigManager;
import com.alterel.func.process.ProcessModel;
import com.alterel.util.PackageUtil;
import com.ixvatra.security.MoSecurityApplication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AppStandbyTimeHelper {
    private static final boolean DEBUG = false;
    private static AppStandbyTimeHelper mInstance = null;
    /**
     * Stays 0 until a standby is recorded. AppStandbyActivity measures the two-minute window from
     * this value.
     */
    private long mlLastAppStandbySysTime = 0;
    /**
     * Stamp of the cached scan, reloaded by setProcModels. mlLastCacheScanSysTime records which
     * stamp was already handed out.
     */
    private long mlCurCacheScanSysTime = 0;
    private long mlLastCacheScanSysTime = 0;
    private long mlStartScanSysTimeMS = 0;
    private final List<ProcessModel> mlistProcModels = new ArrayList();
    private final List<String> mlistAppointForcestopPkgs = new ArrayList();
    private boolean mIsAuthorizeBack = false;
    private Activity mAct = null;
    private int mAuthorizeFrom = 0;
    private boolean mIsOnDestroy = false;

    public static AppStandbyTimeHelper getInstance() {
        // Created under a class-level lock, with a second null check inside so concurrent first
        // calls build only one instance.
        if (mInstance == null) {
            synchronized (AppStandbyTimeHelper.class) {
                if (mInstance == null) {
                    mInstance = new AppStandbyTimeHelper();
                }
            }
        }
        return mInstance;
    }

    public void setAppointForcestopPkgs(String[] listPkgs) {
        synchronized (this.mlistAppointForcestopPkgs) {
            // A null or empty array leaves the earlier list as it is. Only clearAppointPkgs
            // empties it.
            if (!(listPkgs == null || listPkgs.length <= 0)) {
                this.mlistAppointForcestopPkgs.clear();
                this.mlistAppointForcestopPkgs.addAll(Arrays.asList(listPkgs));
            }
        }
    }

    public List<ProcessModel> getAppointForcestopProcessModels() {
        synchronized (this.mlistAppointForcestopPkgs) {
            List<ProcessModel> listForcestopModels = new ArrayList();
            for (String strPkgName : this.mlistAppointForcestopPkgs) {
                if (!TextUtils.isEmpty(strPkgName)) {
                    ProcessModel model = new ProcessModel();
                    model.setChecked(true);
                    model.mIsHide = false;
                    // Each model is marked type 2, checked and visible. System apps get strategy 1
                    // and all others get strategy 2.
                    model.type = 2;
                    boolean isSysApp = PackageUtil.isSystemApp(strPkgName);
                    if (!isSysApp) {
                        model.setCleanStrategy(2);
                    } else {
                        model.setCleanStrategy(1);
                    }
                    model.setPkgName(strPkgName);
                    listForcestopModels.add(model);
                }
            }
            return listForcestopModels;
        }
    }

    public void clearAppointPkgs() {
        synchronized (this.mlistAppointForcestopPkgs) {
            this.mlistAppointForcestopPkgs.clear();
        }
    }

    public void setAppStandbySysTime(long lSysTime) {
        this.mlLastAppStandbySysTime = lSysTime;
    }

    public long getLastAppStandbySysTime() {
        return this.mlLastAppStandbySysTime;
    }

    public void setProcModels(List<ProcessModel> models) {
        synchronized (this.mlistProcModels) {
            this.mlistProcModels.clear();
            if (models != null) {
                this.mlistProcModels.addAll(models);
            }
            // The stamp comes from the stored "boost_last_scan_time", not from the models.
            this.mlCurCacheScanSysTime = ServiceConfigManager.getInstanse(MoSecurityApplication.getInstance().getApplicationContext()).getLongValue("boost_last_scan_time", 0);
        }
    }

    public void updateStartScanTime(long lTimeMS) {
        this.mlStartScanSysTimeMS = lTimeMS;
    }

    public void clearProcModels() {
        synchronized (this.mlistProcModels) {
            this.mlistProcModels.clear();
        }
    }

    public long getStartScanSysTime() {
        return this.mlStartScanSysTimeMS;
    }

    // Returns the cached models only once per new scan; null if already handed out
    public List<ProcessModel> getProcModelsForResultPage() {
        synchronized (this.mlistProcModels) {
            List<ProcessModel> list;
            // For example, if the stored stamp reads 5000, the first call copies the list and
            // records 5000. Later calls return null until setProcModels loads a different stamp.
            if (this.mlLastCacheScanSysTime == this.mlCurCacheScanSysTime) {
                list = null;
            } else {
                this.mlLastCacheScanSysTime = this.mlCurCacheScanSysTime;
                list = new ArrayList(this.mlistProcModels);
            }
            return list;
        }
    }

    public void setAuthorizeBack(boolean needBack) {
        this.mIsAuthorizeBack = needBack;
    }

    public boolean isAuthorizeBack() {
        return this.mIsAuthorizeBack;
    }

    public void setAuthorizeFrom(int fromWhere) {
        this.mAuthorizeFrom = fromWhere;
    }

    public boolean gotoAccSettingsPage(Activity act) {
        boolean startActivity;
        if (act == null || act.isFinishing()) {
            startActivity = false;
        } else {
            // The back flag is set before the settings page starts and stays set even if the start
            // fails. Null or finishing activities return false.
            getInstance().setAuthorizeBack(true);
            Intent intent = new Intent("android.settings.ACCESSIBILITY_SETTINGS");
            intent.setFlags(1142947840);
            startActivity = Commons.startActivity(act, intent);
        }
        return startActivity;
    }

    public void authorizeSuccessBack(Activity act) {
        if (act != null && !act.isFinishing()) {
            getInstance().setAuthorizeBack(false);
            Intent intent = new Intent(act, act.getClass());
            intent.setFlags(337707008);
            // Uses the same key as AppStandbyActivity's source extra, so the relaunched screen
            // keeps its entry source.
            intent.putExtra("extras_from", this.mAuthorizeFrom);
            Commons.startActivity(MoSecurityApplication.getInstance(), intent);
            // Reports only when a source was stored, then resets it to 0 for the next round trip.
            if (this.mAuthorizeFrom != 0) {
                AccReportUtils.reportAccOpenGuide(2, true, this.mAuthorizeFrom);
            }
            setAuthorizeFrom(0);
        }
    }

    @TargetApi(11)
    public void goBackFromOptimize(Activity activity) {
        // Sets the pre-destroy flag so that an AppStandbyActivity instance brought back without
        // onCreate skips its onStart work. The launch uses the application context.
        getInstance().setPreOnDestroy(true);
        Context context = MoSecurityApplication.getInstance().getApplicationContext();
        Intent intent = new Intent(activity, activity.getClass());
        intent.addFlags(268435456);
        intent.addFlags(1610694656);
        Commons.startActivity(context, intent);
    }

    public void setPreOnDestroy(boolean isDestroy) {
        this.mIsOnDestroy = isDestroy;
    }

    public boolean isPreOnDestroy() {
        return this.mIsOnDestroy;
    }
}
