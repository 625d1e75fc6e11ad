/*
 * Drives the Settings app through force-stopping one package per run, on behalf of this app's own
 * code. A caller gets the running instance with getAutoKillService, sets the target package and
 * the completion callback with setOptCodeParameters, then calls startListen and firstCheckStatus.
 * From then on onAccessibilityEvent moves a three-stage state machine: click the force-stop button
 * on the app details page, click the positive button of the confirmation dialog, then wait for the
 * details page to come back. A timer on a handler ends the run as a failure if a stage stalls, and
 * onResult passes the outcome to the callback. Details of each attempt can be collected and sent,
 * within a daily cap, when reset is called.
 */
package com.alterel.acc.service;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Handler;
import android.os.SystemProperties;
import android.text.TextUtils;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import com.alterel.acc.utils.DeviceUtils;
import com.alterel.cloudconfig.CloudCfgDataWrapper;
import com.alterel.configmanager.ServiceConfigManager;
import com.alterel.kinfoc.KInfocClientAssist;
import com.alterel.ui.process.BoostCloudConfig;
import com.alterel.watcher.BackgroundThread;
import com.ixvatra.security.MoSecurityApplication;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

@TargetApi(16)
public class AccessibilityKillService extends AccessibilityService {
    /**
     * Result codes handed to AccessibilityOptCallBack.complete; the timeout code is used
     * internally but becomes OPT_RESULT_FAILURE before the callback sees it.
     */
    public static final int OPT_RESULT_SUCCESS = 0;
    public static final int OPT_RESULT_FAILURE = -1;
    public static final int OPT_RESULT_FAILURE_TIMEOUT = -2;

    public static final String TAG = "AccKillService";
    private static final boolean DEG = false;
    private static final String PAGE_CLASS_NAME = "com.android.settings.applications.InstalledAppDetailsTop";
    private static final String PAGE_CLASS_NAME3 = "android.widget.FrameLayout";
    private static final String ALERT_CLASS_NAME = "android.app.AlertDialog";
    private static final String ALERT_CLASS_NAME2 = "com.htc.widget.HtcAlertDialog";
    private static final String ALERT_CLASS_NAME3 = "com.yulong.android.view.dialog.AlertDialog";
    private static final String ALERT_CLASS_NAME4 = "com.htc.lib1.cc.widget.HtcAlertDialog";
    private static final String SETTINGS_PACKAGE_SETTINGS = "com.android.settings";

    /**
     * Milliseconds each stage may take before mCheckTimeOutRunnable fails the run; not final
     * because onServiceConnected raises it for certain device models.
     */
    private static long FORCE_STOP_TIMEOUT_DELAY = 5000;
    private static final int BTN_FORCE_STOP = 1;
    private static final int BTN_OK = 2;
    private static final String FORCESTOP_BUTTON_VIEW_ID = "com.android.settings:id/force_stop_button";
    private static final String FORCESTOP_DIALOG_POSITIVE_BTN_ID = "android:id/button1";
    private static final String FORCESTOP_DIALOG_POSITIVE_BTN_ID_HTC = "com.htc:id/button1";
    /**
     * Set in onServiceConnected and cleared in onUnbind, so getAutoKillService returns null
     * whenever the system has not bound the service.
     */
    private static AccessibilityKillService mSelfService = null;
    private String mOpPkgName;
    public static AccessibilityKillService getAutoKillService(){
        return mSelfService;
    }

    /**
     * Clears the handled-node record so that a node seen during the previous package's run does
     * not count as HANDLED for the new one.
     */
    public void startListen(){
        mListened = true;
        if(mHandledNodeInfo!=null){
            mHandledNodeInfo.clear();
        }
    }

    public void stopListen(){
        mListened = false;
    }

    public void setReturnClass(String className){
        mReturnClass = className;
    }
    /**
     * Source nodes on which performBtnClick already found a button; checked with contains, so a
     * repeat event for the same node yields HANDLED instead of a second click.
     */
    private LinkedList<AccessibilityNodeInfo> mHandledNodeInfo = new LinkedList<AccessibilityNodeInfo>();
    /**
     * Activity class in this app's own package that returnActivity launches after a successful
     * stop; null or empty launches nothing.
     */
    private String mReturnClass;
    /**
     * Stages of one run: CHECK looks for the force-stop button, ALERT for the dialog's positive
     * button, WAITBACK for the details page to return.
     */
    private static final int OPT_FORCE_STATUS_CHECK = 1;
    private static final int OPT_FORCE_STATUS_ALERT = 2;
    private static final int OPT_FORCE_STATUS_WAITBACK = 3;
    /**
     * Shares one value space with NO_FOUND, CLICK and HANDLED as performBtnClick results: 1 not
     * found, 2 button disabled, 3 clicked, 4 node already handled.
     */
    private static final int ALREADY_KILL = 2;
    private int mForceStatus = OPT_FORCE_STATUS_CHECK;

    /**
     * Restarts the timeout before changing stage, so each stage gets the full
     * FORCE_STOP_TIMEOUT_DELAY rather than whatever time the previous stage left.
     */
    public void setForceStatus(int nForceStatus){
        mWorkHandler.removeCallbacks(mCheckTimeOutRunnable);
        mWorkHandler.postDelayed(mCheckTimeOutRunnable, FORCE_STOP_TIMEOUT_DELAY);
        mForceStatus = nForceStatus;
    }

    /**
     * Ends the current run: stops listening, cancels both pending runnables so neither fires into
     * the next run, records details, resets the stage and notifies the callback once before
     * dropping it.
     */
    private void onResult(int nResult){
        mListened = false;
        mWorkHandler.removeCallbacks(mCheckTimeOutRunnable);
        mWorkHandler.removeCallbacks(_RunnableCheckForceStatusAlert);

        // Must run before mOpPkgName is cleared below, because the recorded detail takes its
        // package name from that field.
        recordStopDetail(nResult);

        mForceStatus = OPT_FORCE_STATUS_CHECK;
        mOptCode = 0;

        // Callers only see success or failure; the timeout distinction survives only in the
        // recorded stopresult.
        int nTestResult = nResult;
        if(OPT_RESULT_FAILURE_TIMEOUT == nResult){
            nTestResult = OPT_RESULT_FAILURE;
        }

        if (mCallBack != null){
            mCallBack.complete(nTestResult, mStopOptStep);
        }
        mStopOptStep = 0;
        mCallBack = null;
        mOpPkgName = null;
    }

    /**
     * Adds one ForcestopDetail to mReportList when reporting is on, keeping at most one success
     * and three failures between resets; once a cap is reached, further results of that kind are
     * dropped.
     */
    private void recordStopDetail(int nResult){
        if(mNeedReport){
            if (OPT_RESULT_SUCCESS == nResult){
                if(mCurrSuccessCount >= MAX_REPORT_STOP_SUCCESS_APP_COUNT){
                    return;
                }
                mCurrSuccessCount++;
            } else {
                if(mCurrFailedCount >= MAX_REPORT_STOP_FAILED_APP_COUNT){
                    return;
                }
                mCurrFailedCount++;
            }
            ForcestopDetail detail = new ForcestopDetail();
            detail.pkgName = mOpPkgName;
            // stopresult encoding: success is 1 (the value of NO_FOUND), timeout is 3, any other
            // failure is 2; for example, onUnbind's OPT_RESULT_FAILURE records 2.
            detail.stopresult = OPT_RESULT_SUCCESS == nResult ? NO_FOUND : 
                (OPT_RESULT_FAILURE_TIMEOUT == nResult ? 3 : 2);
            detail.opstep = mStopOptStep;

            detail.settingPage = mSettingPageClsName;
            detail.settingbtn = mSettingPageBtn;

            detail.alertpage = mAlertPageClsName;
            detail.alertpagebtn = mAlertPageBtn;

            mReportList.add(detail);

            // Cleared so that the next package's entry cannot carry over page data captured for
            // this one.
            mSettingPageClsName = null;
            mSettingPageBtn = null;

            mAlertPageClsName = null;
            mAlertPageBtn = null;
        }
    }

    /**
     * Depth-first walk that appends class#viewId#text# for every leaf whose class name contains
     * "button". For example, class android.widget.Button with id android:id/button1 and text OK
     * gives android.widget.Button#android:id/button1#OK#; below API 18 the id part stays empty.
     */
    private void findReportButton(AccessibilityNodeInfo source){
        if(source != null){
            int nChild = source.getChildCount();
            if (nChild <= 0){
                String clsName = source.getClassName().toString();
                if (clsName.toLowerCase().contains("button")){
                    StringBuilder szData = new StringBuilder();
                    szData.append(source.getClassName());
                    if (Build.VERSION.SDK_INT >= 18) {
                        szData.append("#" + source.getViewIdResourceName());
                    }else{ 
                        szData.append("#");
                    }
                    szData.append("#" + source.getText() + "#");
                    mReportBtnString.append(szData);
                }
                return;
            }
            for(int i = 0; i < nChild; i++){
                findReportButton(source.getChild(i));
            }
        }
    }

    /**
     * Counts the run as a success, then brings the return activity to the front;
     * FLAG_ACTIVITY_NEW_TASK is needed because a service has no task to start an activity from.
     */
    private void returnActivity(){
        mListened = false;
        onResult(OPT_RESULT_SUCCESS);

        if (!TextUtils.isEmpty(mReturnClass)){
            Intent intent = new Intent();
            intent.setClassName(getPackageName(), mReturnClass);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    /**
     * Arms the timeout for the first stage; setOptCodeParameters only cancels timers, so without
     * this call a run whose button never appears has no timeout until a stage change.
     */
    public void firstCheckStatus(){
        mWorkHandler.removeCallbacks(mCheckTimeOutRunnable);
        mWorkHandler.postDelayed(mCheckTimeOutRunnable, FORCE_STOP_TIMEOUT_DELAY);
    }

    /**
     * Called on every window-state change while listening, before the force-stop handling of that
     * same event.
     */
    public interface AccessibilityEventCallBack{
        public void onWindowStateChanged();
    }

    private AccessibilityEventCallBack mEventCallBack = null;
    public void setAccessibilityEventCallBack(AccessibilityEventCallBack callBack){
        mEventCallBack = callBack;
    }

    public interface AccessibilityOptCallBack{
        void complete(int nResult,int stopstep);
    }

    /**
     * Values of mStopOptStep, passed to the callback as stopstep and recorded as opstep; each
     * names the last button outcome seen in the run.
     */
    public static final int OP_STOP_BTN_CLICKED = 1;//成功
    public static final int OP_STOP_BTN_NOT_FOUND = 2;//没有找到停止按钮
    public static final int OP_STOP_BTN_NOT_ENABLE = 3;//停止按钮无法点击
    public static final int OP_OK_BTN_CLICKED = 4; //成功
    public static final int OP_OK_BTN_NOT_FOUND = 5;//没找到确定按钮
    public static final int OP_OK_BTN_NOT_ENABLE = 6;//确定按钮无法点击

    private int mStopOptStep = 0;
    private static final int OPTCODE_FORCE_STOP = 1;

    private boolean mListened = false;
    /**
     * onAccessibilityEvent acts only while this equals OPTCODE_FORCE_STOP; onResult and reset set
     * it to 0, so events between runs are ignored.
     */
    private int mOptCode = OPTCODE_FORCE_STOP;
    private AccessibilityOptCallBack mCallBack = null;
    private Resources mRemoteResources = null;

    /**
     * Reporting limits: at most two reports per 24-hour window, each carrying at most one success
     * detail and three failure details.
     */
    private static final int MAX_REPORT_COUNT = 2;
    private static final int MAX_REPORT_STOP_SUCCESS_APP_COUNT = 1;
    private static final int MAX_REPORT_STOP_FAILED_APP_COUNT = 3;
    private static final long MAX_REPORT_INTERVAL_TIME = (24*60*60*1000);
    
    private int mCurrSuccessCount = 0;  //当前已经记录成功包的数量
    private int mCurrFailedCount = 0;   //当前已经记录失败包的数量
    
    /**
     * -1 means the persisted report time and count have not been loaded since the last reset;
     * setOptCodeParameters loads them on its first call.
     */
    private long mLastReportTime = -1;  //上次提交报告的时间
    private int mReportCount = -1;      //一天内提交报告的次数
    private boolean mNeedReport = false;
    private StringBuilder mReportBtnString = new StringBuilder();
    
    class ForcestopDetail{
        String pkgName;
        int opstep;
        int stopresult;
        String settingPage;
        String settingbtn;
        String alertpage;
        String alertpagebtn;
        @Override
        public String toString() {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("pkgName:" + pkgName + "\n");
            stringBuilder.append("stopresult:" + stopresult + "\n");
            stringBuilder.append("opstep:" + opstep + "\n");
            stringBuilder.append("settingPage:" + settingPage + "\n");
            stringBuilder.append("settingbtn:" + settingbtn + "\n");
            stringBuilder.append("alertpage:" + alertpage + "\n");
            stringBuilder.append("alertpagebtn:" + alertpagebtn + "\n");
            return stringBuilder.toString();
        }
    }
    private List<ForcestopDetail> mReportList = new ArrayList<ForcestopDetail>();
    private static final int NO_FOUND = 1;
    
    private String mSettingPageClsName = null;
    private String mSettingPageBtn = null;
    
    private String mAlertPageClsName = null;
    private String mAlertPageBtn = null;
    /**
     * Prepares one run for package strPkg and must come before startListen; it also decides, once
     * per reset cycle, whether details are collected for reporting.
     */
    public void setOptCodeParameters(int nOptCode, String strPkg, AccessibilityOptCallBack callback){
        if (OPTCODE_FORCE_STOP == nOptCode){
            mOptCode = OPTCODE_FORCE_STOP;
        }
        mOpPkgName = strPkg;

        // Example: if the last report was 25 hours ago, the count restarts at 0 and reporting is
        // enabled; if it was 2 hours ago with a stored count of 2, mNeedReport stays false for
        // this cycle.
        if (mLastReportTime == -1) {
            mLastReportTime = ServiceConfigManager.getInstanse(MoSecurityApplication.getInstance()).getLastAccStopReportTime();
            if (System.currentTimeMillis() - mLastReportTime > MAX_REPORT_INTERVAL_TIME) {
                mReportCount = 0;
            } else {
                mReportCount = ServiceConfigManager.getInstanse(MoSecurityApplication.getInstance()).getAccStopCountOneDay();
            }
            
            if(mReportCount < MAX_REPORT_COUNT){
                mNeedReport = true;
            }
        }

        // Cancels timers left from an earlier run so they cannot end this one; the new timeout is
        // armed by firstCheckStatus or setForceStatus.
        mWorkHandler.removeCallbacks(mCheckTimeOutRunnable);
        mWorkHandler.removeCallbacks(_RunnableCheckForceStatusAlert);

        // Stores the caller's code as given; events are handled only when it equals
        // OPTCODE_FORCE_STOP.
        mOptCode = nOptCode;
        
        mCallBack = callback;
        mForceStatus = OPT_FORCE_STATUS_CHECK;
    }

    /**
     * Routes each event to the handler for the current stage; an unknown stage value ignores the
     * event.
     */
    public void onForceStop(AccessibilityEvent event) {
        switch (mForceStatus){
        case OPT_FORCE_STATUS_CHECK:
            onForceStatusCheck(event);
            break;

        case OPT_FORCE_STATUS_ALERT:
            onForceStatusAlert(event);
            break;

        case OPT_FORCE_STATUS_WAITBACK:
            onForceStatusWaitBack(event);
            break;
        }
    }

    /**
     * Any event whose class is the details page or a FrameLayout is taken as the return from the
     * dialog and ends the run as a success.
     */
    private void onForceStatusWaitBack(AccessibilityEvent event){
        if (PAGE_CLASS_NAME.equals(event.getClassName())
                || PAGE_CLASS_NAME3.equals(event.getClassName())){
            returnActivity();
        }
    }

    /**
     * Tries to click the dialog's positive button in the given tree and records the step. Unless
     * the click moved the stage to WAITBACK, it schedules another try on the active window root
     * 300 ms later, repeating until a click or the timeout.
     */
    private void doForceStatusAlert(AccessibilityNodeInfo source){
        int rc = performBtnClick(source, BTN_OK);

        switch (rc){
        case NO_FOUND:
            mStopOptStep = OP_OK_BTN_NOT_FOUND;
            break;

        // Unlike the force-stop stage, a disabled or already-handled OK button does not end the
        // run; polling continues.
        case ALREADY_KILL:
        case HANDLED:
            mStopOptStep = OP_OK_BTN_NOT_ENABLE;
            break;

        case CLICK:
            mStopOptStep = OP_OK_BTN_CLICKED;
            setForceStatus(OPT_FORCE_STATUS_WAITBACK);
            break;

        default:
            break;
        }

        if (OPT_FORCE_STATUS_ALERT == mForceStatus){
            mWorkHandler.removeCallbacks(_RunnableCheckForceStatusAlert);
            mWorkHandler.postDelayed(_RunnableCheckForceStatusAlert, 300);
        }
    }

    /**
     * Captures the dialog's buttons for the report first, then acts only on one of the known
     * dialog classes or a class containing "alertdialog" in any letter case.
     */
    private void onForceStatusAlert(AccessibilityEvent event){
        final CharSequence aDlgClsName = event.getClassName();
        if (!TextUtils.isEmpty(aDlgClsName)){
            if(mNeedReport){
                mAlertPageClsName = event.getClassName().toString();
                mReportBtnString = new StringBuilder();
                findReportButton(event.getSource());
                mAlertPageBtn = mReportBtnString.toString();
            }

            final String cls = aDlgClsName.toString();
            if (ALERT_CLASS_NAME.equalsIgnoreCase(cls) || ALERT_CLASS_NAME2.equalsIgnoreCase(cls) 
                    || ALERT_CLASS_NAME3.equalsIgnoreCase(cls) || ALERT_CLASS_NAME4.equalsIgnoreCase(cls)
                    || cls.toLowerCase().contains("alertdialog")){
                doForceStatusAlert(event.getSource());
            }
        }
    }

    /**
     * Acts on any content-change event, or on any event from the details page or a FrameLayout,
     * since the button may appear after the page is first shown.
     */
    private void onForceStatusCheck(AccessibilityEvent event){
        final CharSequence forcestopBtnClassName = event.getClassName();
        if (!TextUtils.isEmpty(forcestopBtnClassName)){
            if(mNeedReport){
                mSettingPageClsName = event.getClassName().toString();
                mReportBtnString = new StringBuilder();
                findReportButton(event.getSource());
                mSettingPageBtn = mReportBtnString.toString();
            }

            if (AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED == event.getEventType() 
                    || PAGE_CLASS_NAME.equalsIgnoreCase(forcestopBtnClassName.toString())
                    || PAGE_CLASS_NAME3.equalsIgnoreCase(forcestopBtnClassName.toString())){
                int rc = performBtnClick(event.getSource(), BTN_FORCE_STOP);

                switch (rc){
                // Not found leaves the stage unchanged, so a later event can retry until the
                // timeout fires.
                case NO_FOUND:
                    mStopOptStep = OP_STOP_BTN_NOT_FOUND;
                    break;

                // A disabled force-stop button is taken to mean the package is already stopped, so
                // the run ends as a success with step OP_STOP_BTN_NOT_ENABLE; an already-handled
                // node ends the same way.
                case ALREADY_KILL:
                case HANDLED:
                    mStopOptStep = OP_STOP_BTN_NOT_ENABLE;
                    returnActivity();
                    break;

                // After the click, the run waits for the confirmation dialog with a fresh timeout.
                case CLICK:
                    mStopOptStep = OP_STOP_BTN_CLICKED;
                    setForceStatus(OPT_FORCE_STATUS_ALERT);
                    break;

                default:
                    break;
                }
            }
        }
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        // Events are ignored unless startListen has been called and no result has ended the run
        // since.
        if(mListened && null != event){
            if(mEventCallBack != null && event.getEventType() == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED){
                mEventCallBack.onWindowStateChanged();
            }
            if (OPTCODE_FORCE_STOP == mOptCode){
                onForceStop(event);
            }
        }
    }

    private static final int HANDLED = 4;
    private static final int CLICK = 3;

    /**
     * Looks up the button for nBtnType by view id first (API 18 and up), then by the Settings
     * app's localized string. Returns NO_FOUND, ALREADY_KILL when the button is found but
     * disabled, CLICK after clicking, or HANDLED when this source was already processed.
     */
    private int performBtnClick(AccessibilityNodeInfo source, int nBtnType){
        int nRc = NO_FOUND;

        if (null != source){
            AccessibilityNodeInfo btn = null;

            if (BTN_FORCE_STOP == nBtnType){
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    btn = getUiBtnByViewId(source, FORCESTOP_BUTTON_VIEW_ID);
                }
                if (null == btn){
                    btn = getForceStopBtn(source, "force_stop");
                }
                if (null == btn){
                    btn = getForceStopBtn(source, "common_force_stop");
                }
            }
            else if (BTN_OK == nBtnType){
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    // On HTC models the vendor dialog id is tried first, then the platform id.
                    if(DeviceUtils.isHTCModel()){
                        btn = getUiBtnByViewId(source, FORCESTOP_DIALOG_POSITIVE_BTN_ID_HTC);
                    }                   
                    if(null == btn){
                        btn = getUiBtnByViewId(source, FORCESTOP_DIALOG_POSITIVE_BTN_ID);
                    }
                }
                if (null == btn){
                    btn = getForceStopBtn(source, "dlg_ok");
                }
            }

            if (btn != null){
                // The source node is remembered, not the button, and only when a button was found;
                // a source without a button can be searched again on later events.
                if (mHandledNodeInfo.contains(source)){
                    nRc = HANDLED;
                } else {
                    mHandledNodeInfo.add(source);
                    if (btn.isEnabled()){
                        btn.performAction(AccessibilityNodeInfo.ACTION_CLICK);
                        btn.recycle();
                        nRc = CLICK;
                    } else {
                        // button found but disabled
                        nRc = ALREADY_KILL;
                        btn.recycle();
                    }
                }
            }
        }

        return nRc;
    }

    private AccessibilityNodeInfo getForceStopBtn(AccessibilityNodeInfo source, String key){
        return getUiBtn(source, key, false);
    }

    /**
     * Resolves key as a string resource of the Settings package, so the text follows the device
     * language, then searches source for nodes containing that text. With bMatchFullText false the
     * first hit is returned; otherwise the first whose text equals the string exactly.
     */
    private AccessibilityNodeInfo getUiBtn(AccessibilityNodeInfo source, String key, boolean bMatchFullText){
        AccessibilityNodeInfo btn = null;

        if (null != source){
            Resources resource = getRemoteResources();

            if (null != resource){
                int id = resource.getIdentifier(key, "string", SETTINGS_PACKAGE_SETTINGS);
                if (0 != id){
                    String text = resource.getString(id);

                    List<AccessibilityNodeInfo> btnlist = source.findAccessibilityNodeInfosByText(text);
                    if (btnlist != null && !btnlist.isEmpty()){
                        // Full-text matching applies only when the resolved text is non-null.
                        boolean match = text == null ? false : bMatchFullText;

                        if (match){
                            for (AccessibilityNodeInfo b : btnlist){
                                CharSequence cstrText = b.getText();
                                if (null != cstrText)
                                {
                                    String strText = cstrText.toString();
                                    if (null != strText)
                                    {
                                        match = strText.compareTo(text) == 0 ? true : false;
                                        if (match){
                                            btn = b;
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                        else{
                            if (null != btnlist && btnlist.size() >= 1){
                                btn = btnlist.get(0);
                            }
                        }
                    }
                }
            }
        }

        return btn;
    }

    /**
     * View ids reach the service only from API 18 on and with FLAG_REPORT_VIEW_IDS, which
     * onServiceConnected sets; the first node with the id is returned.
     */
    @TargetApi(18)
    private AccessibilityNodeInfo getUiBtnByViewId(AccessibilityNodeInfo source, String key){
        AccessibilityNodeInfo btn = null;

        if (null != source && !TextUtils.isEmpty(key)){
            List<AccessibilityNodeInfo> btnlist = source.findAccessibilityNodeInfosByViewId(key);
            if (null != btnlist && btnlist != null && btnlist.size() >= 1){
                btn = btnlist.get(0);
            }
        }

        return btn;
    }

    /**
     * Created with no looper argument, so it binds to the looper of the thread that constructs the
     * service; both runnables run on it.
     */
    private Handler mWorkHandler = new Handler();
    /**
     * Fires FORCE_STOP_TIMEOUT_DELAY after the last stage change and, if the run is still
     * listening, ends it as a timeout failure.
     */
    private Runnable mCheckTimeOutRunnable = new Runnable() {
        @Override
        public void run(){
            if (mListened){
                onResult(OPT_RESULT_FAILURE_TIMEOUT);
            }
        }
    };

    /**
     * Retry for the dialog stage that reads the whole active window instead of an event source; it
     * does nothing once the stage has moved on.
     */
    private Runnable _RunnableCheckForceStatusAlert = new Runnable() {
        public void run(){
            if (OPT_FORCE_STATUS_ALERT == mForceStatus){
                doForceStatusAlert(getRootInActiveWindow());
            }
        }
    };

    private void Log(String message){
    }

    /**
     * Caches the Settings package's resources; if that package is not found the cache stays null
     * and the lookup is retried on the next call, while getUiBtn finds no button.
     */
    private Resources getRemoteResources(){
        Resources resources = null;

        if (null !=  mRemoteResources){
            resources = mRemoteResources;
        }
        else
        {
            try {
                PackageManager pm = getPackageManager();
                mRemoteResources = pm.getResourcesForApplication(SETTINGS_PACKAGE_SETTINGS);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            resources = mRemoteResources;
        }

        return resources;
    }

    /**
     * Configures event delivery, then publishes this instance and tells AccServiceImpl that the
     * service is enabled.
     */
    @Override
    protected void onServiceConnected(){
        super.onServiceConnected();

        if (Build.VERSION.SDK_INT >= 16){
            AccessibilityServiceInfo info = this.getServiceInfo();
            if(null != info){
                if(DeviceUtils.isHTCModel()){
                    // notificationTimeout comes from cloud config, with a separate value for HTC
                    // devices.
                    info.notificationTimeout = BoostCloudConfig.AccessibilityFeatures.getStopEventIntervalTimeForHTC();
                }else{
                    info.notificationTimeout = BoostCloudConfig.AccessibilityFeatures.getStopEventIntervalTime();
                }
                if (Build.VERSION.SDK_INT >= 18){
                    // Assigning rather than OR-ing replaces the declared flags;
                    // FLAG_REPORT_VIEW_IDS is what lets getUiBtnByViewId and findReportButton see
                    // view ids.
                    info.flags = AccessibilityServiceInfo.FLAG_REPORT_VIEW_IDS;
                }

                this.setServiceInfo(info);
                Log("onServiceConnected()  setNotifyTimeout=" + info.notificationTimeout);
            }
        }

        mSelfService = this;
        // For the listed models the stage timeout becomes the cloud value in seconds; with the
        // default of 10 it is 10 * 1000 = 10000 ms instead of 5000.
        String model = SystemProperties.get("ro.product.model", "unknown");
        if (model.contains("HTC One_M8") 
                || model.contains("HTC Desire 510") 
                || model.contains("SM-G900V") 
                || model.contains("SAMSUNG-SM-G900A") 
                || model.contains("HTC One")) {
            long timer = CloudCfgDataWrapper.getCloudCfgIntValue("process_settings", "stop_wait_time", 10);
            FORCE_STOP_TIMEOUT_DELAY = 1000 * timer;
        }
        Log("onServiceConnected");
        AccServiceImpl.getInstance().onAuthorizeSuccess();
    }

    @Override
    public boolean onUnbind(Intent intent){
        Log("onUnbind");
        onResult(OPT_RESULT_FAILURE);
        mSelfService = null;
        return super.onUnbind(intent);
    }

    @Override
    public void onInterrupt(){
        Log("onInterrupt");
    }

    /**
     * Closes a batch: sends the collected details if reporting was on, then clears all state,
     * including cached resources and report gating, so the next setOptCodeParameters reloads them
     * from the config manager.
     */
    public void reset() {
        if(mHandledNodeInfo!=null){
            mHandledNodeInfo.clear();
        }
        if(mNeedReport){
            reportData(mReportList);
        }
        mReturnClass = null;
        mListened = false;
        mOptCode = 0;
        mCallBack = null;
        mEventCallBack = null;
        mRemoteResources = null;
        mReportCount = -1;
        mLastReportTime = -1;
        mReportList.clear();
        mNeedReport = false;
        mCurrSuccessCount = 0;
        mCurrFailedCount = 0;
    }
    
    /**
     * Counts one more report and copies the list, because reset clears the original right after.
     * On the background thread it sends each detail as a key=value&... string, then saves the time
     * and the new count.
     */
    private void reportData(List<ForcestopDetail> listDetail) {
        if(null == listDetail || listDetail.isEmpty()){
            return;
        }
        final int reportCount = mReportCount + 1;
        mReportCount = reportCount;
        
        final List<ForcestopDetail> reportList = new ArrayList<ForcestopDetail>(listDetail);
        BackgroundThread.getHandler().post(new Runnable() {
            @Override
            public void run() {
                for(ForcestopDetail item : reportList){
                    StringBuilder reportData = new StringBuilder();
                    reportData.append("pkgname=").append(item.pkgName);
                    reportData.append("&success=").append(item.stopresult);
                    reportData.append("&opstep=").append(item.opstep);
                    reportData.append("&settingpage=").append(item.settingPage);
                    reportData.append("&settingbtn=").append(item.settingbtn);
                    reportData.append("&alertpage=").append(item.alertpage);
                    reportData.append("&alertpagebtn=").append(item.alertpagebtn);
                    KInfocClientAssist.getInstance().reportData("cmlite_standby_accmonitor", reportData.toString());
                }

                ServiceConfigManager.getInstanse(MoSecurityApplication.getInstance())
                    .setLastAccStopReportTime(System.currentTimeMillis());
                ServiceConfigManager.getInstanse(MoSecurityApplication.getInstance())
                    .setAccStopCountOneDay(reportCount);
            }
        });
    }
}
