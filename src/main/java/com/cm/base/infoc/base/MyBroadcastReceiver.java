/*
 * Matches the action against three fixed strings, one per kind of shared state, and ignores any
 * other action.
 */
package com.cm.base.infoc.base;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;

import com.cm.base.infoc.bean.ReportState;
import com.cm.base.infoc.network.InfocLog;

/**
 * Multi-process mode: applies in this process the session id, report switch and public data
 * that another process broadcast.
 */
public class MyBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		InfocLog.logDebug("onReceive:" + action);
		if ("com.cm.base.infoc,broadcast.update_sessionid".equals(action)) {
			String session = intent.getStringExtra("sessionid");
			// A missing extra becomes "", so sessionId is never set to null here.
			PublicDataManager.getInstance().sessionId = session == null ? "" : session;
		} else if ("com.cm.base.infoc,broadcast.change_report_state".equals(action)) {
			try {
				// valueOf throws for a missing or unknown state name; the exception is logged and
				// the state is left as it was.
				ReportManager.getInstance().setReportState(ReportState.valueOf(intent.getStringExtra("reportState")));
			} catch (RuntimeException e) {
				InfocLog.logException(e);
			}
		} else if ("com.cm.base.infoc,broadcast.update_public_data".equals(action)) {
			ContentValues values = intent.getParcelableExtra("publicData");
			// A missing extra gives null, which updatePublicData ignores.
			PublicDataManager.getInstance().updatePublicData(values);
		}
	}
}
