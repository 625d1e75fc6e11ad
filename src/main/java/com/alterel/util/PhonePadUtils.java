package com.alterel.util;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;

import com.ixvatra.security.MoSecurityApplication;

/**
 * Tells a tablet from a phone and picks screen orientations and dialog widths for each.
 */
public class PhonePadUtils {
	private static final PhonePadUtils sInstance = new PhonePadUtils();

	public static PhonePadUtils getInstance() {
		return sInstance;
	}

	/** A large or bigger screen counts as a tablet. */
	public boolean isPad() {
		int size = MoSecurityApplication.getInstance().getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK;
		return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	/** A phone stays in portrait; a tablet follows the user. */
	public void setActivityOrientation(Activity activity) {
		activity.setRequestedOrientation(isPad() ? ActivityInfo.SCREEN_ORIENTATION_USER
				: ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	/** The share of the screen's width that a dialog takes. */
	public float getDialogWidthRatio(int requestedOrientation) {
		if (!isPad()) {
			return 0.9f;
		}
		return requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE ? 0.5f : 0.7f;
	}

	public String transformRequestedOrientationToString(int orientation) {
		switch (orientation) {
		case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:
			return "portrait";
		case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
			return "landscape";
		case ActivityInfo.SCREEN_ORIENTATION_USER:
			return "user";
		case ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED:
			return "unspecified";
		default:
			return String.valueOf(orientation);
		}
	}
}
