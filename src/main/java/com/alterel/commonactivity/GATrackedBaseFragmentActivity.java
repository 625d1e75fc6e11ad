/*
 * Every start reports the screen through KInfocClientAssist until manualReport(true) is called;
 * after that only the two reportActive calls report, and they report nothing while manual mode is
 * off.
 */
package com.alterel.commonactivity;

import android.os.Bundle;

import com.alterel.functionactivity.BaseFragmentActivity;
import com.alterel.kinfoc.KInfocClientAssist;

/**
 * The fragment-activity twin of GATrackedBaseActivity: reports the screen active on every start
 * unless manual mode is on.
 */
public class GATrackedBaseFragmentActivity extends BaseFragmentActivity
		implements ConfigChangeCallBack, IReportActiveControl {

	/**
	 * Off by default, so the report in onStart runs until a screen opts into manual mode.
	 */
	private boolean mManualReport = false;

	@Override
	protected void onStart() {
		super.onStart();
		if (!mManualReport) {
			KInfocClientAssist.getInstance().reportActive(this);
		}
	}

	@Override
	public void onConfigChange() {}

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
}
