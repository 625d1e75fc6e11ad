/*
 * Shows a dialog offering to mail a crash report, then ends the process. launchMe passes the log
 * and dump key as extras, and onCreate finishes at once if either is empty. Otherwise it shows the
 * dialog, and Send builds a Gmail compose intent, trying a second compose class if the first
 * cannot start. Every dialog outcome finishes the activity, and onDestroy then calls
 * Commons.killMyself.
 */
package com.alterel.functionactivity;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;

import com.alterel.common.Commons;
import com.alterel.common.UrlParamBuilder;
import com.alterel.commonactivity.GATrackedBaseActivity;
import com.ixvatra.security.update.VersionUtils;
import com.ixvatra.security.util.MyAlertDialog;
import com.speed.booster.cn.R;

public class CrashFeedbackActivity extends GATrackedBaseActivity {

	/**
	 * These extra keys are shared by launchMe and onCreate, so both must use the same names.
	 */
	private static String CRASH_LOG_EXTRA = "CrashLogExtra";
	private static String DUMPKEY_EXTRA = "DumpKeyExtra";
	private String mCrashLog;
	private String mDumpKey;
	

	private void showFeedbackDialog() {
		MyAlertDialog.Builder builder = new MyAlertDialog.Builder(this);
		builder.setTitle(R.string.app_short_name);
		builder.setMessage(getString(R.string.crash_feedback_dialog_content));
		builder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				finish();
			}
		});
		
		builder.setPositiveButton(R.string.btn_send, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				onSendGmail();
				finish();
			}
		});
		
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				finish();
			}
		});
		builder.showIsOutsideCancelable(false);
	}
	
	private void onSendGmail() {
		try {
			// The second compose class is tried only when the first start returns false. A thrown
			// exception skips it and is printed, and the dialog still finishes.
			if (feedbackByGmail("com.google.android.gm.ComposeActivityGmail")) {
			} else {
				feedbackByGmail("com.android.mail.compose.ComposeActivityGmail");
			}
		}  catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private boolean feedbackByGmail(String classname) {
		Intent mailIntent = new Intent();
		mailIntent.setAction(android.content.Intent.ACTION_SEND);
		mailIntent.setComponent(new ComponentName("com.google.android.gm", classname));
		mailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { getString(R.string.crash_feedback_gmail)});
		// Stays "unknow" when the package lookup fails, so the subject can still be built.
		String apkVersion = "unknow";
		PackageInfo packInfo = null;
		try {
			String packageName = getPackageName();
			PackageManager manager = this.getPackageManager();
			packInfo = manager.getPackageInfo(packageName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		if(packInfo != null){
			int versionCode = packInfo.versionCode;
			apkVersion = VersionUtils.translateDecimal(versionCode);
		}
		
		// Example: with version text V and dump key K, the subject is feedback_subject filled with
		// "V-Crash-K". If a language parameter xx exists, "(xx)" is then appended directly.
		String subject = String.format(getString(R.string.feedback_subject), apkVersion + "-Crash-" + mDumpKey );
		String cmlanguage = UrlParamBuilder.getCMLanguageParam(this);
		
		if(TextUtils.isEmpty(cmlanguage) == false){
			String language = "(" + cmlanguage + ")";
			subject += language;
		}
		
		mailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
		
		mailIntent.putExtra(android.content.Intent.EXTRA_TEXT, mCrashLog);
		
		// This boolean result is what decides whether onSendGmail falls back to the second class.
		return Commons.startActivity(this, mailIntent);
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, android.R.style.Theme_Dialog);
		try {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
			getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			
			Intent intent = getIntent();
			if (intent == null) {
				finish();
			} else {
				mCrashLog = intent.getStringExtra(CRASH_LOG_EXTRA);
				mDumpKey = intent.getStringExtra(DUMPKEY_EXTRA);
				// If either extra is missing or empty, the activity ends with no dialog, and
				// onDestroy still runs.
				if (TextUtils.isEmpty(mCrashLog) || TextUtils.isEmpty(mDumpKey)) {
					finish();
				} else {
					showFeedbackDialog();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Commons.killMyself();
	}
	
	public static boolean launchMe(Context context, String log, String dumpkey) {
		boolean ret = false;
		try {
			Intent intent = new Intent();
			// NEW_TASK lets a non-Activity context, such as the application, start this screen.
			// Returns true only if startActivity did not throw.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setClass(context, CrashFeedbackActivity.class);
			intent.putExtra(CRASH_LOG_EXTRA, log);
			intent.putExtra(DUMPKEY_EXTRA, dumpkey);
			
			context.startActivity(intent);
			ret = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return ret;
	}

}
