package com.ixvatra.security;

import android.database.sqlite.SQLiteException;

import com.alterel.configmanager.ServiceConfigManager;

import java.util.concurrent.TimeoutException;

/**
 * Probes that decide what extra information a crash file gets: all thread stacks for a crash of
 * the finalizer watchdog, logcat for crashes that may come from the databases (a SQLite exception,
 * a database error seen earlier in this process, or a database update within the last day).
 */
public class ProbeCrash {
	private static final String KEY_LAST_UPDATE_DB_TIME = "probe_last_update_db_time";
	private static final long DB_UPDATE_SUSPECT_TIME = 24L * 60 * 60 * 1000;

	private static volatile boolean sSqliteErrorSeen = false;

	/** The finalizer watchdog's "finalize() timed out" crash, anywhere in the cause chain. */
	public static boolean IsGcFinalizyCrash(Throwable ex) {
		for (Throwable c = ex; c != null; c = c.getCause()) {
			if (c instanceof TimeoutException) {
				String msg = c.getMessage();
				if (msg != null && msg.contains("finalize") && msg.contains("timed out")) {
					return true;
				}
				for (StackTraceElement e : c.getStackTrace()) {
					if (e.getClassName().contains("FinalizerWatchdogDaemon")) {
						return true;
					}
				}
			}
			if (c.getCause() == c) {
				break;
			}
		}
		return false;
	}

	public static boolean ShouldPrintLogcat(Throwable ex) {
		for (Throwable c = ex; c != null && c.getCause() != c; c = c.getCause()) {
			if (c instanceof SQLiteException) {
				return true;
			}
		}
		if (sSqliteErrorSeen) {
			return true;
		}
		long last = getLastUpdateDbTime();
		long gap = System.currentTimeMillis() - last;
		return last > 0 && gap >= 0 && gap < DB_UPDATE_SUSPECT_TIME;
	}

	/** Called by the data update once new databases are in place. */
	public static void SetLastUpdateDbTime() {
		MoSecurityApplication app = MoSecurityApplication.getInstance();
		if (app != null) {
			ServiceConfigManager.getInstanse(app).setLongValue(KEY_LAST_UPDATE_DB_TIME, System.currentTimeMillis());
		}
	}

	/** Called where a database call failed; remembered for this process whatever the type. */
	public static void ProbeCheckSqliteCrash(int type) {
		sSqliteErrorSeen = true;
	}

	private static long getLastUpdateDbTime() {
		MoSecurityApplication app = MoSecurityApplication.getInstance();
		return app == null ? 0 : ServiceConfigManager.getInstanse(app).getLongValue(KEY_LAST_UPDATE_DB_TIME, 0L);
	}
}
