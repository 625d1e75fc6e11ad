package com.alterel.common;

import android.app.Activity;
import android.app.ActivityManager;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.session.MediaController;
import android.media.session.MediaSessionManager;
import android.media.session.PlaybackState;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.os.StatFs;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.provider.Settings;
import android.service.notification.NotificationListenerService;
import android.service.wallpaper.WallpaperService;
import android.util.DisplayMetrics;
import android.webkit.MimeTypeMap;

import com.alterel.configmanager.ServiceConfigManager;
import com.alterel.dao.InstallMoveInfo;
import com.alterel.util.IDelCallback;
import com.alterel.util.OpLog;
import com.drarivik.cleaner.bean.StorageInfo;
import com.ixvatra.security.Env;
import com.ixvatra.security.MoSecurityApplication;
import com.ixvatra.security.update.UpdateManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

/**
 * Static helpers: screen units, starting activities and the permanent service, device and
 * package facts, storage sizes, file deletion and formatting.
 */
public class Commons {

	/** The ApplicationInfo bit of a force-stopped package, as getPackageStopped returns it. */
	public static final int FLAG_STOPPED = ApplicationInfo.FLAG_STOPPED;

	/** IDelCallback.getEnableFlags bits: 1 reports each deleted file's size, 2 counts and calls afterDel. */
	private static final int ENABLE_REPORT_SIZE = 1;
	private static final int ENABLE_COUNT = 2;
	/** IDelCallback.getDelFlags bits: 1 deletes files, 2 deletes empty folders. */
	private static final int DEL_FILES = 1;
	private static final int DEL_FOLDERS = 2;

	private static final Random sRandom = new Random();

	public static Context getContext() {
		return MoSecurityApplication.getInstance();
	}

	// ---------------------------------------------------------------- screen

	public static int dip2px(Context context, float dipValue) {
		return (int) (dipValue * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int px2dip(Context context, float pxValue) {
		return (int) (pxValue / context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int sp2px(Context context, float spValue) {
		return (int) (spValue * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
	}

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	/** "widthxheight" in pixels, null without a context. */
	public static String getResolution(Context context) {
		if (context == null) {
			return null;
		}
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.widthPixels + "x" + dm.heightPixels;
	}

	public static void cancelActivityTransition(Activity activity) {
		if (activity != null) {
			activity.overridePendingTransition(0, 0);
		}
	}

	// ---------------------------------------------------------------- launching

	/** Adds NEW_TASK outside an Activity. False when nothing could be started. */
	public static boolean startActivity(Context context, Intent intent) {
		if (context == null || intent == null) {
			return false;
		}
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		try {
			context.startActivity(intent);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Starts PermanentService with the job type in the extra its onStartCommand reads
	 * (PermanentService.CHECKTYPE). Named by string so this class builds without the service's
	 * own dependencies.
	 */
	public static void startPermanentService(Context context, int checkType) {
		if (context == null) {
			return;
		}
		Intent intent = new Intent();
		intent.setClassName(context, "com.alterel.service.PermanentService");
		intent.putExtra("check_type", checkType);
		try {
			context.startService(intent);
		} catch (Exception e) {
			// A background start can be refused by the system.
			e.printStackTrace();
		}
	}

	public static boolean openApp(Context context, String pkgName) {
		if (context == null || pkgName == null) {
			return false;
		}
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(pkgName);
		return intent != null && startActivity(context, intent);
	}

	public static boolean openUriByWebBrowser(Context context, String url) {
		if (context == null || url == null || url.length() == 0) {
			return false;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		intent.addCategory(Intent.CATEGORY_BROWSABLE);
		return startActivity(context, intent);
	}

	public static boolean ShowAppSystemDetail(Context context, String pkgName) {
		return pkgName != null && startActivity(context, Env.getPackageDetailsIntent(pkgName));
	}

	/**
	 * Looks for a pinned shortcut with this label whose intent targets className, first among the
	 * app's own pinned shortcuts, then in the favorites table of launchers that still offer one.
	 */
	public static boolean hasShortcut(Context context, String title, String className) {
		if (context == null || title == null) {
			return false;
		}
		if (Build.VERSION.SDK_INT >= 25) {
			try {
				ShortcutManager sm = context.getSystemService(ShortcutManager.class);
				for (ShortcutInfo si : sm.getPinnedShortcuts()) {
					Intent it = si.getIntent();
					if (si.getShortLabel() != null && title.contentEquals(si.getShortLabel())
							&& (className == null || it == null || it.getComponent() == null
							|| className.equals(it.getComponent().getClassName()))) {
						return true;
					}
				}
			} catch (Exception ignored) {
			}
		}
		ContentResolver cr = context.getContentResolver();
		String[] authorities = { "com.android.launcher3.settings", "com.android.launcher2.settings",
				"com.android.launcher.settings" };
		for (String auth : authorities) {
			Cursor c = null;
			try {
				c = cr.query(Uri.parse("content://" + auth + "/favorites?notify=true"),
						new String[] { "title", "intent" }, "title=?", new String[] { title }, null);
				while (c != null && c.moveToNext()) {
					String intent = c.getString(1);
					if (className == null || intent == null || intent.contains(className)) {
						return true;
					}
				}
			} catch (Exception ignored) {
			} finally {
				if (c != null) {
					c.close();
				}
			}
		}
		return false;
	}

	/** Disables the app's pinned shortcuts whose intent no longer opens anything. */
	public static void fixErrorOneTapShortCut() {
		Context ctx = getContext();
		if (ctx == null || Build.VERSION.SDK_INT < 25) {
			return;
		}
		try {
			ShortcutManager sm = ctx.getSystemService(ShortcutManager.class);
			List<String> broken = new ArrayList<String>();
			for (ShortcutInfo si : sm.getPinnedShortcuts()) {
				Intent it = si.getIntent();
				if (si.isEnabled() && (it == null || ctx.getPackageManager().resolveActivity(it, 0) == null)) {
					broken.add(si.getId());
				}
			}
			if (!broken.isEmpty()) {
				sm.disableShortcuts(broken);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** True when an existing WebView database can't be opened. */
	public static boolean isWebViewProbablyCorrupt(Context context) {
		for (String name : new String[] { "webview.db", "webviewCache.db" }) {
			File f = context.getDatabasePath(name);
			if (f != null && f.exists()) {
				try {
					SQLiteDatabase.openDatabase(f.getPath(), null, SQLiteDatabase.OPEN_READONLY).close();
				} catch (Exception e) {
					return true;
				}
			}
		}
		return false;
	}

	public static void killMyself() {
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	// ---------------------------------------------------------------- device and identity

	public static String GetAndroidID() {
		Context ctx = getContext();
		String id = null;
		try {
			id = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
		} catch (Exception ignored) {
		}
		return id == null ? "" : id;
	}

	/** The last hex digit of the Android ID (0 to 15), 0 when there is none. */
	public static int getAndroidID_lastone() {
		String id = GetAndroidID();
		if (id.length() == 0) {
			return 0;
		}
		int v = Character.digit(id.charAt(id.length() - 1), 16);
		return v < 0 ? 0 : v;
	}

	/** The channel this build was made for: "channel" in the [global] section of the cfg asset, 0 when unset. */
	public static int getRealChannelId() {
		try {
			String v = ConfigIniReader.getInstance().getValue(ConfigIniReader.CFG_SECTION_NAME_GLOBAL, "channel");
			return v == null ? 0 : Integer.parseInt(v.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	/** The stored channel (set from the install referrer), else the build's own. */
	public static int getChannelId() {
		int id = 0;
		Context ctx = getContext();
		if (ctx != null) {
			id = ServiceConfigManager.getInstanse(ctx).getAppChannelId();
		}
		return id != 0 ? id : getRealChannelId();
	}

	public static String getChannelIdString() {
		return Integer.toString(getChannelId());
	}

	/** 1 when installs from unknown sources are allowed, else 0. */
	public static long GetNonMarketAppsAllowedMark() {
		Context ctx = getContext();
		try {
			if (Build.VERSION.SDK_INT >= 26) {
				return ctx.getPackageManager().canRequestPackageInstalls() ? 1 : 0;
			}
			return Settings.Secure.getInt(ctx.getContentResolver(), Settings.Secure.INSTALL_NON_MARKET_APPS, 0);
		} catch (Exception e) {
			return 0;
		}
	}

	/** For example "en_US". */
	public static String getPhoneLanguage() {
		Locale l = Locale.getDefault();
		return l.getLanguage() + "_" + l.getCountry();
	}

	public static int GetSDKLevel() {
		return Build.VERSION.SDK_INT;
	}

	public static int getCpuNum() {
		return Math.max(1, Runtime.getRuntime().availableProcessors());
	}

	/** Plugged in, or charging by the last battery broadcast. */
	public static boolean isBatteryCharging(Context context) {
		if (context == null) {
			return false;
		}
		Intent battery = null;
		try {
			battery = context.getApplicationContext().registerReceiver(null,
					new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		} catch (Exception ignored) {
		}
		if (battery == null) {
			return false;
		}
		int status = battery.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
		return battery.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) != 0
				|| status == BatteryManager.BATTERY_STATUS_CHARGING;
	}

	/** Whether the Play Store is installed and enabled. */
	public static boolean isGPAvailable(Context context) {
		try {
			return context.getPackageManager().getApplicationInfo("com.android.vending", 0).enabled;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * The package of the media session that is playing, "" when nothing plays or the sessions
	 * can't be read (that needs notification access).
	 */
	public static String getCurrentMusicPkgName() {
		Context ctx = getContext();
		if (ctx == null) {
			return "";
		}
		try {
			AudioManager am = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
			if (am == null || !am.isMusicActive()) {
				return "";
			}
			MediaSessionManager msm = (MediaSessionManager) ctx.getSystemService(Context.MEDIA_SESSION_SERVICE);
			List<ResolveInfo> ls = ctx.getPackageManager().queryIntentServices(
					new Intent(NotificationListenerService.SERVICE_INTERFACE).setPackage(ctx.getPackageName()), 0);
			ComponentName listener = ls == null || ls.isEmpty() ? null
					: new ComponentName(ls.get(0).serviceInfo.packageName, ls.get(0).serviceInfo.name);
			for (MediaController mc : msm.getActiveSessions(listener)) {
				PlaybackState st = mc.getPlaybackState();
				if (st != null && st.getState() == PlaybackState.STATE_PLAYING) {
					return mc.getPackageName();
				}
			}
		} catch (Exception ignored) {
		}
		return "";
	}

	/** The default home activity as "package/.Activity", "" when none is set. */
	public static String getCurrentLaucherName(Context context) {
		try {
			Intent home = new Intent(Intent.ACTION_MAIN);
			home.addCategory(Intent.CATEGORY_HOME);
			ResolveInfo ri = context.getPackageManager().resolveActivity(home, PackageManager.MATCH_DEFAULT_ONLY);
			if (ri != null && ri.activityInfo != null) {
				return new ComponentName(ri.activityInfo.packageName, ri.activityInfo.name).flattenToShortString();
			}
		} catch (Exception ignored) {
		}
		return "";
	}

	/** The data version "a.b.c.d" packed as aabbccdddd, 0 when it has another form. */
	public static int getDataVersionInt() {
		int version = 0;
		try {
			String v = UpdateManager.getInstance().getDataVersion();
			String[] p = v == null ? null : v.split("\\.");
			if (p != null && p.length == 4) {
				version = Integer.parseInt(p[0].trim()) % 100;
				version = version * 100 + Integer.parseInt(p[1].trim()) % 100;
				version = version * 100 + Integer.parseInt(p[2].trim()) % 100;
				version = version * 10000 + Integer.parseInt(p[3].trim()) % 10000;
			}
		} catch (Exception e) {
			version = 0;
		}
		return version;
	}

	public static boolean isSelfDebuggable(Context context) {
		return context != null && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
	}

	public static boolean isInMainThread() {
		return Looper.myLooper() == Looper.getMainLooper();
	}

	/** A random int from min to max, both included. */
	public static int random(int min, int max) {
		return max <= min ? min : min + sRandom.nextInt(max - min + 1);
	}

	// ---------------------------------------------------------------- packages

	public static PackageInfo getPackageInfo(Context context, String pkgName) {
		if (context == null || pkgName == null) {
			return null;
		}
		try {
			return context.getPackageManager().getPackageInfo(pkgName, 0);
		} catch (Exception e) {
			return null;
		}
	}

	public static ApplicationInfo getAppApplication(Context context, String pkgName) {
		if (context == null || pkgName == null) {
			return null;
		}
		try {
			return context.getPackageManager().getApplicationInfo(pkgName, 0);
		} catch (Exception e) {
			return null;
		}
	}

	/** The label, or the package name when the package is not found. */
	public static String getAppName(Context context, String pkgName) {
		ApplicationInfo ai = getAppApplication(context, pkgName);
		if (ai == null) {
			return pkgName;
		}
		CharSequence label = ai.loadLabel(context.getPackageManager());
		return label == null ? pkgName : label.toString();
	}

	public static Drawable getAppIcon(Context context, String pkgName) {
		try {
			return context.getPackageManager().getApplicationIcon(pkgName);
		} catch (Exception e) {
			return null;
		}
	}

	/** -1 when the package is not found. */
	public static int getVersionCode(Context context, String pkgName) {
		PackageInfo pi = getPackageInfo(context, pkgName);
		return pi == null ? -1 : pi.versionCode;
	}

	public static long getLastUpdateTime(PackageInfo info) {
		return info == null ? 0 : info.lastUpdateTime;
	}

	/** FLAG_STOPPED when force-stopped or not installed, else 0. */
	public static int getPackageStopped(Context context, String pkgName) {
		ApplicationInfo ai = getAppApplication(context, pkgName);
		return ai == null ? FLAG_STOPPED : (ai.flags & FLAG_STOPPED);
	}

	/** ENABLED or DISABLED (a default state resolves to the manifest's), -1 when not found. */
	public static int getPackageEnableStat(Context context, String pkgName) {
		ApplicationInfo ai = getAppApplication(context, pkgName);
		if (ai == null) {
			return -1;
		}
		int stat;
		try {
			stat = context.getPackageManager().getApplicationEnabledSetting(pkgName);
		} catch (Exception e) {
			stat = PackageManager.COMPONENT_ENABLED_STATE_DEFAULT;
		}
		if (stat == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT) {
			stat = ai.enabled ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED
					: PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
		}
		return stat;
	}

	public static boolean isSystemApp(ApplicationInfo ai) {
		return ai != null && (ai.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
	}

	public static boolean isUserApp(ApplicationInfo ai) {
		return ai != null && (ai.flags & ApplicationInfo.FLAG_SYSTEM) == 0;
	}

	public static boolean isSystemUpdateApp(ApplicationInfo ai) {
		return ai != null && (ai.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0;
	}

	public static boolean isAppInstalledInSDCard(ApplicationInfo ai) {
		return ai != null && (ai.flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) != 0;
	}

	public static boolean isHasPackage(Context context, String pkgName) {
		return getPackageInfo(context, pkgName) != null;
	}

	/** Whether the package has a home screen activity. */
	public static boolean isLauncher(Context context, PackageInfo info) {
		if (context == null || info == null) {
			return false;
		}
		Intent home = new Intent(Intent.ACTION_MAIN);
		home.addCategory(Intent.CATEGORY_HOME);
		home.setPackage(info.packageName);
		List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(home, 0);
		return list != null && !list.isEmpty();
	}

	/** What uninstalling or moving the app would break: widgets, boot start, live wallpaper. */
	public static InstallMoveInfo getInstallMoveInfo(Context context, com.alterel.model.Application app) {
		InstallMoveInfo info = new InstallMoveInfo();
		String pkg = app.mPackageName;
		info.setPackageName(pkg);
		info.setAppName(app.mAppName);
		info.setAppSize(app.getApkSize());
		PackageManager pm = context.getPackageManager();
		try {
			for (AppWidgetProviderInfo pi : AppWidgetManager.getInstance(context).getInstalledProviders()) {
				if (pi.provider != null && pkg.equals(pi.provider.getPackageName())) {
					info.setHasWidget(true);
					break;
				}
			}
		} catch (Exception ignored) {
		}
		List<ResolveInfo> boot = pm.queryBroadcastReceivers(
				new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(pkg), 0);
		info.setHasBootComplete(boot != null && !boot.isEmpty());
		List<ResolveInfo> wallpaper = pm.queryIntentServices(
				new Intent(WallpaperService.SERVICE_INTERFACE).setPackage(pkg), 0);
		info.setHasLiveWallpaper(wallpaper != null && !wallpaper.isEmpty());
		return info;
	}

	private static ActivityManager.RunningAppProcessInfo getRunningProcess(int pid) {
		try {
			ActivityManager am = (ActivityManager) getContext().getSystemService(Context.ACTIVITY_SERVICE);
			List<ActivityManager.RunningAppProcessInfo> list = am.getRunningAppProcesses();
			if (list != null) {
				for (ActivityManager.RunningAppProcessInfo info : list) {
					if (info.pid == pid) {
						return info;
					}
				}
			}
		} catch (Exception ignored) {
		}
		return null;
	}

	/** From the running processes, else from /proc/<pid>/cmdline; null when unknown. */
	public static String getProcNameFromPid(int pid) {
		ActivityManager.RunningAppProcessInfo info = getRunningProcess(pid);
		if (info != null) {
			return info.processName;
		}
		FileInputStream in = null;
		try {
			in = new FileInputStream("/proc/" + pid + "/cmdline");
			byte[] buf = new byte[256];
			int n = in.read(buf);
			int len = 0;
			while (len < n && buf[len] != 0) {
				len++;
			}
			return len > 0 ? new String(buf, 0, len).trim() : null;
		} catch (Exception e) {
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception ignored) {
				}
			}
		}
	}

	/** The first package of the process, else its name without a ":suffix". */
	public static String getPkgNameFromPid(int pid) {
		ActivityManager.RunningAppProcessInfo info = getRunningProcess(pid);
		if (info != null && info.pkgList != null && info.pkgList.length > 0) {
			return info.pkgList[0];
		}
		String name = getProcNameFromPid(pid);
		if (name != null && name.indexOf(':') > 0) {
			name = name.substring(0, name.indexOf(':'));
		}
		return name;
	}

	// ---------------------------------------------------------------- storage

	/** Null when the path can't be read. */
	public static StorageInfo getStorageInfo(File path) {
		if (path == null) {
			return null;
		}
		try {
			StatFs fs = new StatFs(path.getPath());
			return new StorageInfo(fs.getTotalBytes(), fs.getAvailableBytes());
		} catch (Exception e) {
			return null;
		}
	}

	/** The /data partition. */
	public static StorageInfo getDeviceStorageInfo() {
		return getStorageInfo(Environment.getDataDirectory());
	}

	/** The primary external storage, null when it is not mounted. */
	public static StorageInfo getSdCardsStorageInfo() {
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return null;
		}
		return getStorageInfo(Environment.getExternalStorageDirectory());
	}

	public static StorageInfo getAllSdCardsStorageInfo() {
		return sumStorageInfo(getMountedVolumes(null));
	}

	public static StorageInfo getRemovableSdCardsStorageInfo() {
		return sumStorageInfo(getMountedVolumes(Boolean.TRUE));
	}

	public static StorageInfo getInternalSdCardsStorageInfo() {
		return sumStorageInfo(getMountedVolumes(Boolean.FALSE));
	}

	/**
	 * Roots of the mounted storage volumes, all of them or only the removable (true) or built-in
	 * (false) ones. Without a volume list, the primary external storage counts as built-in.
	 */
	private static List<File> getMountedVolumes(Boolean removable) {
		List<File> list = new ArrayList<File>();
		boolean listed = false;
		Context ctx = getContext();
		if (ctx != null && Build.VERSION.SDK_INT >= 24) {
			try {
				StorageManager sm = (StorageManager) ctx.getSystemService(Context.STORAGE_SERVICE);
				for (StorageVolume v : sm.getStorageVolumes()) {
					listed = true;
					File dir = Build.VERSION.SDK_INT >= 30 ? v.getDirectory()
							: (File) StorageVolume.class.getMethod("getPathFile").invoke(v);
					if (dir != null && Environment.MEDIA_MOUNTED.equals(v.getState())
							&& (removable == null || removable.booleanValue() == v.isRemovable())
							&& !list.contains(dir)) {
						list.add(dir);
					}
				}
			} catch (Exception ignored) {
			}
		}
		if (!listed && !Boolean.TRUE.equals(removable)
				&& Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			list.add(Environment.getExternalStorageDirectory());
		}
		return list;
	}

	/** Null when no volume could be read. */
	private static StorageInfo sumStorageInfo(List<File> volumes) {
		StorageInfo sum = null;
		for (File dir : volumes) {
			StorageInfo one = getStorageInfo(dir);
			if (one != null) {
				if (sum == null) {
					sum = new StorageInfo();
				}
				sum.allSize += one.allSize;
				sum.freeSize += one.freeSize;
			}
		}
		return sum;
	}

	/** part of total in whole percent, rounded. Throws IllegalArgumentException for sizes out of range. */
	public static int calcPercentage(long part, long total) {
		if (total <= 0 || part < 0 || part > total) {
			throw new IllegalArgumentException("part = " + part + ", total = " + total);
		}
		return (int) Math.round(part * 100.0 / total);
	}

	private static String formatNumber(double v) {
		return new DecimalFormat("0.##", DecimalFormatSymbols.getInstance(Locale.US)).format(v);
	}

	/** Bytes with the largest fitting unit, up to two decimals: "512B", "1.5KB", "12.34MB", "1.2GB". */
	public static String formatSize2(long size) {
		if (size < 1024L) {
			return size + "B";
		} else if (size < 1024L * 1024L) {
			return formatNumber(size / 1024.0) + "KB";
		} else if (size < 1024L * 1024L * 1024L) {
			return formatNumber(size / (1024.0 * 1024.0)) + "MB";
		}
		return formatNumber(size / (1024.0 * 1024.0 * 1024.0)) + "GB";
	}

	/** Bytes always shown in MB, up to two decimals: "0.5MB", "1024MB". */
	public static String formatSize2MB(long size) {
		return formatNumber(size / (1024.0 * 1024.0)) + "MB";
	}

	/** The app's files folder, ending in a separator. */
	public static String getFileSavePath() {
		Context ctx = getContext();
		File dir = ctx == null ? null : ctx.getFilesDir();
		String path = dir != null ? dir.getAbsolutePath() : Env.getLogFileTempPath();
		return path.endsWith(File.separator) ? path : path + File.separator;
	}

	/** The debug log zip on external storage, null when it is not mounted. */
	public static String getLogZipPath() {
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return null;
		}
		return new File(Environment.getExternalStorageDirectory(), "cm_log.zip").getPath();
	}

	// ---------------------------------------------------------------- files and logs

	/** Deletes the files under path (or path itself when it is a file), keeping the folders. */
	public static boolean DeleteFile(File path, IDelCallback cb) {
		return DeleteFile(path, cb, 0);
	}

	/** As DeleteFile(File, IDelCallback), keeping files changed within the last keepDays days. */
	public static boolean DeleteFile(File path, IDelCallback cb, int keepDays) {
		return deleteTree(path, cb, keepDays, true, false, null);
	}

	/** Deletes path with everything in it. */
	public static boolean DeleteFolder(File path, IDelCallback cb) {
		return DeleteFolder(path, cb, 0);
	}

	/** As DeleteFolder(File, IDelCallback); files changed within keepDays days stay with their folders. */
	public static boolean DeleteFolder(File path, IDelCallback cb, int keepDays) {
		return deleteTree(path, cb, keepDays, true, true, null);
	}

	public static boolean deleteAllFile(File path) {
		return deleteTree(path, null, 0, true, true, null);
	}

	/** Empties the folder and keeps the folder itself. */
	public static boolean directDeleteSubFoldersAndFiles(File folder, IDelCallback cb) {
		File[] children = folder == null ? null : folder.listFiles();
		boolean ok = true;
		if (children != null) {
			for (File child : children) {
				ok &= deleteTree(child, cb, 0, true, true, null);
			}
		}
		return ok;
	}

	/**
	 * Deletes as the callback's delete flags say (files, empty folders or both), keeping whitelisted
	 * entries and files newer than its time limit in days, and reports through it. False when
	 * there is nothing it is told to do or a delete fails.
	 */
	public static boolean DeleteFileOrFolder(List<String> paths, IDelCallback cb) {
		if (paths == null || paths.isEmpty() || cb == null) {
			return false;
		}
		int delFlags = cb.getDelFlags();
		if ((delFlags & (DEL_FILES | DEL_FOLDERS)) == 0) {
			return false;
		}
		int[] counts = new int[5];
		boolean ok = true;
		for (String p : paths) {
			if (p != null) {
				ok &= deleteTree(new File(p), cb, cb.getDelFileTimeLimit(), (delFlags & DEL_FILES) != 0,
						(delFlags & DEL_FOLDERS) != 0, counts);
			}
		}
		if ((cb.getEnableFlags() & ENABLE_COUNT) != 0) {
			cb.afterDel(counts[0], counts[1], counts[2], counts[3], counts[4]);
		}
		return ok;
	}

	public static boolean isEmptyFolder(File folder) {
		if (folder == null || !folder.isDirectory()) {
			return false;
		}
		String[] names = folder.list();
		return names == null || names.length == 0;
	}

	public static String getParentFolderPath(String path) {
		return path == null ? null : new File(path).getParent();
	}

	private static boolean inWhiteList(File f, List<String> whiteList) {
		if (whiteList == null || whiteList.isEmpty()) {
			return false;
		}
		String path = f.getPath();
		for (String w : whiteList) {
			if (w == null || w.length() == 0) {
				continue;
			}
			if (w.indexOf('/') < 0 ? w.equalsIgnoreCase(f.getName())
					: (path.equalsIgnoreCase(w) || path.toLowerCase(Locale.US).startsWith(
							(w.endsWith("/") ? w : w + "/").toLowerCase(Locale.US)))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * counts: folders, files, images, videos, audio deleted. Kept entries (whitelisted, too new, or
	 * a folder left non-empty by them) are no failure.
	 */
	private static boolean deleteTree(File f, IDelCallback cb, int keepDays, boolean files, boolean folders, int[] counts) {
		if (f == null || !f.exists()) {
			return true;
		}
		if (f.isDirectory()) {
			if (cb != null && inWhiteList(f, cb.getFolderWhiteList())) {
				return true;
			}
			boolean ok = true;
			File[] children = f.listFiles();
			if (children != null) {
				for (File child : children) {
					ok &= deleteTree(child, cb, keepDays, files, folders, counts);
				}
			}
			if (folders && isEmptyFolder(f)) {
				if (f.delete()) {
					if (counts != null) {
						counts[0]++;
					}
				} else {
					ok = false;
				}
			}
			return ok;
		}
		if (!files || (cb != null && inWhiteList(f, cb.getFileWhiteList()))
				|| (keepDays > 0 && f.lastModified() > System.currentTimeMillis() - keepDays * 24L * 60 * 60 * 1000)) {
			return true;
		}
		long size = (cb != null && (cb.getEnableFlags() & ENABLE_REPORT_SIZE) != 0) ? f.length() : 0;
		if (!f.delete()) {
			return false;
		}
		if (counts != null) {
			counts[1]++;
			String ext = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(f).toString());
			String mime = ext == null ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.toLowerCase(Locale.US));
			if (mime != null) {
				if (mime.startsWith("image/")) {
					counts[2]++;
				} else if (mime.startsWith("video/")) {
					counts[3]++;
				} else if (mime.startsWith("audio/")) {
					counts[4]++;
				}
			}
		}
		if (cb != null) {
			cb.onDeleteFile(f.getPath(), size);
		}
		return true;
	}

	/** Writes content to file, replacing it. */
	public static boolean dump(String content, File file) {
		FileWriter w = null;
		try {
			File parent = file.getParentFile();
			if (parent != null && !parent.exists()) {
				parent.mkdirs();
			}
			w = new FileWriter(file, false);
			w.write(content);
			return true;
		} catch (Exception e) {
			return false;
		} finally {
			if (w != null) {
				try {
					w.close();
				} catch (Exception ignored) {
				}
			}
		}
	}

	/** Logs the app and data versions under tag before a clean job. */
	public static void WriteVerInfoLog(String tag) {
		String data = null;
		try {
			data = UpdateManager.getInstance().getDataVersion();
		} catch (Exception ignored) {
		}
		OpLog.x(tag, "apkver=" + Env.getRealVersionNameAndCode() + " dataver=" + data);
	}

	/** For example "2024-05-31". */
	public static String getDateFormatStandard(long time) {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(time));
	}

	/** A new exception whose message adds msg to ex's, with ex as the cause. */
	public static Exception getNewException(Throwable ex, String msg) {
		return new RuntimeException(String.valueOf(ex) + msg, ex);
	}
}
