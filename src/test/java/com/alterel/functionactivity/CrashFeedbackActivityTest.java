/*
 * Checks the crash feedback flow. launchMe starts CrashFeedbackActivity with the log and crash
 * key, the activity shows a dialog once set up, and its positive button starts a Gmail compose
 * activity with the key in the subject and the log as the body, then finishes.
 */
package com.alterel.functionactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;

import com.speed.booster.cn.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CrashFeedbackActivityTest {

	@Test
	public void offersToMailTheCrashWithItsKey() {
		Application app = RuntimeEnvironment.getApplication();
		// Registers the Gmail compose activity in the shadow package manager, so a mail target
		// exists and launchMe returns true.
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(
				new ComponentName("com.google.android.gm", "com.google.android.gm.ComposeActivityGmail"));
		assertTrue(CrashFeedbackActivity.launchMe(app, "the log", "42"));
		// The intent launchMe started is captured and used to build the activity under test.
		Intent intent = shadowOf(app).getNextStartedActivity();
		CrashFeedbackActivity act = Robolectric.buildActivity(CrashFeedbackActivity.class, intent).setup().get();

		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.findViewById(R.id.alert_btn_pos).performClick();
		Intent mail = shadowOf(act).getNextStartedActivity();
		assertEquals("com.google.android.gm", mail.getComponent().getPackageName());
		// The subject carries "-Crash-" followed by the key passed to launchMe.
		assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).contains("-Crash-42"));
		assertEquals("the log", mail.getStringExtra(Intent.EXTRA_TEXT));
		assertTrue(act.isFinishing());
	}
}
