package com.ixvatra.security;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;

import java.io.File;

/**
 * Package, version and directory facts about this app.
 */
public class Env {

	public static String getPkgName(Context context) {
		return context == null ? null : context.getPackageName();
	}

	private static PackageInfo getSelfPackageInfo(Context context) {
		if (context == null) {
			return null;
		}
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (Exception e) {
			return null;
		}
	}

	/** 0 when the package can't be read. */
	public static int getVersionCode(Context context) {
		PackageInfo pi = getSelfPackageInfo(context);
		return pi == null ? 0 : pi.versionCode;
	}

	/** "" when the package can't be read. */
	public static String getVersionName(Context context) {
		PackageInfo pi = getSelfPackageInfo(context);
		return (pi == null || pi.versionName == null) ? "" : pi.versionName;
	}

	public static int getRealVersionCode() {
		return getVersionCode(MoSecurityApplication.getInstance());
	}

	public static String getRealVersionName() {
		return getVersionName(MoSecurityApplication.getInstance());
	}

	/** For example "1.2.3(10203)". */
	public static String getRealVersionNameAndCode() {
		return getRealVersionName() + "(" + getRealVersionCode() + ")";
	}

	/**
	 * The app's own folder on external storage (Android/data/<pkg>/files), or null when there is
	 * none.
	 */
	public static String getExternalStorageDirectoryx() {
		Context ctx = MoSecurityApplication.getInstance();
		if (ctx == null) {
			return null;
		}
		try {
			File dir = ctx.getExternalFilesDir(null);
			return dir == null ? null : dir.getAbsolutePath();
		} catch (Exception e) {
			return null;
		}
	}

	/** The app's external folder, or its files folder when external storage is not there. */
	public static String getLogFileTempPath() {
		String path = getExternalStorageDirectoryx();
		if (path == null) {
			Context ctx = MoSecurityApplication.getInstance();
			File dir = ctx == null ? null : ctx.getFilesDir();
			path = dir != null ? dir.getAbsolutePath() : Environment.getExternalStorageDirectory().getAbsolutePath();
		}
		return path;
	}

	/** Folder for temporary files to share, ending in a separator. */
	public static String getSdcardTmpDir() {
		return getLogFileTempPath() + File.separator + "tmp" + File.separator;
	}

	public static boolean isHasPackage(String pkgName) {
		Context ctx = MoSecurityApplication.getInstance();
		if (ctx == null || pkgName == null || pkgName.length() == 0) {
			return false;
		}
		try {
			return ctx.getPackageManager().getPackageInfo(pkgName, 0) != null;
		} catch (Exception e) {
			return false;
		}
	}

	/** The system settings page of one package. */
	public static Intent getPackageDetailsIntent(String pkgName) {
		Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		intent.setData(Uri.fromParts("package", pkgName, null));
		return intent;
	}
}
