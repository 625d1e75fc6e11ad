/*
 * Base activity that keeps the application's activity list and active-usage reports in step with
 * the lifecycle. onCreate registers the activity with the application, and onDestroy removes it.
 * onStart reports the activity as active unless manual reporting was switched on; in that case,
 * only explicit reportActive calls report. The time between onStart and onStop is added to
 * StayTimeInfo as main time or task time for the matching screens.
 */
package com.alterel.commonactivity;

import android.os.Bundle;

import com.alterel.kinfoc.KInfocClientAssist;
import com.alterel.model.StayTimeInfo;
import com.alterel.sync.binder.BaseBinderActivity;
import com.alterel.ui.process.ProcessManagerActivity;
import com.alterel.ui.process.ProcessManagerSettingsActivity;
import com.ixvatra.security.MoSecurityApplication;
import com.ixvatra.security.main.NewMainActivity;

public class GATrackedBaseActivity extends BaseBinderActivity
		implements ConfigChangeCallBack, IReportActiveControl {

	/**
	 * Set on each onStart and reset on onStop; it stays 0 until the first start.
	 */
	private long actStartTime = 0;

	private boolean mDestroyed = false;

	@Override
	protected void onStart() {
		super.onStart();

		if (!mManualReport) {
			KInfocClientAssist.getInstance().reportActive(this);
		}

		actStartTime = System.currentTimeMillis();
	}

	@Override
	protected void onStop() {
		super.onStop();
		long endTime = System.currentTimeMillis();
		// Milliseconds are truncated to whole seconds, so 2,999 ms counts as 2.
		int stayTime = (int) ((endTime - actStartTime) / 1000);
		actStartTime = endTime;

		// Matches exact class names, so a subclass of these activities records no time.
		String actName = getClass().getName();
		if (actName.equals(NewMainActivity.class.getName())) {
			StayTimeInfo.getInstance().addMainTime(stayTime);
		} else if (actName
				.equals(ProcessManagerSettingsActivity.class.getName())) {
			StayTimeInfo.getInstance().addTaskTime(stayTime);
		} else if (actName.equals(ProcessManagerActivity.class.getName())) {
			StayTimeInfo.getInstance().addTaskTime(stayTime);
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState, int themeId) {
		super.onCreate(savedInstanceState, themeId);
		MoSecurityApplication.getInstance().addActivity(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MoSecurityApplication.getInstance().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		// Set before removal, so isFinishing returns true from this point on.
		mDestroyed = true;
		MoSecurityApplication.getInstance().removeActivity(this);
		super.onDestroy();
	}

	@Override
	public void onConfigChange() {}

	/**
	 * Must be set through manualReport before onStart for the automatic report on that start to be
	 * suppressed.
	 */
	private boolean mManualReport = false;

	@Override
	public void manualReport(boolean set) {
		mManualReport = set;
	}

	@Override
	public void reportActive() {
		if (mManualReport) {
			KInfocClientAssist.getInstance().reportActive(this);
		}
	}

	@Override
	public void reportActive(Bundle ext) {
		if (mManualReport) {
			KInfocClientAssist.getInstance().reportActive(this, ext);
		}
	}

	@Override
	public final boolean isFinishing() {
		if (super.isFinishing()) {
			return true;
		}

		if (mDestroyed) {
			return true;
		}

		return false;
	}
}
