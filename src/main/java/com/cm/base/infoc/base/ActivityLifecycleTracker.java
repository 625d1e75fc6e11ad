/*
 * Counts started activities to tell when the app comes to the foreground, and times each span from
 * resume to pause for page records.
 */
package com.cm.base.infoc.base;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;

import com.cm.base.infoc.InfocSDK;
import com.cm.base.infoc.bean.PresetData;

/**
 * When the first activity starts a new session begins and an active record is sent. With page
 * analysis on, each visit adds a row (page, staytime in s) to the preset page table.
 */
public class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks {

	/**
	 * Activities started and not yet stopped; the step from 0 to 1 is the app coming to the
	 * foreground.
	 */
	private int mStarted;
	private long mResumeTime;

	@Override
	public void onActivityStarted(Activity activity) {
		if (mStarted++ == 0) {
			// The session id is the start time in whole seconds; for example, 5,000,999 ms gives
			// "5000".
			String session = String.valueOf(System.currentTimeMillis() / 1000);
			PublicDataManager.getInstance().sessionId = session;
			// In multi-process mode the id is broadcast to this package, so other processes use
			// the same session.
			if (ReportManager.getInstance().multiProcess) {
				Intent intent = new Intent("com.cm.base.infoc,broadcast.update_sessionid");
				intent.setPackage(activity.getPackageName());
				intent.putExtra("sessionid", session);
				activity.sendBroadcast(intent);
			}
			InfocSDK.reportActive();
		}
	}

	@Override
	public void onActivityStopped(Activity activity) {
		// The guard keeps the count at zero if a stop arrives with no matching start.
		if (mStarted > 0) {
			mStarted--;
		}
	}

	@Override
	public void onActivityResumed(Activity activity) {
		mResumeTime = System.currentTimeMillis();
	}

	@Override
	public void onActivityPaused(Activity activity) {
		PresetData preset = InfocSDK.getPresetData();
		if (InfocSDK.isOpenAnalyses() && preset != null && preset.pageTableName != null && mResumeTime > 0) {
			ContentValues row = new ContentValues();
			row.put("page", activity.getClass().getSimpleName());
			// Stay time in whole seconds, truncated: 2,900 ms gives 2.
			row.put("staytime", (System.currentTimeMillis() - mResumeTime) / 1000);
			InfocSDK.reportData(preset.pageTableName, row, false);
		}
		// Reset on every pause, so a later pause with no resume in between writes no row.
		mResumeTime = 0;
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
	}
}
