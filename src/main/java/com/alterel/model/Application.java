/*
 * Holds one installed app's display and size data, with selection and expansion flags set by
 * callers. setInstallTime turns a timestamp into the stored date text. getFormatedMessage joins
 * that text with effect lines from Commons.getInstallMoveInfo into a description that is built
 * once and cached in mDataDes.
 */
package com.alterel.model;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.text.TextUtils;

import com.alterel.common.Commons;
import com.alterel.dao.InstallMoveInfo;
import com.ixvatra.security.MoSecurityApplication;
import com.speed.booster.cn.R;

public class Application {

	public String mAppName = "";
	public String mPackageName = "";
	public String mVersionName = "";
	public int mVersionCode = 0;
	public long mInstallTime;

	public long mCacheSize = 0l;
	public boolean mIsUnsure = false;
	public boolean mIsSelected = false;

	/**
	 * Stays -1 until a size is assigned; getApkSize and getSortableSize both return this value.
	 */
	public long mCodeSize = -1;
	public long mDateSize = 0;

	public String mCodePath = "";
	String mInstallTimeStr;
	public boolean mEnabled = true;
	public int mFlags = 0;

	private boolean mIsExpend = false;
	private boolean mIsMovedInternalStorage = false;

	public void setIsMovedInternalStorage(boolean b) {
		mIsMovedInternalStorage = b;
	}

	public void setExpend(boolean expend) {
		mIsExpend = expend;
	}

	public boolean isExpended() {
		return mIsExpend;
	}

	@Override
	public String toString() {
		return " AppName:" + mAppName + "; PackageName:" + mPackageName
				+ "; VersionName:" + mVersionName + "; VersionCode:"
				+ mVersionCode + "; CodeSize:" + mCodeSize + "; DataSize: "
				+ mDateSize + "CacheSize:" + mCacheSize + "; mHash:"
				+ this.hashCode() + "; enabled: " + mEnabled + "; mSelected="
				+ mIsSelected;
	}

	public String getInstallTimeStamp() {
		return mInstallTimeStr;
	}

	public String getVersionName() {
		return mVersionName;
	}

	public void setVersionName(String vn) {
	}

	public void setInstallTime(Context context, long installTime) {
		// Zero or negative means unknown: the date text becomes the unknown_app_install_date
		// string and mInstallTime keeps its previous value.
		if (installTime <= 0) {
			mInstallTimeStr = context
					.getString(R.string.unknown_app_install_date);
		} else {
			mInstallTime = installTime;
			mInstallTimeStr = Commons.getDateFormatStandard(mInstallTime);
		}
	}

	@TargetApi(8)
	public boolean isInstallExternalStorage() {
		// True when the platform external-storage bit is set in mFlags or
		// setIsMovedInternalStorage(true) was called; for example, mFlags 0 with the flag false
		// gives false.
		return ((mFlags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) != 0)
				|| mIsMovedInternalStorage;
	}

	public boolean isUnsure() {
		return mIsUnsure;
	}

	public boolean selected() {
		return mIsSelected;
	}

	public void setInstallPath(String path) {
		mCodePath = path;
	}

	public void setEnabled(boolean enabled) {
		mEnabled = enabled;
	}

	public String getSourcePath() {
		return mCodePath;
	}

	public void setName(String name) {
		// Null or empty names are stored as "unknown".
		mAppName = TextUtils.isEmpty(name) ? "unknown" : name;
	}

	public long getApkSize() {
		return mCodeSize;
	}

	public String getFormatedMessage(Context context) {
		// Once built, the cached text is returned even if a different context is passed or the
		// install data changes later.
		if (!TextUtils.isEmpty(mDataDes)) {
			return mDataDes;
		}
		Context appContext = MoSecurityApplication.getInstance()
				.getBaseContext();
		// Move info comes from the application base context, while the strings below use the
		// caller's context.
		InstallMoveInfo info = Commons.getInstallMoveInfo(appContext, this);
		StringBuilder effect = new StringBuilder();
		if (info.hasWidget()) {
			// Each effect that is present adds a newline before its text, so widget plus
			// boot-complete gives newline, widget text, newline, boot text.
			effect.append("\n");
			effect.append(context
					.getString(R.string.uninstall_move_effect_widget));
		}
		if (info.hasBootComplete()) {
			effect.append("\n");
			effect.append(context
					.getString(R.string.uninstall_move_effect_boot_complete));
		}
		if (info.hasLiveWallpaper()) {
			effect.append("\n");
			effect.append(context
					.getString(R.string.uninstall_move_effect_live_wallpaper));
		}
		// With no effects, the one-argument template gets only the install date; otherwise the
		// date and the joined effect lines fill the two-argument template.
		if (TextUtils.isEmpty(effect)) {
			mDataDes = String.format(context.getResources().getString(
					R.string.move_data_des_no_effect), getInstallTimeStamp());
		} else {
			mDataDes = String.format(context.getResources().getString(
					R.string.move_data_des), getInstallTimeStamp(),
					effect.toString());
		}
		return mDataDes;
	}

	private String mDataDes;

	public long getSortableSize() {
		return mCodeSize;
	}

	public void setSelected(boolean selected) {
		mIsSelected = selected;
	}
}
