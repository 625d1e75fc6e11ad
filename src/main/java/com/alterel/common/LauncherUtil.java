package com.alterel.common;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.text.TextUtils;

import com.alterel.configmanager.ServiceConfigManager;
import com.ixvatra.security.MoSecurityApplication;
import com.speed.booster.cn.R;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Home-screen (launcher) queries and the app standby shortcut.
 */
public class LauncherUtil {
	/** The system chooser answers the home intent while no default launcher is set. */
	private static final String CHOOSER_PKG = "android";
	private static final String APP_STANDBY_SHORTCUT_CLASS = "com.alterel.acc.ui.AppStandbyShortcut";
	private static final String APP_STANDBY_SHORTCUT_ID = "app_standby";
	private static final String KEY_LAST_LAUNCHER = "launcher_util_last_launcher";

	private static LauncherUtil sInst;

	public static synchronized LauncherUtil getInst() {
		if (sInst == null) {
			sInst = new LauncherUtil();
		}
		return sInst;
	}

	private static Intent homeIntent() {
		Intent home = new Intent(Intent.ACTION_MAIN);
		home.addCategory(Intent.CATEGORY_HOME);
		return home;
	}

	/** Package of the launcher that the home key opens, or of the chooser when none is set. Null on failure. */
	private static String resolveHomePkg(Context context) {
		try {
			ResolveInfo ri = context.getPackageManager().resolveActivity(homeIntent(), PackageManager.MATCH_DEFAULT_ONLY);
			if (ri != null && ri.activityInfo != null) {
				return ri.activityInfo.packageName;
			}
		} catch (Exception ignored) {
		}
		return null;
	}

	/** The launcher set as default (locked), null when none is set. */
	public static String getCurrentLockedLauncherPkg(Context context) {
		String pkg = resolveHomePkg(context);
		return CHOOSER_PKG.equals(pkg) ? null : pkg;
	}

	/** Packages of every installed launcher (a new mutable set). */
	public static Set<String> getLaucherPackageNames(Context context) {
		Set<String> set = new HashSet<String>();
		try {
			List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(homeIntent(), 0);
			if (list != null) {
				for (ResolveInfo ri : list) {
					if (ri.activityInfo != null) {
						set.add(ri.activityInfo.packageName);
					}
				}
			}
		} catch (Exception ignored) {
		}
		return set;
	}

	/**
	 * Package of the current launcher, "" when it can't be found. While no default launcher is set
	 * the home key opens the system chooser; its package is returned only with bAllowChooser.
	 */
	public String getCurrentLauncherName(boolean bAllowChooser) {
		String pkg = resolveHomePkg(MoSecurityApplication.getInstance());
		if (pkg == null || (!bAllowChooser && CHOOSER_PKG.equals(pkg))) {
			return "";
		}
		return pkg;
	}

	/**
	 * After a switch to another launcher, puts the app standby shortcut back on it when it had been
	 * created before and is missing there. The launcher seen last is kept in ServiceConfigManager.
	 */
	public void doFixShortcutLostTask() {
		Context ctx = MoSecurityApplication.getInstance();
		String cur = getCurrentLockedLauncherPkg(ctx);
		if (TextUtils.isEmpty(cur)) {
			return;
		}
		ServiceConfigManager scm = ServiceConfigManager.getInstanse(ctx);
		String last = scm.getStringValue(KEY_LAST_LAUNCHER, "");
		if (cur.equals(last)) {
			return;
		}
		scm.setStringValue(KEY_LAST_LAUNCHER, cur);
		if (!TextUtils.isEmpty(last) && scm.isCreateAppStandByShortcut()
				&& !Commons.hasShortcut(ctx, ctx.getString(R.string.acc_tag_app_standby_shortcut_label),
						APP_STANDBY_SHORTCUT_CLASS)) {
			createAppStandbyShortcut(ctx);
		}
	}

	/**
	 * Asks the launcher to pin a shortcut opening AppStandbyShortcut, with the app icon. Before
	 * Android 8 it sends the launcher's install-shortcut broadcast. False when neither is possible.
	 */
	public static boolean createAppStandbyShortcut(Context context) {
		try {
			String label = context.getString(R.string.acc_tag_app_standby_shortcut_label);
			Intent target = new Intent(Intent.ACTION_MAIN);
			target.setComponent(new ComponentName(context.getPackageName(), APP_STANDBY_SHORTCUT_CLASS));
			target.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			int iconRes = context.getApplicationInfo().icon;
			if (iconRes == 0) {
				iconRes = android.R.drawable.sym_def_app_icon;
			}
			if (Build.VERSION.SDK_INT >= 26) {
				ShortcutManager sm = context.getSystemService(ShortcutManager.class);
				if (sm == null || !sm.isRequestPinShortcutSupported()) {
					return false;
				}
				ShortcutInfo si = new ShortcutInfo.Builder(context, APP_STANDBY_SHORTCUT_ID)
						.setShortLabel(label)
						.setIcon(Icon.createWithResource(context, iconRes))
						.setIntent(target)
						.build();
				return sm.requestPinShortcut(si, null);
			}
			Intent install = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
			install.putExtra("duplicate", false);
			install.putExtra(Intent.EXTRA_SHORTCUT_NAME, label);
			install.putExtra(Intent.EXTRA_SHORTCUT_INTENT, target);
			install.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
					Intent.ShortcutIconResource.fromContext(context, iconRes));
			context.sendBroadcast(install);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
}
