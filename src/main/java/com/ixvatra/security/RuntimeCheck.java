package com.ixvatra.security;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.ProviderInfo;
import android.os.Build;
import android.util.Log;

import com.alterel.provider.ConfigProvider;

import java.io.FileInputStream;
import java.util.List;

/**
 * Tells which of the app's processes runs this code, by the process name: the UI process is named
 * after the package, the others add ":service", ":crash" or ":float". A process that hosts the
 * config provider also counts as the service process (SetServiceProcess), so a single process
 * that hosts everything is both the UI and the service process.
 */
public class RuntimeCheck {
	private static final String TAG = "RuntimeCheck";
	private static final String SUFFIX_SERVICE = ":service";
	private static final String SUFFIX_CRASH = ":crash";
	private static final String SUFFIX_FLOAT = ":float";

	private static volatile String sProcName = null;
	private static volatile String sPkgName = null;
	private static volatile boolean sServiceProcess = false;

	public static void SetServiceProcess() {
		sServiceProcess = true;
	}

	public static boolean IsUIProcess() {
		String pkg = getPkgName();
		return pkg != null && pkg.equals(getProcName());
	}

	public static boolean IsServiceProcess() {
		return sServiceProcess || isProcessWithSuffix(SUFFIX_SERVICE) || hostsConfigProvider();
	}

	/** The manifest's process for the config provider: a host that makes providers on first use has not run its onCreate yet. */
	private static boolean hostsConfigProvider() {
		Context ctx = MoSecurityApplication.getInstance();
		ProviderInfo info = ctx == null ? null : ctx.getPackageManager().resolveContentProvider(
				ConfigProvider.CONFIG_CONTENT_URI.getAuthority(), 0);
		// Found once, it stands as ConfigProvider.onCreate's SetServiceProcess would.
		return sServiceProcess = info != null && info.processName.equals(getProcName());
	}

	public static boolean IsCrashProcess() {
		return isProcessWithSuffix(SUFFIX_CRASH);
	}

	public static boolean IsFloatProcess() {
		return isProcessWithSuffix(SUFFIX_FLOAT);
	}

	/** Logs with the calling stack when not called from the UI process. */
	public static void CheckUiProcess() {
		if (!IsUIProcess()) {
			Log.e(TAG, "UI process only, called in " + getProcName(), new Throwable());
		}
	}

	/** Logs with the calling stack when not called from the service process. */
	public static void CheckServiceProcess() {
		if (!IsServiceProcess()) {
			Log.e(TAG, "service process only, called in " + getProcName(), new Throwable());
		}
	}

	private static boolean isProcessWithSuffix(String suffix) {
		String pkg = getPkgName();
		return pkg != null && (pkg + suffix).equals(getProcName());
	}

	private static String getPkgName() {
		if (sPkgName == null) {
			Context ctx = MoSecurityApplication.getInstance();
			if (ctx != null) {
				sPkgName = ctx.getPackageName();
			}
		}
		return sPkgName;
	}

	/**
	 * Resolved once. A name outside the app's own ones (such as the host JVM's under a test
	 * runner) counts as the package name.
	 */
	private static String getProcName() {
		if (sProcName != null) {
			return sProcName;
		}
		String pkg = getPkgName();
		if (pkg == null) {
			return null;
		}
		String name = null;
		if (Build.VERSION.SDK_INT >= 28) {
			try {
				name = Application.getProcessName();
			} catch (Throwable ignored) {
			}
		}
		if (name == null || name.length() == 0) {
			name = queryProcName(android.os.Process.myPid());
		}
		if (name == null || !name.startsWith(pkg)) {
			name = pkg;
		}
		sProcName = name;
		return name;
	}

	private static String queryProcName(int pid) {
		try {
			ActivityManager am = (ActivityManager) MoSecurityApplication.getInstance()
					.getSystemService(Context.ACTIVITY_SERVICE);
			List<ActivityManager.RunningAppProcessInfo> list = am == null ? null : am.getRunningAppProcesses();
			if (list != null) {
				for (ActivityManager.RunningAppProcessInfo info : list) {
					if (info.pid == pid) {
						return info.processName;
					}
				}
			}
		} catch (Exception ignored) {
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
			return len > 0 ? new String(buf, 0, len) : null;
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
}
