/*
 * Writes operation log lines and a device summary to files in a logs folder under the temp log
 * path, using java.util.logging with a rotating FileHandler. The single instance registers a
 * package-added receiver when it is built. ensureEnvrionment builds the logger lazily on first use
 * and picks a file pattern and logger name from the current process type, so each process writes
 * its own files. The static d and x methods format a tag and message and pass them to log, which
 * writes only while external storage is mounted. When a matching test package is installed, the
 * receiver closes the handlers and sets a flag that stops the logger from being built again.
 */
package com.alterel.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.os.Environment;
import android.os.SystemProperties;

import com.alterel.common.Commons;
import com.alterel.common.LauncherUtil;
import com.alterel.common.StorageList;
import com.alterel.common.UrlParamBuilder;
import com.alterel.configmanager.ServiceConfigManager;
import com.alterel.kinfoc.KInfocCommon;
import com.drarivik.cleaner.bean.StorageInfo;
import com.ixvatra.security.Env;
import com.ixvatra.security.MoSecurityApplication;
import com.ixvatra.security.RuntimeCheck;
import com.ixvatra.security.malware.SuExec;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

/**
 * Two ways to use it. 
 * OpLog.d(tag, msg);
 * OpLog.getInstance().log(messgge);
 */
public class OpLog {
	private static final String CM_LOGGER_NAME_UIPRO = "cm.log.uipro";
	private static final String CM_LOGGER_NAME_SERP = "cm.log.servpro";
	private static final String CM_LOGGER_NAME_FLOP = "cm.log.floatpro";
	private static final String CM_LOGGER_NAME_CRAP = "cm.log.crapro";
	private static final String CM_LOGGER_NAME_DEFAULT = "cm.log.default";
	
	/**
	 * Rotation keeps up to 3 files of 500 * 1024 = 512000 bytes each, so one process's logs stay
	 * near 1,536,000 bytes.
	 */
	public static final int MAX_LOG_NUMS = 3;
	public static final int MAX_LOG_SIZE = 500 * 1024;
	public static SimpleDateFormat LOG_TIME = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss", Locale.US);
	/**
	 * Set when the class loads, so Env must already give a path then; LOG_SYSTEM_INFO is the
	 * target that dumpSysteminfo passes to Commons.dump.
	 */
	public static File LOG_HOME = new File(Env.getLogFileTempPath(), "logs");
	public static File LOG_SYSTEM_INFO = new File(LOG_HOME, "system.info");
	
	
	/**
	 * Built eagerly at class load, which also registers the receiver; ctx is assigned by its field
	 * initializer before the constructor body runs, so registeReceiver can use it.
	 */
	private static OpLog  sInstance = new OpLog();
	OpLogReceiver  mOpLogReceiver;

	 /**
	  * Once true, ensureEnvrionment returns without building a logger for the rest of the process.
	  */
	 boolean isCTSRunning = false;
	
	public class OpLogReceiver extends BroadcastReceiver {

		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
				// The installed package name is the scheme-specific part of the package: data URI.
				String pkgname = intent.getData().getSchemeSpecificPart();
				
				if (pkgname != null &&
					(pkgname.contains("com.android.cts") || 
					 pkgname.equals("android.tests.devicesetup"))){
					// Locks the outer instance, the same monitor that ensureEnvrionment holds, so
					// the logger is not torn down while it is being built.
					synchronized (OpLog.this) {
						isCTSRunning = true;
						
						if(mLogger != null) {
							for(Handler h : mLogger.getHandlers()) {
								((FileHandler)h).close();
							}
						}
						
						mLogger = null;
					}
				}
			}
		}
	}
	
	private void registeReceiver() {
		// Registers only once, and the receiver stays registered on the application context.
		if(mOpLogReceiver == null) {
			mOpLogReceiver = new OpLogReceiver();
			IntentFilter f = new IntentFilter();
			f.addAction(Intent.ACTION_PACKAGE_ADDED);
	        f.addDataScheme("package");

	        ctx.registerReceiver(mOpLogReceiver, f);
		}
	}
	
	private OpLog() {
		registeReceiver();
	}

	Context ctx  = MoSecurityApplication.getInstance()
			.getApplicationContext();
	FileHandler mFileHandler = null;
	Logger mLogger = null;
	// It should create logger before use.
	private synchronized void ensureEnvrionment() {
		// Returns early when a logger exists or logging has been shut off; being synchronized,
		// only one thread builds the handler.
		if(mLogger != null  || isCTSRunning) {
			return;
		}
		
		try {
			 if(!LOG_HOME.exists()) {
				 if(LOG_HOME.mkdirs()) {
					 System.err.println("CM LOG");
				 }
			}
			
			OpLogFormatter formatter = new OpLogFormatter();
			String fileNamePethern = "";
			String loggerName = "";
			// One process own One file.
			if(RuntimeCheck.IsCrashProcess()) {
				fileNamePethern = "/CRAP%g.xlog";      // crash process
				loggerName = CM_LOGGER_NAME_CRAP;			
			} else if(RuntimeCheck.IsFloatProcess()) {
				fileNamePethern = "/FLOP%g.xlog";      // float process
				loggerName = CM_LOGGER_NAME_FLOP;
			} else if(RuntimeCheck.IsServiceProcess()) {
				fileNamePethern = "/SERP%g.xlog";      // service process
				loggerName = CM_LOGGER_NAME_SERP;
			} else if(RuntimeCheck.IsUIProcess()) {
				fileNamePethern = "/UIPro%g.xlog";       // UI process
				loggerName = CM_LOGGER_NAME_UIPRO; 
			} else {
				fileNamePethern = "/%g.xlog";	
				loggerName = CM_LOGGER_NAME_DEFAULT;
			}
			
			// %g becomes the generation number 0 to 2, e.g. logs/SERP0.xlog, and append true keeps
			// earlier entries across restarts.
			mFileHandler = new FileHandler(LOG_HOME.getAbsolutePath() + fileNamePethern,
					MAX_LOG_SIZE, MAX_LOG_NUMS, true);
			mFileHandler.setLevel(Level.ALL);
			mFileHandler.setFormatter(formatter);

			// Logger.getLogger returns the same named logger if the logger is built again in this
			// process, so the new handler is added to it.
			mLogger = Logger.getLogger(loggerName);
			mLogger.addHandler(mFileHandler);

		} catch (Exception ignored) {
			mLogger = null;
			mFileHandler = null;
			// Both fields are reset and an exception is thrown; log and dumpSysteminfo catch it,
			// so initialization is tried again on their next call.
			throw new IllegalStateException("cm operation logger init faild!");
		}
	}
	
	public static class OpLogFormatter extends SimpleFormatter {
		@Override public synchronized String format(LogRecord record) {
			// Each entry is "time : message" plus a newline, without the level and source lines
			// that SimpleFormatter would add.
			return String.format("%s : %s\n",LOG_TIME.format(record.getMillis()), record.getMessage());
		}

	}
	

	public synchronized static OpLog getInstance() {
		return sInstance;
	}

	/**
	 * The summary is written only while external storage is mounted; any exception, including a
	 * failed logger build, is ignored.
	 */
	public void dumpSysteminfo() {
		try {
			ensureEnvrionment();

			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				Context ctx = MoSecurityApplication.getInstance()
						.getApplicationContext();
				StringBuilder sb = new StringBuilder();

				sb.append("DeviceModel:  ")
						.append(SystemProperties.get("ro.product.model",
								"unknown")).append("\n");
				sb.append("fingerprint:   ")
						.append(SystemProperties.get("ro.build.fingerprint",
								"unknown")).append("\n");
				sb.append("SystemVersion:")
						.append(SystemProperties.get("ro.build.version.release",
								"unknown")).append("\n");
				sb.append("Root:         ")
						.append(SuExec.getInstance().isMobileRoot())
						.append("\n");
				sb.append("checkRoot:    ")
						.append(SuExec.getInstance().checkRoot())
						.append("\n");
				sb.append("Launcher:     ")
						.append(Commons.getCurrentLaucherName(ctx))
						.append("\n");
				sb.append("Launcher Pkg:     ")
						.append(LauncherUtil.getInst().getCurrentLauncherName(false))
						.append("\n");
				sb.append("CMVersion:    ")
						.append(KInfocCommon.getVersionCode(ctx, ctx.getClass()))
						.append("\n");
				sb.append("msver:        ")
						.append(Integer.toString(Commons.getDataVersionInt()))
						.append("\n");
				sb.append("aid:          ").append(Commons.GetAndroidID())
						.append("\n");
				sb.append("prodid:       ").append(2).append("\n");
				sb.append("lang:         ").append(UrlParamBuilder.getCMLanguageParam(ctx)).append("\n");
				sb.append("cn:           ")
						.append(Commons.getChannelIdString()).append("\n");
				sb.append("sdk:          ")
						.append(SystemProperties.get("ro.build.version.sdk", "unknown")).append("\n");
				sb.append("isCmInstalledOnSd:").append(isCmInstalledOnSd(ctx)).append("\n");
				sb.append("CampaignTracking:  ").append(ServiceConfigManager.getInstanse(ctx).getCampaignTrackingSource()).append("\n");
				sb.append("mcc:           ").append(KInfocCommon.getMCC(ctx)).append("\n");
				sb.append("firstInstTime: ").append(ServiceConfigManager.getInstanse(ctx).getFirstInstallTime()).append("\n");

				outputSystemStorageInfo(sb);
				outputSdCardInfo(sb);
				
				Commons.dump(sb.toString(), LOG_SYSTEM_INFO);
			}
		} catch (Exception ignored) {
		}
	}
	
	private void outputSystemStorageInfo(StringBuilder sb) {
		StorageInfo sysStInfo = Commons.getDeviceStorageInfo();
		if (sysStInfo != null) {
			sb.append("/data size:   ").append(sysStInfo.allSize).append("\n");
			sb.append("/data free:   ").append(sysStInfo.freeSize).append("\n");
		}
	}
	
	private void outputSdCardInfo(StringBuilder sb) {
		List<String> allSdCard = new StorageList().getMountedVolumePaths();
		// only print 2 sdcard info
		for(int i = 0; i < 2 && i < allSdCard.size(); i++) {
			StorageInfo stInfo = Commons.getStorageInfo(new File(allSdCard.get(i)));
			if (stInfo != null) {
				sb.append("sd" + i + " size:     ").append(stInfo.allSize).append("\n");
				sb.append("sd" + i + " free:     ").append(stInfo.freeSize).append("\n");
			}
		}
	}
	
	private static boolean isCmInstalledOnSd(Context ctx) {
		ApplicationInfo ai = ctx.getApplicationInfo();
		// Missing application info counts as not installed on the SD card.
		return ai != null ? Commons.isAppInstalledInSDCard(ai) : false;
	}
	
	public static void d(String tag, String message) {
		// Produces e.g. "[Scan][D]/ done", which the formatter then prefixes with the time.
		getInstance().log(String.format("[%s][D]/ %s", tag, message));
	}

	public static void x(String tag, String message) {
		// Same as d but without the [D] marker.
		getInstance().log(String.format("[%s]/ %s", tag, message));
	}

	public void log(String message) {
		// Messages are dropped without notice while storage is not mounted or the logger cannot be
		// built.
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			try{
				ensureEnvrionment();
				
				if(mLogger != null) {
					mLogger.info(message);
				}
			} catch (Exception ignored) {
		
			}
		}
	}
}
