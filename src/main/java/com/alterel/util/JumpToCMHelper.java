package com.alterel.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

/**
 * Hands a feature over to the family's full cleaner app: opens it at the named screen when it is
 * installed, otherwise opens its page in the app store.
 */
public class JumpToCMHelper {
	/** Package name of the full cleaner app. */
	private static final String CM_PKG_NAME = "com.ixvatra.cleaner";
	/** Extra that tells the cleaner app which screen to show ("space", "appmgr", "gamebox"). */
	private static final String EXTRA_TARGET = "jump_target";

	public static boolean isCmInstalled(Context context) {
		if (context == null) {
			return false;
		}
		try {
			return context.getPackageManager().getPackageInfo(CM_PKG_NAME, 0) != null;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/** Returns false when neither the app nor an app store could be opened. */
	public static boolean openCm(String target, Context context) {
		if (context == null) {
			return false;
		}
		Intent intent = null;
		if (isCmInstalled(context)) {
			intent = context.getPackageManager().getLaunchIntentForPackage(CM_PKG_NAME);
			if (intent != null) {
				intent.putExtra(EXTRA_TARGET, target);
			}
		}
		if (intent == null) {
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + CM_PKG_NAME + "&referrer=" + target));
		}
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
			return true;
		} catch (ActivityNotFoundException e) {
			return false;
		}
	}
}
