package com.alterel.commonactivity;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Junk screen row that recommends uninstalling rarely used apps.
 */
public class JunkRecommendLayout extends LinearLayout {

	public JunkRecommendLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The apps recommended for uninstall: the first app's package and label, how many apps, and
	 * their total size in bytes.
	 */
	public static class UninstallModel {
		public final String mPkgName;
		public final String mAppLabel;
		public final int mCount;
		public final long mTotalSize;

		public UninstallModel(String pkgName, String appLabel, int count, long totalSize) {
			mPkgName = pkgName;
			mAppLabel = appLabel;
			mCount = count;
			mTotalSize = totalSize;
		}
	}
}
