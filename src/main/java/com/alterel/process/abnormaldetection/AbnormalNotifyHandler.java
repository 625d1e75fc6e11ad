/*
 * Runs on the looper of the thread that creates it and turns message codes into calls on an
 * AbnormalNotifyActivity that it holds only weakly. Messages are dropped once the activity has
 * been collected or is finishing. Two codes reschedule themselves every second: the list CPU-time
 * refresh while the adapter is not empty, and the dialog CPU-time refresh while getCPUTimeDesc
 * returns true.
 */
package com.alterel.process.abnormaldetection;

import android.os.Handler;
import android.os.Message;

import com.alterel.ui.app.FloatGuideList;

import java.lang.ref.WeakReference;

final class AbnormalNotifyHandler extends Handler {
    static final short MSG_LOADING_SHOW     = 1;
    static final short MSG_LOADING_HIDE     = 2;
    static final short MSG_DATA_LOADING     = 3;
    static final short MSG_DATA_READY       = 4;
    static final short MSG_DATA_REMOVE      = 5;
    static final short MSG_DATA_REMOVE_BATCH = 6;
    static final short MSG_DATA_REMOVE_UNINSTALL  = 7;
    static final short MSG_DATA_REMOVE_IGNORE = 8;
    static final short MSG_UPDATE_LISTVIEW    = 9;
    static final short MSG_UPDATE_CPU_TIME    = 10;
    static final short MSG_UPDATE_CPU_TIME_DLG = 11;
    
    static final short MSG_HIDE_ITEM_LOADING   = 12;
    static final short MSG_DISMISS_FLOAT_GUIDE = 13;
    
    /**
     * A weak reference, so pending or delayed messages do not keep a finished activity in memory.
     */
    WeakReference<AbnormalNotifyActivity> mAct;
    public AbnormalNotifyHandler(AbnormalNotifyActivity act) {
        super();
        mAct = new WeakReference<AbnormalNotifyActivity>(act);
    }
    
    @Override
    public void handleMessage(Message msg) {
        AbnormalNotifyActivity activity = mAct.get();

        // This check runs before every code, so the self-repeating refreshes also stop once the
        // activity finishes.
        if (activity == null || activity.isFinishing()) return;

        switch (msg.what) {
        case MSG_LOADING_SHOW:
            activity.showLoading();
            break;
        case MSG_LOADING_HIDE:
            activity.hideLoading();
            break;
        case MSG_DATA_LOADING:
            activity.dataLoading();
            break;
        case MSG_DATA_READY:
            activity.dataReady();
            break;
        case MSG_DATA_REMOVE:
            activity.dataRemove(msg.obj);
            break;
        case MSG_DATA_REMOVE_BATCH:
            activity.dataRemoveBatch();
            break;
        case MSG_DATA_REMOVE_UNINSTALL:
            activity.dataRemoveUninstall(msg.obj);
            break;
        case MSG_DATA_REMOVE_IGNORE:
            activity.dataRemoveIgnore(msg.obj);
            break;
        case MSG_UPDATE_LISTVIEW:            
            activity.mAdapter.notifyDataSetChanged();
            break;
        case MSG_UPDATE_CPU_TIME:
            // The loop ends, and is not re-posted, once the adapter is empty.
            if(!activity.mAdapter.isEmpty()){
                activity.mAdapter.notifyDataSetChanged();
                sendEmptyMessageDelayed(MSG_UPDATE_CPU_TIME, 1000);
            }
            break;
        case MSG_UPDATE_CPU_TIME_DLG:
            // If either the dialog's app or its text view is missing, both are cleared and the
            // dialog refresh loop ends.
            if(null == activity.mDialogCPUApp || null == activity.mDialogCPUTimeTv){
                activity.mDialogCPUApp = null;
                activity.mDialogCPUTimeTv = null;
            }else{
                boolean bresult = AbnormalDetectionUtils.DescHelper.getCPUTimeDesc(activity, activity.mDialogCPUTimeTv, activity.mDialogCPUApp);
                if(bresult){
                    sendEmptyMessageDelayed(MSG_UPDATE_CPU_TIME_DLG, 1000);
                }
            }
            
            break;
            
        case MSG_HIDE_ITEM_LOADING:
            activity.hideLoading(msg.obj);
            break;
            
        case MSG_DISMISS_FLOAT_GUIDE:
            FloatGuideList.getInstance().dismiss();
            break;
            
        default:
            // Codes not listed here fall through to the default Handler behaviour.
            super.handleMessage(msg);
            break;
        }
    }
}
