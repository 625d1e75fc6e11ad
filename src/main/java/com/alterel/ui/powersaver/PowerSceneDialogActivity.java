/*
 * Transparent host activity that shows one power-saver scene dialog, then finishes. The dialog
 * covers abnormal CPU apps, abnormal GPS apps or a charging session. The static starters pack the
 * origin and either a package list or a battery parcel into the extras. onCreate validates the
 * extras and builds the dialog text. A PowerSaverSceneDialogManager records the showing time, the
 * last shown type and the ignore count. Buttons, dismissal, the home key and leaving the screen
 * each set mReportOp, post a report to the background thread and call finishSelf.
 */
package com.alterel.ui.powersaver;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;

import com.alterel.acc.ui.AppStandbyActivity;
import com.alterel.acc.utils.DialogUtils;
import com.alterel.common.Commons;
import com.alterel.commonactivity.GATrackedBaseActivity;
import com.alterel.func.cache.LabelNameUtil;
import com.alterel.process.abnormaldetection.AbnormalNotificationManager;
import com.alterel.synipc.IProcessCpuManager;
import com.alterel.synipc.ServiceManager;
import com.alterel.util.PackageUtil;
import com.alterel.watcher.BackgroundThread;
import com.ixvatra.security.util.MyAlertDialog;
import com.speed.booster.cn.R;

import java.util.ArrayList;
import java.util.List;

public class PowerSceneDialogActivity extends GATrackedBaseActivity {

    private static final String EXTRAS_FROM = "extras_from";
    private static final String EXTRAS_PKG_LIST = "extras_pkg_list";
    public static final String EXTRAS_BATTERY_DATA = "extras_battery_data";

    /**
     * Origin codes used in the extras. They differ from the manager's scene types (CPU is 1 here
     * but 2 there), so showDialog maps them explicitly.
     */
    public static final int FROM_CPU_ABNORMAL = 1;
    public static final int FROM_GPS_ABNORMAL = 2;
    public static final int FROM_BATTERY_CHARGING = 3;

    private int mFromWere = 0;
    private List<String> mPkgList = null;
    private SceneBatteryParcel mBatteryData = null;
    private MyAlertDialog mDialog;
    private boolean mFinished = false;
    /**
     * Outcome code for reporting: 0 nothing yet, 1 shown, 2 positive click, 3 click types 2 or 3,
     * 4 click type 4, 5 home key, 6 left without a click.
     */
    private byte mReportOp = 0;
    private PowerSaverSceneDialogManager mDialogMgr;

    /**
     * Returns false and starts nothing when the context is null or the list is null or empty.
     */
    public static boolean startPowerSceneDialogActivity(Context ctx,
                                                        int fromWhere, ArrayList<String> pkgList) {
        boolean bRet = false;
        if (ctx != null && pkgList != null && !pkgList.isEmpty()) {
            Bundle bundle = new Bundle();
            bundle.putStringArrayList(EXTRAS_PKG_LIST, pkgList);
            bRet = startPowerSceneDialogActivity(ctx, fromWhere, bundle);
        }
        return bRet;
    }

    /**
     * Starting from a non-activity context such as a service requires FLAG_ACTIVITY_NEW_TASK. With
     * a null bundle no extras are set, so parseIntent fails and the activity finishes at once. The
     * result is whatever Commons.startActivity returns.
     */
    public static boolean startPowerSceneDialogActivity(Context ctx,
                                                        int fromWhere,
                                                        Bundle bundle) {
        Intent intent = new Intent(ctx, PowerSceneDialogActivity.class);
        if (!(ctx instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        if (bundle != null) {
            bundle.putInt(EXTRAS_FROM, fromWhere);
            intent.putExtras(bundle);
        }
        return Commons.startActivity(ctx, intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.style.Transparent);
        Commons.cancelActivityTransition(this);
        // An invalid intent finishes the activity without showing a dialog or reporting.
        boolean valid = parseIntent();
        if (!valid) {
            finishSelf();
        } else {
            showDialog();
        }
    }

    /**
     * Requires an intent with extras. The CPU and GPS origins also need a non-empty package list,
     * and charging needs a battery parcel. A missing origin reads as 0.
     */
    private boolean parseIntent() {
        boolean valid = true;
        Intent intent = getIntent();
        if (intent == null) {
            valid = false;
        } else {
            Bundle bundle = intent.getExtras();
            if (bundle == null) {
                valid = false;
            } else {
                mFromWere = bundle.getInt(EXTRAS_FROM);
                if (mFromWere == FROM_CPU_ABNORMAL || mFromWere == FROM_GPS_ABNORMAL) {
                    mPkgList = bundle.getStringArrayList(EXTRAS_PKG_LIST);
                    if (mPkgList == null || mPkgList.isEmpty()) {
                        valid = false;
                    }
                }else if(mFromWere == FROM_BATTERY_CHARGING){
                    mBatteryData = bundle.getParcelable(EXTRAS_BATTERY_DATA);
                    if(mBatteryData == null){
                        valid = false;
                    }
                }
            }
        }
        return valid;
    }

    private void showDialog() {
        DialogUtils.SceneDialogSetting setting = new DialogUtils.SceneDialogSetting();
        if (mFromWere == FROM_CPU_ABNORMAL) {
            // The list is copied so the dialog settings don't share the activity's list.
            setting.pkgList = new ArrayList<>(mPkgList);
            mDialogMgr = new PowerSaverSceneDialogManager(PowerSaverSceneDialogManager.TYPE_CPU_ABNORMAL_SCENE);
            setting.title = getString(R.string.scene_cpu_abnormal_dialog_title);

            // type 1 is the single-app text with the app label; type 2 is the multi-app text with
            // the count, so three packages give "3".
            if (setting.pkgList.size() == 1) {
                setting.type = 1;
                setting.descText = getString(R.string.scene_cpu_abnormal_dialog_single_app_desc,
                        LabelNameUtil.getInstance().getLabelNameOut(setting.pkgList.get(0), null));

            } else {
                setting.type = 2;
                setting.descText = getString(R.string.scene_cpu_abnormal_dialog_multi_app_desc,
                        String.valueOf(setting.pkgList.size()));
            }

            setting.posBtnText = getString(R.string.scene_cpu_abnormal_dialog_pos_btn_text);
            setting.negBtnText = getString(R.string.scene_cpu_abnormal_dialog_neg_btn_text);

        } else if (mFromWere == FROM_GPS_ABNORMAL) {
            setting.pkgList = new ArrayList<>(mPkgList);
            mDialogMgr = new PowerSaverSceneDialogManager(PowerSaverSceneDialogManager.TYPE_GPS_ABNORMAL_SCENE);
            setting.title = getString(R.string.scene_gps_dialog_title);
            if (setting.pkgList.size() == 1) {
                setting.type = 1;
                setting.descText = getString(R.string.scene_gps_dialog_single_app_desc,
                        LabelNameUtil.getInstance().getLabelNameOut(setting.pkgList.get(0), null));
                setting.ignoreText = getString(R.string.scene_gps_dialog_single_app_ignore_desc);
                // Wraps the ignore text in underline tags.
                setting.ignoreText = "<u>" + setting.ignoreText + "</u>";
            } else {
                setting.type = 2;
                setting.descText = getString(R.string.scene_gps_dialog_multi_app_desc,
                        String.valueOf(setting.pkgList.size()));
                setting.ignoreText = getString(R.string.scene_gps_dialog_multi_app_ignore_text);
                setting.ignoreText = "<u>" + setting.ignoreText + "</u>";
            }
            setting.posBtnText = getString(R.string.scene_gps_dialog_pos_btn_text);
            setting.negBtnText = getString(R.string.scene_gps_dialog_neg_btn_text);

        } else if (mFromWere == FROM_BATTERY_CHARGING) {
            mDialogMgr = new PowerSaverSceneDialogManager(PowerSaverSceneDialogManager.TYPE_BATTERY_CHARGING);
            setting.type = 3;
            setting.title = getString(R.string.scene_battery_charging_dialog_title);
            int time = mBatteryData.mTimeMins;
            // Sessions of 20 minutes or more get the long-time text with minutes and percent, so
            // 25 and 80 give "25" and "80%". Shorter sessions get fixed text.
            if(time >= 20){
                setting.descText = getString(R.string.scene_battery_charging_dialog_long_time_desc, String.valueOf(time)
                        , String.valueOf(mBatteryData.mBatteryPercent) + "%");
                setting.subDescText = getString(R.string.scene_battery_charging_dialog_long_time_subdesc);
                setting.negBtnText = getString(R.string.scene_battery_charging_dialog_long_time_neg_btn_text);
                setting.posBtnText = getString(R.string.scene_battery_charging_dialog_long_time_pos_btn_text);
            }else{
                setting.descText = getString(R.string.scene_battery_charging_dialog_short_time_desc);
                setting.subDescText =  getString(R.string.scene_battery_charging_dialog_short_time_subdesc);
                setting.negBtnText = getString(R.string.scene_battery_charging_dialog_short_time_neg_btn_text);
                setting.posBtnText = getString(R.string.scene_battery_charging_dialog_short_time_pos_btn_text);
            }
        }

        setting.dialogCallBack = new DialogUtils.IDialogCallBack() {

            @Override
            public void onShow() {
                // Marks the dialog as shown. saveShowTime stores the time and this scene's type,
                // so lower-typed scenes are held back until dismissal.
                mReportOp = 1;
                if (mDialogMgr != null) {
                    mDialogMgr.saveShowTime();
                }
                reportData();
            }

            @Override
            public void onDismiss(int clickType) {
                boolean bClickType = false;
                // Click type 1 is the positive button. It opens AppStandbyActivity with this
                // origin's code and the packages. For CPU it first clears those apps from the
                // abnormal list and cancels the notification.
                if (clickType == 4) {
                    mReportOp = 4;
                }else if (clickType == 1) {
                    bClickType = true;
                    mReportOp = 2;
                    if(mFromWere == FROM_GPS_ABNORMAL){
                        AppStandbyActivity.gotoAppStandbyActivity(PowerSceneDialogActivity.this, 6, false, 0, mPkgList.toArray(new String[mPkgList.size()]));

                    }else if(mFromWere == FROM_CPU_ABNORMAL){
                        removeData();
                        AbnormalNotificationManager.NotifyUtils.cancelAbnormalNotification();
                        AppStandbyActivity.gotoAppStandbyActivity(PowerSceneDialogActivity.this, 7, false, 0, mPkgList.toArray(new String[mPkgList.size()]));
                    } else if (mFromWere == FROM_BATTERY_CHARGING){
                        AppStandbyActivity.gotoAppStandbyActivity(PowerSceneDialogActivity.this, 8, false, 0);
                    }
                } else if (clickType == 2 || clickType == 3) {
                    mReportOp = 3;
                }

                // Clearing the shown type releases the priority hold. Only a positive click resets
                // the ignore count; every other dismissal adds one.
                if (mDialogMgr != null) {
                    mDialogMgr.resetShowType();
                    mDialogMgr.setIgnoreCount(bClickType);
                }
                reportData();
                finishSelf();
            }
        };

        mDialog = DialogUtils.showSceneDialog(this, setting);
    }

    private void removeData() {
        // Runs on the background thread, which reads mPkgList when it runs.
        BackgroundThread.getHandler().post(new Runnable() {

            @Override
            public void run() {
                if (mFromWere == FROM_CPU_ABNORMAL) {
                    IProcessCpuManager pcm = (IProcessCpuManager) ServiceManager
                            .getInstance().getService(
                                    ServiceManager.PROCESS_CPU_MANAGER);
                    if (pcm != null) {
                        for (String pkgName : mPkgList) {
                            // Each removal is caught separately, so one failed remote call doesn't
                            // stop the rest.
                            try {
                                pcm.removeAbnormalCpuApp(pkgName);
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
        //处于onStop，说明Activity不再可见了
        if (mReportOp == 0 || mReportOp == 1) { //任何点击都没有
            // The click and home-key handlers already reported codes 2 to 5, so code 6 is sent
            // here only for a dialog that was left unanswered.
            mReportOp = 6;
            reportData();
            finishSelf();
        }
    }

    @Override
    public void dealHomeKey() {
        super.dealHomeKey();
        // The home key closes any open dialog, reports outcome 5 and finishes.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        mReportOp = 5;
        reportData();
        finishSelf();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Set before dismissing so any later finishSelf call does nothing.
        mFinished = true;
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    /**
     * Guarded by mFinished so finish and the transition cancel run at most once, though several
     * paths call this method.
     */
    private void finishSelf() {
        if (!mFinished) {
            mFinished = true;
            finish();
            Commons.cancelActivityTransition(this);
        }
    }

    private void reportData() {
        // The package list and outcome are copied on the calling thread before posting to the background.
        final byte reportOp = mReportOp;
        final List<String> reportList = new ArrayList<String>();
        if (mPkgList != null && !mPkgList.isEmpty()) {
            reportList.addAll(mPkgList);
        }
        BackgroundThread.getHandler().post(new Runnable() {

            @Override
            public void run() {
                // Each package becomes an entry such as "pkg(true)_", with isSystemApp in
                // parentheses and a trailing underscore. An empty list is sent as "null".
                StringBuilder pkgList = new StringBuilder();
                if (reportList.isEmpty()) {
                    pkgList.append("null");
                } else {
                    for (String pkg : reportList) {
                        pkgList.append(pkg).append("(");
                        pkgList.append(PackageUtil.isSystemApp(pkg))
                                .append(")");
                        pkgList.append("_");
                    }
                }
                // txttype is 0 with no battery data, 1 for a session of 20 minutes or more, and 2
                // for a shorter one. For example, 15 minutes at 60 percent sends 2, 60 and 15.
                byte txttype = 0;
                byte chargebattery = 0;
                int chargetime = 0;
                if (mBatteryData != null) {
                    if (mBatteryData.mTimeMins >= 20) {
                        txttype = 1;
                    } else {
                        txttype = 2;
                    }
                    // The percent is narrowed to byte for the report.
                    chargebattery = (byte) mBatteryData.mBatteryPercent;
                    chargetime = mBatteryData.mTimeMins;
                }
                cmlite_standby_scenario.newIntance(reportOp, mFromWere, reportList.size(), pkgList.toString(), txttype, chargebattery, chargetime)
                        .report();
            }
        });
    }
}
