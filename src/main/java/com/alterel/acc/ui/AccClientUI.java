/*
 * Holds the state of both flows: the guide and the stop pass. A guide request goes from
 * guideAccService through the bind result in mConnCallBack to checkAuthorize, which reports ready,
 * shows the dialog or cancels. A pass goes from startDealAsync through the cover's ready or failed
 * notice to startOpt and opt, then one onProcessResult per package, and ends in finishDeal.
 * mDealing gates every pass callback, so results that arrive after the end are dropped, and
 * mQuitAfterDeal holds back an unbind until the pass is over.
 */
package com.alterel.acc.ui;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;

import com.alterel.acc.client.AccClient;
import com.alterel.acc.client.AccOptCallbackImpl;
import com.alterel.acc.client.IAccClient;
import com.alterel.acc.client.IAccConnectServerCallBack;
import com.alterel.acc.client.IAccOptCallback;
import com.alterel.acc.service.AccessibilityKillService;
import com.alterel.acc.service.LifeRingReceiver;
import com.alterel.acc.utils.DialogUtils;
import com.alterel.func.process.ProcessModel;
import com.ixvatra.security.MoSecurityApplication;
import com.ixvatra.security.util.MyAlertDialog;
import com.speed.booster.cn.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Screen side of the accessibility force stop. It binds AccService through AccClient, guides the
 * user to the accessibility settings while the service is not enabled, and runs one force-stop pass:
 * the cover window over the screen, the packages handed to the service one at a time, and each
 * result passed on to the screen. Every service callback is handled on the main thread.
 */
public class AccClientUI {

    /**
     * onAuthorizedCancel is the one report for every failed or refused path: bind failure, user
     * refusal, the settings page not opening, or no dialog.
     */
    public interface IAccServiceUI {
        /** The service is bound and enabled. */
        void onAccReady(boolean bForceStop);
        void onAuthorizeShow();
        void onAuthorizeStart();
        void onAuthorizedCancel();
        void onAuthorizedSuccess();
    }

    /**
     * Order of calls: onCleanStart, then onShowWindow and onCleanProgress only when there are
     * packages, and finally one onCleanFinish; an empty list gives onCleanStart(0) and then
     * onCleanFinish(0, 0).
     */
    public interface IAccStopCallBack {
        void onCleanStart(int total);
        void onShowWindow();
        /** Once per package that was stopped, with its name as data. */
        void onCleanProgress(int idx, Object data);
        /** result is the Integer count of stopped packages. */
        void onCleanFinish(int total, Object result);
    }

    /**
     * Static, so LifeRingReceiver is registered once per process across all instances, and nothing
     * here unregisters it.
     */
    private static boolean sLifeRingRegistered = false;

    private final Activity mAct;
    private final IAccServiceUI mUI;
    /**
     * Every callback from the service or the cover is posted here, so the fields below are read
     * and written on the main thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final AccClient mAccClient = new AccClient();
    /**
     * Built once in the constructor; it is handed to AccClient on each connect and again before
     * each run.
     */
    private final AccOptCallbackImpl mOptCallback;

    /** True while guiding: an authorization that arrives then brings the screen back. */
    private boolean mIsCfg = false;
    private boolean mNeedSlideAnim = false;
    /**
     * True from a successful connect request until the bind fails, the service dies or unbind
     * runs; while true, guideAccService does not start a second bind.
     */
    private boolean mBinding = false;
    /** The guide request waiting for the bind to finish, null when none. */
    private Boolean mPendingGuide = null;
    private MyAlertDialog mGuideDialog;
    /**
     * Shown while the user is in the settings, and closed on an authorization success or on quit.
     */
    private ToastWindow mToastWindow;

    private IAccStopCallBack mStopCallBack;
    /**
     * Distinct package names of the current pass; its size is the total reported to the screen.
     */
    private final List<String> mDealPkgs = new ArrayList<String>();
    /**
     * True from startDealAsync until finishDeal; a second startDealAsync call while it is true is
     * ignored.
     */
    private boolean mDealing = false;
    private boolean mQuitAfterDeal = false;
    /**
     * Counts successful results only; it gives both the progress index and the final count.
     */
    private int mStoppedCount = 0;

    public AccClientUI(Activity act, IAccServiceUI ui) {
        mAct = act;
        mUI = ui;
        mOptCallback = new AccOptCallbackImpl(new IAccOptCallback() {
            @Override
            public void onAuthorize(final boolean isSuccess) {
                mHandler.post(new Runnable() {
                    public void run() {
                        onAuthorizeResult(isSuccess);
                    }
                });
            }

            @Override
            public void onBeginOptimize(final List<String> listPkg, final int optCode) {
                // Copied before the post, and null becomes an empty list, so the posted task has
                // its own list.
                final List<String> pkgs = listPkg == null ? new ArrayList<String>() : new ArrayList<String>(listPkg);
                mHandler.post(new Runnable() {
                    public void run() {
                        // Skipped when the pass has already ended before this task runs.
                        if (mDealing) {
                            CoverManager.monitorStart(pkgs, optCode);
                        }
                    }
                });
            }

            @Override
            public void onCurrProcess(String currPkg) {
                // The cover shows each package when its result comes in.
            }

            @Override
            public void onOptimizeProcess(final String pkg, final int optCode, final int result, final boolean bEnd) {
                mHandler.post(new Runnable() {
                    public void run() {
                        onProcessResult(pkg, optCode, result, bEnd);
                    }
                });
            }

            @Override
            public void onOptimizeEnd() {
                // The service sends this before the last package's result.
                mHandler.post(new Runnable() {
                    public void run() {
                        // Requires a running pass and a live activity; the pass itself still ends
                        // only on the bEnd result.
                        if (mDealing && !mAct.isFinishing()) {
                            AppStandbyTimeHelper.getInstance().goBackFromOptimize(mAct);
                        }
                    }
                });
            }
        });
    }

    public void setCfg(boolean isCfg) {
        // With this false, checkAuthorize cancels at once instead of showing the guide dialog.
        mIsCfg = isCfg;
    }

    public void setNeedSlideAnim(boolean need) {
        mNeedSlideAnim = need;
    }

    /**
     * Binds the service if needed, then reports onAccReady when it is enabled. Otherwise it shows
     * the guide dialog, or reports onAuthorizedCancel when the user came back from the settings
     * without enabling it.
     */
    public void guideAccService(boolean bForceStop) {
        // Already bound: the answer can be given right away.
        if (mAccClient.isConnectToAccServer()) {
            checkAuthorize(bForceStop);
            return;
        }
        // A later call made while binding overwrites this, so only the newest request is answered
        // once the bind completes.
        mPendingGuide = bForceStop;
        if (!mBinding) {
            // A bind that cannot start reports the cancel at once.
            mBinding = mAccClient.connectToAccServer(mAct, mConnCallBack);
            if (!mBinding) {
                mPendingGuide = null;
                mUI.onAuthorizedCancel();
            }
        }
    }

    private final IAccConnectServerCallBack mConnCallBack = new IAccConnectServerCallBack() {
        @Override
        public void onServiceConnected(final boolean bConnect) {
            mHandler.post(new Runnable() {
                public void run() {
                    // A failed bind reports a cancel only when a guide request was waiting.
                    if (!bConnect) {
                        mBinding = false;
                        if (mPendingGuide != null) {
                            mPendingGuide = null;
                            mUI.onAuthorizedCancel();
                        }
                        return;
                    }
                    // The callback is set before checkAuthorize, so authorization and pass events
                    // reach mOptCallback.
                    mAccClient.setAccCallBack(mOptCallback);
                    if (mPendingGuide != null) {
                        // Taken and cleared first, so the request is answered only once.
                        boolean forceStop = mPendingGuide;
                        mPendingGuide = null;
                        checkAuthorize(forceStop);
                    }
                }
            });
        }

        @Override
        public void onServiceDeath() {
            mHandler.post(new Runnable() {
                public void run() {
                    mBinding = false;
                    mAccClient.unBindService();
                    // Ends a running pass with the count so far, so the screen still gets
                    // onCleanFinish.
                    finishDeal();
                }
            });
        }
    };

    /**
     * Authorized: clears the back flag, closes the guide and reports ready. Not authorized, with
     * the back flag set or guiding off: clears the flag and cancels. Otherwise it shows the
     * dialog. For example, a user who returns from the settings without enabling the service gets
     * a cancel instead of a second dialog.
     */
    private void checkAuthorize(boolean bForceStop) {
        AppStandbyTimeHelper helper = AppStandbyTimeHelper.getInstance();
        if (mAccClient.isAccAuthorized()) {
            helper.setAuthorizeBack(false);
            closeGuide();
            mUI.onAccReady(bForceStop);
        } else if (helper.isAuthorizeBack() || !mIsCfg) {
            helper.setAuthorizeBack(false);
            mUI.onAuthorizedCancel();
        } else {
            showGuideDialog();
        }
    }

    private void showGuideDialog() {
        // An open dialog is not shown a second time.
        if (mGuideDialog != null && mGuideDialog.isShowing()) {
            return;
        }
        mGuideDialog = DialogUtils.showDialog(mAct, mAct.getString(R.string.acc_tag_app_standby_guide_title),
                mAct.getString(R.string.acc_tag_app_standby_guide_msg), mAct.getString(R.string.btn_cancel),
                mAct.getString(R.string.acc_tag_app_standby_guide_btn), new DialogUtils.IDialogCallBack() {
                    @Override
                    public void onShow() {
                        mUI.onAuthorizeShow();
                    }

                    @Override
                    public void onDismiss(int button) {
                        mGuideDialog = null;
                        // Any dismissal other than the positive button counts as a refusal.
                        if (button != DISMISS_POSITIVE_BTN) {
                            mUI.onAuthorizedCancel();
                            return;
                        }
                        mUI.onAuthorizeStart();
                        // When the settings page opens, the toast window goes over it; when it
                        // does not, the flag is cleared and the request is cancelled.
                        if (AppStandbyTimeHelper.getInstance().gotoAccSettingsPage(mAct)) {
                            showGuideToast();
                        } else {
                            AppStandbyTimeHelper.getInstance().setAuthorizeBack(false);
                            mUI.onAuthorizedCancel();
                        }
                    }
                });
        // A null dialog is reported as a cancel.
        if (mGuideDialog == null) {
            mUI.onAuthorizedCancel();
        }
    }

    private void showGuideToast() {
        // The window is built on the application context, and its text includes the app's label.
        Context app = MoSecurityApplication.getInstance();
        mToastWindow = new ToastWindow(app);
        mToastWindow.setDesc(app.getString(R.string.acc_tag_app_standby_guide_toast,
                app.getApplicationInfo().loadLabel(app.getPackageManager())));
        mToastWindow.show();
    }

    /** Authorization granted in the settings while guiding: back to the screen that asked. */
    private void onAuthorizeResult(boolean isSuccess) {
        // All three conditions must hold; a failure, or an authorization that arrives while not
        // guiding, is ignored.
        if (isSuccess && mIsCfg && AppStandbyTimeHelper.getInstance().isAuthorizeBack()) {
            closeToast();
            AppStandbyTimeHelper.getInstance().authorizeSuccessBack(mAct);
            mUI.onAuthorizedSuccess();
        }
    }

    /**
     * Bound: asks the service. Not bound yet: whether the user has enabled AccessibilityKillService
     * in the accessibility settings.
     */
    public boolean isAuthorized() {
        // Bound: this becomes a blocking binder call to the service.
        if (mAccClient.isConnectToAccServer()) {
            return mAccClient.isAccAuthorized();
        }
        String enabled = Settings.Secure.getString(mAct.getContentResolver(),
                Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        // A null or empty setting means no accessibility service is enabled.
        if (TextUtils.isEmpty(enabled)) {
            return false;
        }
        ComponentName self = new ComponentName(mAct, AccessibilityKillService.class);
        // The setting holds flattened component names separated by colons; a malformed entry
        // parses to null and never equals this component.
        for (String one : enabled.split(":")) {
            if (self.equals(ComponentName.unflattenFromString(one))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Force-stops the packages of data that AppStandbyAppFilter shows, one at a time, under the
     * cover window. With none, it finishes at once with a count of 0.
     */
    public void startDealAsync(List<ProcessModel> data, IAccStopCallBack callBack) {
        // While a pass runs, a new request is dropped and its callBack is never called.
        if (mDealing) {
            return;
        }
        mStopCallBack = callBack;
        mStoppedCount = 0;
        mDealPkgs.clear();
        AppStandbyAppFilter filter = new AppStandbyAppFilter();
        if (data != null) {
            for (ProcessModel model : data) {
                // Duplicate packages count once: three models of which two share a package give a
                // total of 2.
                if (filter.isShow(model) && !mDealPkgs.contains(model.getPkgName())) {
                    mDealPkgs.add(model.getPkgName());
                }
            }
        }
        mDealing = true;
        if (callBack != null) {
            callBack.onCleanStart(mDealPkgs.size());
        }
        if (mDealPkgs.isEmpty()) {
            // With no packages, finishDeal reports (0, 0) without registering the receiver or
            // showing the cover.
            finishDeal();
            return;
        }
        if (!sLifeRingRegistered) {
            sLifeRingRegistered = true;
            LifeRingReceiver.getInst().registerLifeRing();
        }
        CoverManager.start();
        // Both ready and failed start the run, so the packages are stopped even when the cover
        // fails.
        CoverManager.setNotify(new CoverManager.INotify() {
            @Override
            public void onReady() {
                postStartOpt();
            }

            @Override
            public void onFailed() {
                postStartOpt();
            }
        });
        // The cover uses the application context.
        final CoverWindow cover = new CoverWindow(MoSecurityApplication.getInstance());
        cover.setNeedSlideAnimation(mNeedSlideAnim);
        cover.setCallback(new CoverWindow.ICallback() {
            @Override
            public void onBackPress() {
                // The back key only asks the service to cancel; the pass still ends through a bEnd
                // result or a service death.
                mAccClient.cancel();
            }

            @Override
            public void onClose() {
                CoverManager.setMonitor(null);
            }
        });
        // Attached so that the monitorStart and monitorProgress calls reach this window.
        CoverManager.setMonitor(cover);
        cover.show();
        if (callBack != null) {
            callBack.onShowWindow();
        }
    }

    private void postStartOpt() {
        mHandler.post(new Runnable() {
            public void run() {
                startOpt();
            }
        });
    }

    private void startOpt() {
        // The pass may have ended, for example through a service death, before this posted task
        // ran.
        if (!mDealing) {
            return;
        }
        // Set again before every run so the service reports to this instance.
        mAccClient.setAccCallBack(mOptCallback);
        mAccClient.setReturnActivity(mAct.getClass().getName());
        // A copy, since an in-process service takes the packages off the list it is given.
        int ret = mAccClient.opt(IAccClient.ACC_OPTCODE_FORCE_STOP, new ArrayList<String>(mDealPkgs));
        // A failed start ends the pass at once with a count of 0, since no results will come.
        if (ret != IAccClient.ACCRETUNVALUE_SUCCESS) {
            finishDeal();
        }
    }

    private void onProcessResult(String pkg, int optCode, int result, boolean bEnd) {
        if (!mDealing) {
            return;
        }
        // A null package is skipped, but its bEnd flag still counts.
        if (pkg != null) {
            CoverManager.monitorProgress(pkg, optCode, result, bEnd);
            if (result == IAccOptCallback.CALLBACKVALUE_SUCCESS && mStopCallBack != null) {
                // The index starts at 0: two successes give indexes 0 and 1 and a final count of
                // 2.
                mStopCallBack.onCleanProgress(mStoppedCount++, pkg);
            }
        }
        if (bEnd) {
            finishDeal();
        }
    }

    private void finishDeal() {
        // A second call, such as a bEnd result after a service death, does nothing.
        if (!mDealing) {
            return;
        }
        mDealing = false;
        // The cover is torn down before the screen hears of the finish.
        CoverManager.monitorEnd();
        CoverManager.clear();
        CoverManager.quit();
        // mDealing is already false and the field is cleared before the call, so the screen may
        // start a new pass from onCleanFinish without losing its callback.
        IAccStopCallBack cb = mStopCallBack;
        mStopCallBack = null;
        if (cb != null) {
            // The total comes before the success count: five packages with three stopped give (5,
            // 3).
            cb.onCleanFinish(mDealPkgs.size(), Integer.valueOf(mStoppedCount));
        }
        // Carries out the unbind that quitAccService held back.
        if (mQuitAfterDeal) {
            mQuitAfterDeal = false;
            unbind();
        }
    }

    /**
     * Closes the guide and unbinds. A pass in progress is cancelled first and the unbind waits for
     * its end, since the service reports the end to the callback it holds.
     */
    public void quitAccService() {
        closeGuide();
        closeToast();
        // A bind that completes after this no longer answers the old guide request.
        mPendingGuide = null;
        if (mDealing) {
            // The unbind waits for finishDeal, which the cancel or a service death will bring
            // about.
            mQuitAfterDeal = true;
            mAccClient.cancel();
            return;
        }
        unbind();
    }

    private void unbind() {
        mAccClient.unBindService();
        // Cleared so that the next guideAccService binds again.
        mBinding = false;
    }

    private void closeGuide() {
        if (mGuideDialog != null) {
            // Only a showing dialog is dismissed, but the reference is dropped either way.
            if (mGuideDialog.isShowing()) {
                mGuideDialog.dismiss();
            }
            mGuideDialog = null;
        }
    }

    private void closeToast() {
        if (mToastWindow != null) {
            mToastWindow.close();
            mToastWindow = null;
        }
    }
}
