/*
 * Delivers ranking-screen messages to the activity on the handler's thread. It holds the activity
 * only weakly, so queued messages don't keep the screen alive, and it drops every message once the
 * activity is gone or finishing. Two message kinds expect a payload in obj: a Boolean for the
 * loading layout and a ranking item for handling.
 */
package com.alterel.process.abnormaldetection.rankinglist;

import android.os.Handler;
import android.os.Message;

import com.alterel.ui.app.FloatGuideList;

import java.lang.ref.WeakReference;

/* package */final class AbnormalRankingHandler extends Handler {
	/**
	 * The byte codes widen to int to match msg.what.
	 */
	static final byte MSG_LOADING_LAYOUT = 0x1 ;
	static final byte MSG_DATA_LOAD      = 0x2 ;
	static final byte MSG_DATA_READY     = 0x3 ;
	static final byte MSG_DATA_HANDLE    = 0x4 ;
	static final byte MSG_DISMISS_FLOAT_GUIDE    = 0x6 ;
	
    private WeakReference<AbnormalRankingActivity> mActRef ;
    
    public AbnormalRankingHandler( AbnormalRankingActivity act ) {
        mActRef = new WeakReference<AbnormalRankingActivity>(act);
    }
    
    @Override
    public void handleMessage( Message msg ) {
        final AbnormalRankingActivity act = mActRef.get();
        // Skipping finished activities stops late messages from touching views that are being torn
        // down.
        if( (act == null) || act.isFinishing() ) {
            return ;
        }
        switch ( msg.what ) {
        case MSG_DATA_READY:
            act.onDataReady();
            break;
        case MSG_LOADING_LAYOUT:
            // The payload must be a Boolean; a null obj would fail when it is unboxed for the
            // call.
            act.loadingLayout((Boolean)msg.obj);
            break;
        case MSG_DATA_LOAD:
            act.onDataLoad();
            break;
        case MSG_DATA_HANDLE:
        	act.onDataHandle((IAbnormalRankingData)msg.obj);
        	break ;
        case MSG_DISMISS_FLOAT_GUIDE:
        	FloatGuideList.getInstance().dismiss();
        	break ;
        default:
            super.handleMessage(msg);
            break;
        }
    }
}
