/*
 * Reports the full physical display size in pixels, system bars included, from the window
 * manager's default display. When no window manager is returned, it falls back to the size in the
 * app's own resources.
 */
package com.alterel.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.ixvatra.security.MoSecurityApplication;

public class MiscUtils {

	/** The full display size in pixels, system bars included, in the current orientation. */
	private static DisplayMetrics realMetrics() {
		Context ctx = MoSecurityApplication.getInstance();
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
		if (wm != null) {
			wm.getDefaultDisplay().getRealMetrics(dm);
		} else {
			dm.setTo(ctx.getResources().getDisplayMetrics());
		}
		return dm;
	}

	/**
	 * Each call reads fresh metrics, so after a rotation the width and height swap.
	 */
	public static int getScreenWidth() {
		return realMetrics().widthPixels;
	}

	public static int getScreenHeight() {
		return realMetrics().heightPixels;
	}
}
