/*
 * Runs one app-standby boost on a transparent screen and then closes itself through the event bus.
 * Callers use gotoAppStandbyActivity, which puts the entry source, the result mode and an optional
 * package list into the intent. onCreate reads these through parseIntent, which may mark the run
 * as already boosted. onStart then either reports that earlier boost at once or starts
 * AppStandbyUtils. The AppStandbyUtils callback shows the scanning view, starts the boost when the
 * scan animation ends, and shows a toast with the outcome. Every close path goes through
 * finishSelf, which only pushes events; finish is called when the activity's own finish event
 * returns through onEvent.
 */
package com.alterel.acc.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import client.core.Core;
import client.core.model.Event;
import client.core.model.EventListener;

import com.alterel.acc.client.AccClientUtils;
import com.alterel.acc.utils.AccReportUtils;
import com.alterel.acc.utils.ActivityHook;
import com.alterel.boost.powerengine.process.clond.ProcCloudDefine;
import com.alterel.boost.ui.widget.BatteryScanningLayout;
import com.alterel.common.Commons;
import com.alterel.common.LauncherUtil;
import com.alterel.commonactivity.BaseTitleActivity;
import com.alterel.commonactivity.FontFitTextView;
import com.alterel.configmanager.ServiceConfigManager;
import com.alterel.service.LocalService;
import com.alterel.util.MiscUtils;
import com.ixvatra.security.MoSecurityApplication;
import com.ixvatra.security.main.engine.event.MEAppStandByEvent;
import com.speed.booster.cn.R;

public class AppStandbyActivity extends BaseTitleActivity implements EventListener {
    private static final String EXTRAS_FROM = "extras_from";
    private static final String EXTRAS_NEED_RESULT = "extras_need_result";
    private static final String EXTRAS_PKGS = "extras_pkgs";
    /**
     * Entry-source codes. They are stored in mFromWhere and decide launch flags, the
     * boost-interval check and entrance reporting.
     */
    public static final int FROM_BATTERY_CHARING_LOW = 8;
    public static final int FROM_CPU_ABNORMAL_PAGE = 7;
    public static final int FROM_HOME_SHORTCUT = 2;
    public static final int FROM_INDOOR_DIALOG = 6;
    public static final int FROM_LONG_PRESS_HOME = 4;
    public static final int FROM_MAIN_LIST_ITEM = 5;
    public static final int FROM_MAIN_RESULT_GUIDE_DIALOG = 3;
    public static final int FROM_MAIN_RESULT_VIEW = 1;
    /**
     * Two minutes in milliseconds. Some entries within this time of the last recorded standby time
     * count as already boosted.
     */
    private static final long MIN_BOOST_INTERVAL_TIME = 120000;
    /**
     * Result codes that finishSelf sends in MEAppStandByEvent.
     */
    public static final int RESULT_TYPE_AUTHORIZE_CANCEL = 3;
    public static final int RESULT_TYPE_BOOSTED = 1;
    public static final int RESULT_TYPE_BOOST_JUST_NOW = 2;
    private AppStandbyUtils mAppStandbyUtils;
    private int mFromWhere = 0;
    private BatteryScanningLayout mScanningView;
    private View mScanningViewContainer;
    private View mTitleContainerView;
    private FontFitTextView mTitleView;
    /**
     * A value of 0 means no result was set, and finishSelf then pushes only the finish event.
     */
    private int mResultType = 0;
    /**
     * Package names from the intent, passed to initAppStandby. This is null when the caller gave
     * none.
     */
    private String[] mlistAppointForcestopPkgs = null;
    /**
     * Set by parseIntent. When set, onStart reports a finished boost instead of running one.
     */
    private boolean mIsBoosted = false;
    /**
     * Set when authorization starts without permission. mIsShowedToast below limits the
     * unauthorized toast to one per activity instance.
     */
    private boolean mNeedShowToast = false;
    private boolean mIsShowedToast = false;
    /**
     * True from the callback's onStart until onFinished. While it is set, onKeyDown swallows the
     * back key.
     */
    private boolean mIsStartForceStop = false;
    private Handler mHandler = new Handler();
    /**
     * True while the scanning view is shown. Title taps, the home key and the back key close the
     * screen only while it is set.
     */
    private boolean mIsScanning = false;
    /**
     * Makes sure the scan animation's end starts the boost only once.
     */
    private boolean mbScanFinish = false;
    /**
     * Receives each stage of the boost from AppStandbyUtils and drives the view, the toast and the
     * result type.
     */
    private AppStandbyUtils.IAccBoostCallBack mCallBack = new AppStandbyUtils.IAccBoostCallBack() {
        public void onFinished(boolean isCleaned, boolean bForceUpdateCleanTime) {
            AppStandbyActivity.this.mIsStartForceStop = false;

            String boostResultStr = "";
            int boostCount = ServiceConfigManager.getInstanse(MoSecurityApplication.getInstance()).getLastAppStandByAppCount();
            boolean isCreate = ServiceConfigManager.getInstanse(MoSecurityApplication.getInstance()).isCreateAppStandByShortcut();

            // If nothing was cleaned or the stored count is zero, the generic "boosted" text is
            // shown instead of the count.
            if (!isCleaned || boostCount <= 0) {
                boostResultStr = AppStandbyActivity.this.getString(R.string.acc_tag_app_standby_boosted);
            } else {
                boostResultStr = AppStandbyActivity.this.getString(R.string.acc_tag_app_standby_success, "" + boostCount);
                // Indoor-dialog and CPU-page entries do not record the time here, so they do not
                // start the two-minute window. bForceUpdateCleanTime can still record it below.
                if (!(AppStandbyActivity.this.mFromWhere == FROM_INDOOR_DIALOG || AppStandbyActivity.this.mFromWhere == FROM_CPU_ABNORMAL_PAGE)) {
                    AppStandbyTimeHelper.getInstance().setAppStandbySysTime(System.currentTimeMillis());
                }
                // First successful boost: create the home shortcut once
                if (!isCreate) {
                    // Inside this branch !isCreate is always true, so the flag is stored as set
                    // before the shortcut is made. The toast text then changes to the shortcut
                    // message.
                    ServiceConfigManager.getInstanse(MoSecurityApplication.getInstance()).setIsCreateAppStandByShortcut(!isCreate);
                    LauncherUtil.createAppStandbyShortcut(MoSecurityApplication.getInstance());
                    boostResultStr = AppStandbyActivity.this.getString(R.string.acc_tag_app_standby_shortcut_create_toast);
                }
            }
            if (bForceUpdateCleanTime) {
                AppStandbyTimeHelper.getInstance().setAppStandbySysTime(System.currentTimeMillis());
            }
            Context context = MoSecurityApplication.getInstance();
            SystemToast.showToast(context, boostResultStr, true);
            // A false isCleaned gives RESULT_TYPE_BOOST_JUST_NOW. For example, onStart's
            // already-boosted path calls onFinished(false, false), which gives 2.
            AppStandbyActivity.this.mResultType = !isCleaned ? RESULT_TYPE_BOOST_JUST_NOW : RESULT_TYPE_BOOSTED;
            AppStandbyActivity.this.finishSelf();
        }

        public void onAuthorizeCancel() {
            AppStandbyActivity.this.mResultType = RESULT_TYPE_AUTHORIZE_CANCEL;
            AppStandbyActivity.this.finishSelf();
        }

        public void onStart() {
            AppStandbyActivity.this.mIsStartForceStop = true;
        }

        public void onAuthorizeStart() {
            // Sets mNeedShowToast only the first time authorization starts while mAppStandbyUtils
            // exists and is not authorized. onStart shows the toast later.
            if (!(AppStandbyActivity.this.mNeedShowToast || AppStandbyActivity.this.mAppStandbyUtils == null || AppStandbyActivity.this.mAppStandbyUtils.isAuthorized())) {
                AppStandbyActivity.this.mNeedShowToast = true;
            }
        }

        public void onStartScanning() {
            // Posts to mHandler, which was created with the activity on its thread, so the view
            // change and scan start run there whichever thread calls back.
            if (AppStandbyActivity.this.mHandler != null) {
                AppStandbyActivity.this.mHandler.post(new Runnable() {
                    public void run() {
                        AppStandbyActivity.this.showScanningView();
                        if (AppStandbyActivity.this.mAppStandbyUtils != null) {
                            AppStandbyActivity.this.mAppStandbyUtils.startScanApp();
                        }
                        if (ProcCloudDefine.DEBUG) {
                            Log.d("ProcessModel_Scanning", "onStartScanning");
                        }
                    }
                });
            }
        }

        public void onShowWindow() {
            // The scanning flag clears at once, but the view is hidden 200 ms later.
            AppStandbyActivity.this.mIsScanning = false;
            if (AppStandbyActivity.this.mHandler != null) {
                AppStandbyActivity.this.mHandler.postDelayed(new Runnable() {
                    public void run() {
                        AppStandbyActivity.this.dismissScanningView();
                        if (ProcCloudDefine.DEBUG) {
                            Log.d("ProcessModel_onShowWindow", "onShowWindow");
                        }
                    }
                }, 200);
            }
        }
    };

    /**
     * Same as the overload below with no package list.
     */
    public static void gotoAppStandbyActivity(Context context, int from, boolean needResult, int requestCode) {
        gotoAppStandbyActivity(context, from, needResult, requestCode, null);
    }

    public static void gotoAppStandbyActivity(Context context, int from, boolean needResult, int requestCode, String[] listPkgNames) {
        Intent intent = new Intent(context, AppStandbyActivity.class);
        intent.putExtra(EXTRAS_FROM, from);
        intent.putExtra(EXTRAS_NEED_RESULT, needResult);
        // A null or empty list leaves the extra out, so parseIntent reads null.
        if (!(listPkgNames == null || listPkgNames.length <= 0)) {
            intent.putExtra(EXTRAS_PKGS, listPkgNames);
        }
        // Launches from the shortcut, long press, indoor dialog, CPU page or low-battery charging
        // entry get extra launch flags.
        if (from == FROM_HOME_SHORTCUT || from == FROM_LONG_PRESS_HOME || FROM_INDOOR_DIALOG == from || FROM_CPU_ABNORMAL_PAGE == from || FROM_BATTERY_CHARING_LOW == from) {
            intent.addFlags(402653184);
        }
        // When needResult is true, context must be an Activity because of the cast below.
        if (!(context instanceof Activity)) {
            intent.addFlags(335544320);
        }
        if (!needResult) {
            context.startActivity(intent);
        } else {
            ((Activity) context).startActivityForResult(intent, requestCode);
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        ActivityHook.hookOrientation(this);
        // API 26 uses its own transparent style.
        super.onCreate(savedInstanceState, Build.VERSION.SDK_INT == 26 ? R.style.Transparent_26 : R.style.Transparent);
        Commons.cancelActivityTransition(this);
        // On an unsupported device the method returns before any listener or AppStandbyUtils is
        // set up. onStart's null check then skips all work.
        if (!parseIntent()) {
            finish();
            return;
        }
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(MiscUtils.getScreenWidth(), MiscUtils.getScreenHeight());
        View mRootView = LayoutInflater.from(this).inflate(R.layout.boost_tag_app_standby_activity, null);
        setContentView(mRootView, layoutParams);

        initTitleView();

        // Registers for "ui" events so the finish event from finishSelf comes back to onEvent.
        // onDestroy removes it.
        Core.I().addListener("ui", this);
        this.mAppStandbyUtils = new AppStandbyUtils();
        this.mAppStandbyUtils.setBoostCallBack(this.mCallBack);
    }

    private boolean parseIntent() {
        if (!AccClientUtils.isDeviceSupported()) {
            return false;
        }
        Intent intent = getIntent();
        // Without the extra, the entry is treated as the home shortcut. An assist or long-press
        // search action then changes it to long press below.
        this.mFromWhere = intent.getIntExtra(EXTRAS_FROM, FROM_HOME_SHORTCUT);
        this.mlistAppointForcestopPkgs = intent.getStringArrayExtra(EXTRAS_PKGS);
        // Launched through the assist / long-press-search action counts as a long press on home
        if (intent != null && this.mFromWhere == FROM_HOME_SHORTCUT) {
            String action = intent.getAction();
            if (!TextUtils.isEmpty(action)) {
                if ("android.intent.action.ASSIST".equals(action) || "android.intent.action.SEARCH_LONG_PRESS".equals(action)) {
                    this.mFromWhere = FROM_LONG_PRESS_HOME;
                }
            }
        }
        // True only for the home shortcut, long press, main result view and main list item. For
        // example, a standby recorded 60000 ms ago is under 120000, so mIsBoosted is set.
        if (!(FROM_HOME_SHORTCUT != this.mFromWhere && FROM_LONG_PRESS_HOME != this.mFromWhere && FROM_MAIN_RESULT_VIEW != this.mFromWhere && FROM_MAIN_LIST_ITEM != this.mFromWhere)) {
            long lastCleanTime = AppStandbyTimeHelper.getInstance().getLastAppStandbySysTime();
            if (System.currentTimeMillis() - lastCleanTime < MIN_BOOST_INTERVAL_TIME) {
                this.mIsBoosted = true;
            }
            AccReportUtils.reportAccEntrance(1, this.mFromWhere);
        }
        // A new instance clears the flag that goBackFromOptimize sets. An instance brought back
        // without onCreate keeps it, and onStart then skips its work.
        AppStandbyTimeHelper.getInstance().setPreOnDestroy(false);
        return true;
    }

    /**
     * The scanning container and rotate button stay hidden until showScanningView.
     */
    private void initTitleView() {
        findViewById(R.id.onetap_app_standby_scan_container).setVisibility(View.GONE);
        findViewById(R.id.btn_rotate_main).setVisibility(View.GONE);
        this.mTitleView = (FontFitTextView) findViewById(R.id.custom_title_txt);
        this.mTitleView.setText(R.string.main_result_force_boost_item_title);
        this.mTitleContainerView = findViewById(R.id.onetap_app_standby_title_layout);
        this.mTitleContainerView.setVisibility(View.GONE);
    }

    private void showScanningView() {
        this.mIsScanning = true;
        findViewById(R.id.onetap_app_standby_scan_container).setVisibility(View.VISIBLE);
        this.mTitleContainerView.setVisibility(View.VISIBLE);
        // The stub is inflated and the animation and title listener are set up only on the first
        // call. Later calls only show the containers.
        if (this.mScanningViewContainer == null) {
            this.mScanningViewContainer = ((ViewStub) findViewById(R.id.onetap_app_standby_scanning_view_stub)).inflate();
            // The animation runs only if the inflated root is a BatteryScanningLayout.
            if (this.mScanningViewContainer instanceof BatteryScanningLayout) {
                this.mScanningView = (BatteryScanningLayout) this.mScanningViewContainer;
                this.mScanningView.start(new BatteryScanningLayout.IAnimCb() {
                    public void onEnd() {
                        if (!AppStandbyActivity.this.mbScanFinish) {
                            AppStandbyActivity.this.mbScanFinish = true;
                            if (ProcCloudDefine.DEBUG) {
                                Log.d("ProcessModel_ViewProgress", "onEnd");
                            }
                            AppStandbyActivity.this.mAppStandbyUtils.setScanAnimEnd(true);
                            AppStandbyActivity.this.mAppStandbyUtils.startBoost();
                        }
                    }
                });
            }
            // A title tap closes the screen only while scanning.
            this.mTitleView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (AppStandbyActivity.this.mIsScanning) {
                        AppStandbyActivity.this.finishSelf();
                    }
                }
            });
        }
    }

    private void dismissScanningView() {
        this.mIsScanning = false;
        findViewById(R.id.onetap_app_standby_scan_container).setVisibility(View.GONE);
        this.mTitleContainerView.setVisibility(View.GONE);
        if (this.mScanningViewContainer != null) {
            this.mScanningViewContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Pressing home during the scan closes the screen.
     */
    public void dealHomeKey() {
        super.dealHomeKey();
        if (this.mIsScanning) {
            findViewById(R.id.onetap_app_standby_scan_container).setVisibility(View.GONE);
            finishSelf();
        }
    }

    protected void onStart() {
        super.onStart();
        // Work is skipped when the pre-destroy flag is set or mAppStandbyUtils is null, as on an
        // unsupported device.
        if (!AppStandbyTimeHelper.getInstance().isPreOnDestroy() && this.mAppStandbyUtils != null) {
            if (this.mIsBoosted) {
                // Goes through the normal finish path with isCleaned false, which gives the
                // "boosted" toast, result type 2 and finishSelf.
                this.mCallBack.onFinished(false, false);
                AccReportUtils.reportAccStopResult(0, false, false, System.currentTimeMillis(), null, null, this.mFromWhere);
                return;
            }
            this.mAppStandbyUtils.initAppStandby(this, getClass().getName(), this.mFromWhere, this.mlistAppointForcestopPkgs);
            if (ProcCloudDefine.DEBUG) {
                Log.d("ProcessModel_onAccReady", "initAppStandby");
            }
            // The unauthorized toast is shown at most once, and only while permission is still
            // missing.
            if (this.mNeedShowToast && !this.mIsShowedToast && !this.mAppStandbyUtils.isAuthorized()) {
                this.mIsShowedToast = true;
                Context context = MoSecurityApplication.getInstance();
                SystemToast.showToast(context, getString(R.string.acc_tag_app_standby_unauthrized), false);
            }
        }
    }

    /**
     * Back is swallowed during force stop and handled by default while scanning. Every other case
     * returns false without calling super.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (this.mIsStartForceStop) {
                return true;
            }
            if (this.mIsScanning) {
                return super.onKeyDown(keyCode, event);
            }
        }
        return false;
    }

    public void onBackPressed() {
        super.onBackPressed();
        // super runs first; finishSelf is only added while scanning.
        if (this.mIsScanning) {
            finishSelf();
        }
    }

    protected void onDestroy() {
        super.onDestroy();
        Core.I().removeListener("ui", this);
    }

    /**
     * Does not call finish. It pushes a result event when mResultType is set, then a finish event
     * that onEventInUiThread acts on.
     */
    private void finishSelf() {
        if (this.mResultType != 0) {
            MEAppStandByEvent event = new MEAppStandByEvent();
            event.setBoostType(this.mResultType);
            event.setTo(LocalService.GROUP_UI);
            event.setFrom("main_act_engine");
            Core.I().push(event);
        }
        Event finishEvent = new Event();
        // This sender name is the one onEventInUiThread matches.
        finishEvent.setFrom("AppStandbyActivity");
        finishEvent.setTo(LocalService.GROUP_UI);
        Core.I().push(finishEvent);
        if (ProcCloudDefine.DEBUG) {
            Log.d("ProcessModel_finishSelf", "finishSelf");
        }
    }

    private void onEventInUiThread(Event event) {
        // Only the activity's own finish event releases AppStandbyUtils and closes the screen;
        // other "ui" events are ignored.
        if (event != null && event.getFrom().equals("AppStandbyActivity")) {
            if (this.mAppStandbyUtils != null) {
                this.mAppStandbyUtils.uninitAppStandby();
            }
            finish();
            Commons.cancelActivityTransition(this);
        }
    }

    public void onEvent(Event event) {
        if (event != null) {
            onEventInUiThread(event);
        }
    }
}
