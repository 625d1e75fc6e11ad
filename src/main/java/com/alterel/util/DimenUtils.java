package com.alterel.util;

import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import com.ixvatra.security.MoSecurityApplication;

/**
 * Screen sizes and unit conversions. The *Scale* methods scale a size made for a 360 x 640 dp
 * screen to this screen's width or height.
 */
public class DimenUtils {
	/** Passed for a size or margin that stays as it is. */
	public static final int KEEP = -3;

	private static final float BASE_WIDTH_DP = 360f;
	private static final float BASE_HEIGHT_DP = 640f;

	private static DisplayMetrics metrics() {
		MoSecurityApplication app = MoSecurityApplication.getInstance();
		return (app != null ? app.getResources() : Resources.getSystem()).getDisplayMetrics();
	}

	public static int dp2px(float dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics());
	}

	public static int sp2px(float sp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, metrics());
	}

	public static int getScreenWidth() {
		return metrics().widthPixels;
	}

	public static int getScreenHeight() {
		return metrics().heightPixels;
	}

	public static int getWindowWidth() {
		return getScreenWidth();
	}

	public static int getWindowHeight() {
		return getScreenHeight();
	}

	public static boolean isLowDensity() {
		return metrics().densityDpi <= DisplayMetrics.DENSITY_MEDIUM;
	}

	/** dp scaled by the screen's width against 360 dp, in px. */
	public static int dp2pxScaleW(float dp) {
		return (int) (dp * getScreenWidth() / BASE_WIDTH_DP);
	}

	/** dp scaled by the screen's height against 640 dp, in px. */
	public static int dp2pxScaleH(float dp) {
		return (int) (dp * getScreenHeight() / BASE_HEIGHT_DP);
	}

	/** dp scaled by the screen's height against 640 dp, still in dp. */
	public static int dpScaleH(float dp) {
		return (int) (dp2pxScaleH(dp) / metrics().density);
	}

	/** Sets a view's width and height; KEEP leaves one as it is. */
	public static void updateLayout(View view, int width, int height) {
		ViewGroup.LayoutParams params = view.getLayoutParams();
		if (params == null) {
			return;
		}
		if (width != KEEP) {
			params.width = width;
		}
		if (height != KEEP) {
			params.height = height;
		}
		view.setLayoutParams(params);
	}

	/** Sets a view's margins; KEEP leaves one as it is. */
	public static void updateLayoutMargin(View view, int left, int top, int right, int bottom) {
		if (!(view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams)) {
			return;
		}
		ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
		params.setMargins(left != KEEP ? left : params.leftMargin, top != KEEP ? top : params.topMargin,
				right != KEEP ? right : params.rightMargin, bottom != KEEP ? bottom : params.bottomMargin);
		view.setLayoutParams(params);
	}
}
