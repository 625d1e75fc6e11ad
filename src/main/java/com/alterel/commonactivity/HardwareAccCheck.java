package com.alterel.commonactivity;

import android.os.Build;
import android.view.View;

/**
 * Switches views that draw with paths, shadows or gradients to software layers, which hardware
 * acceleration renders wrongly on some devices.
 */
public class HardwareAccCheck {

	public static void disableHardwareAcce(View view) {
		if (view == null || Build.VERSION.SDK_INT < 11) {
			return;
		}
		if (view.getLayerType() != View.LAYER_TYPE_SOFTWARE) {
			view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
	}
}
