/*
 * Installs a process-wide uncaught-exception handler that writes each Java crash, plus a 5% sample
 * of ANR reports, to a text file of device and app details and stack traces. The crash path may
 * then report the dump key online, start dump uploads and open a feedback screen. After that it
 * either hands off to the previous default handler or kills the process. register must run once
 * first: it saves the previous handler and fills the static version, flag and channel fields that
 * the report builders read later. throwOne and nativeCrashedHandler feed the same
 * uncaughtException path, and a thread-local flag lets throwOne callers skip its reporting half.
 */
package com.ixvatra.security;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Debug;
import android.os.SystemProperties;
import android.text.TextUtils;

import com.alterel.common.Commons;
import com.alterel.configmanager.ServiceConfigManager;
import com.alterel.exception.AttachInfoException;
import com.alterel.functionactivity.CrashFeedbackActivity;
import com.alterel.service.CrashReportService;
import com.alterel.util.DumpUploader;
import com.alterel.watcher.BackgroundThread;
import com.garvelin.check.ConflictCommons;
import com.drarivik.cleaner.bean.StorageInfo;
import com.ixvatra.security.malware.SuExec;
import com.ixvatra.security.update.AssetsFileVersionControll;
import com.ixvatra.security.update.FileUtils;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.PrintWriter;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.zip.CRC32;

public class MyCrashHandler implements Thread.UncaughtExceptionHandler {
	/**
	 * Makes register install the handler only once per process; the check and the set are not
	 * synchronized.
	 */
	private static boolean mRegisted = false;
	// 默认处理器
	private static Thread.UncaughtExceptionHandler mOldHandler;
	private static MyCrashHandler mInstance;
	private static String mAndroidId = null;
	private static String mSysVersion;
	private static String mRealVersion;
	private static int mAppFlags = 0;
	/**
	 * Holds the key set by the latest outputCrashLog; CheckOnlineSolution, the feedback screen and
	 * the key comparison in uncaughtException read it afterwards, so it must be set before they
	 * run.
	 */
	private static String mDumpKey = "0";
	private static boolean mInitLogPath = false;
	private static String mLogPath = null;
	private static String mChannelId = null;
	private static String mSqliteVer = null;
	/**
	 * 10 * 60 * 1000 = 600000 ms. onCrashFeedback compares it with a timestamp persisted by
	 * ServiceConfigManager, so the limit holds across crashes and restarts.
	 */
	private static int CRASH_FEEDBACK_INTERVAL = 10 * 60 * 1000;
	/**
	 * Lives in the app cache directory; readLogcatImpl deletes it before and after each logcat run
	 * so stale output is never read back.
	 */
	private static final String LOGCAT_TMP_FILE = "logcat_txt.temp";

	/**
	 * Each path getter ends with a slash, so callers append file names directly.
	 */
	public static String getMiniDumpPath() {
		return Commons.getFileSavePath() + "minidump" + '/';
	}

	public static String getANRPath() {
		return Commons.getFileSavePath() + "anr" + '/';
	}

	/**
	 * Computed on the first call and cached, so a later change in Commons.getFileSavePath is not
	 * seen.
	 */
	public String getLogPath() {
		if (!mInitLogPath) {
			mLogPath = Commons.getFileSavePath() + "dump" + '/';
			mInitLogPath = true;			
		}
		return mLogPath;
	}

	/**
	 * clearCrashLogs keeps this many files and runs before a new file is written, so up to four
	 * crash or ANR files can exist right after a write.
	 */
	private static final int MAX_CRASH_LOG_COUNT = 3;
    
	// 单例
	public static synchronized MyCrashHandler getInstance() {
		if (mInstance == null) {
			mInstance = new MyCrashHandler();
		}
		return mInstance;
	}

	/**
	 * Passes a null thread, so uncaughtException never chains to the saved handler here; the app
	 * is finished explicitly afterwards instead.
	 */
	public void nativeCrashedHandler() {
		mDumpKey = "9999";
		uncaughtException(null, new RuntimeException("the native function crashed here"));
		MoSecurityApplication.getInstance().finishApp();
	}

	/**
	 * Per-thread switch read in uncaughtException: unset (null) means report, and only
	 * Boolean.FALSE, set by throwOne(e, false), turns reporting off.
	 */
	private final ThreadLocal<Boolean> mReportCrash = new ThreadLocal<Boolean>();

	// 注册
	public void register(Context ctx) {
		if (!mRegisted) {
			mRegisted = true;

			// Reset before the try so that a failure below leaves empty strings, not nulls, in the
			// report.
			mRealVersion = "";
			mSysVersion = "";
			mAppFlags = 0;
			try {
				// Provisional channel until the background task replaces it; a crash before that
				// task runs reports this value, and a failed task leaves an empty string.
				mChannelId = "101";
				
				BackgroundThread.getHandler().post(new Runnable() {
					@Override
					public void run() {
						try {
							mChannelId = Commons.getChannelIdString();
							
							initAndroidID();
						} catch (Exception e) {
							mChannelId = ""; 
						}
					}
				});
				
				// Read before the replacement so uncaughtException can chain to the previous
				// handler instead of to itself.
				mOldHandler = Thread.getDefaultUncaughtExceptionHandler();
				Thread.setDefaultUncaughtExceptionHandler(this);

				// If any of these calls throws, the handler stays installed but the version fields
				// end up empty.
				mSysVersion = Env.getVersionName(ctx);
				mRealVersion = Env.getRealVersionNameAndCode();
				ApplicationInfo ai = ctx.getApplicationInfo();
				if (null != ai) {
					mAppFlags = ai.flags;
				}
			} catch (Exception e) {
				mRealVersion = "";
				mSysVersion = "";
				mChannelId = "";
			}
			System.currentTimeMillis();
			// nextInt(100) yields 0..99, and the values 0 to 4 pass, so about 5 of every 100 ANRs
			// are written.
			ANRChecker.getIns().start(new ANRChecker.ANRListener() {
                @Override
                public void onAppAnr(String infomation) {
                    // 5% 的 ANR 写入本地文件
                    if(new Random().nextInt(100) < 5 )
                    {
                        OutPutANRInfo(infomation);
                    }
                }
            });
		}
	}

	/**
	 * 输出ANR信息
	 */
	private void OutPutANRInfo(String infomation){
		// Prunes to the three lexically largest anr_ files before adding one more.
		try {
			clearCrashLogs(false, getCrashLogs(getANRPath(), "anr_"));
			// Names sort by time only while every file shares the same version segment, because
			// the version comes before the timestamp.
			SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd_HHmmss");
			String s = df.format(new Date());
			File f = new File(getANRPath());
			if (null != f) {
				if(false == f.exists()){
					// mkdir creates only the last directory; if its parent is missing, the
					// FileWriter below throws and the catch prints the error.
					f.mkdir();
				}
			}
			          
			f = new File(getANRPath() + "anr_" + mSysVersion + "_" + s + ".txt");
			if (null != f) {
				FileWriter fw = new FileWriter(f);
				if (null != fw) {
					try {
					String dump = getCommonsInfo();
					dump += "\n\n";
					dump += infomation;
					fw.write(dump);
					} finally {
						fw.close();
					}
				}
			}        
		} catch (Exception e) {                
			e.printStackTrace();
		}    
	
	}

	/**
	 * With all true, every file is deleted. Otherwise the names are sorted ascending and the first
	 * length-3 are deleted: for five files, the two smallest names go. A null array does nothing.
	 * Sorting here is needed because getCrashLogs hands files over in descending order.
	 */
	public void clearCrashLogs(boolean all, File[] ff) {
		if (ff != null) {
			if (all) {
				for (int i = 0; i < ff.length; i++) {
					ff[i].delete();
				}
			} else if (ff.length > MAX_CRASH_LOG_COUNT) {
				Arrays.sort(ff, new Comparator<File>() {
					@Override
					public int compare(File lhs, File rhs) {
						return lhs.getName().compareTo(rhs.getName());
					}
				});

				int t = ff.length - MAX_CRASH_LOG_COUNT;
				for (int i = 0; i < t; i++) {
					ff[i].delete();
				}
			}
		}
	}

	/**
	 * Produces "totalPss/dalvikPss/nativePss/otherPss/maxHeap/otherStats". The last part joins the
	 * hidden otherStats array with commas, read by reflection. If that field is absent, the last
	 * part is empty but the rest is still returned.
	 */
	public static String GetMemoryInfoString() {
		Debug.MemoryInfo meminfo = new Debug.MemoryInfo();
		Debug.getMemoryInfo(meminfo);
		StringBuffer sb = new StringBuffer(128);
		try {
			Field fidOtherStats;
			fidOtherStats = meminfo.getClass().getDeclaredField("otherStats");
			fidOtherStats.setAccessible(true);
			int[] otherStats = (int[]) fidOtherStats.get(meminfo);
			if (null != otherStats && otherStats.length > 0) {
				for (int i = 0; i < otherStats.length; ++i) {
					sb.append(otherStats[i]);
					if (i < otherStats.length - 1) {
						sb.append(',');
					}
				}
			}
		} catch (Exception e) {}

		return meminfo.getTotalPss() + "/" + meminfo.dalvikPss + "/" + meminfo.nativePss + "/" + meminfo.otherPss + "/"
				+ Runtime.getRuntime().maxMemory() + "/" + sb.toString();
	}

	/**
	 * Counts the entries of /proc/self/fd, i.e. this process's open descriptors. It returns 0 if
	 * the directory is missing, -2 if the path is not a directory, and -1 on any exception,
	 * including a null listFiles result.
	 */
	private static int GetNativeFdCnt() {
		try {
			File x = new File("/proc/self/fd");
			if (!x.exists()) {
				return 0;
			}
			if (x.isDirectory()) {
				return x.listFiles().length;
			} else {
				return -2;
			}
		} catch (Exception e) {}

		return -1;
	}
	
	/**
	 * Fetches the ID at most once; a failure stores an empty string, which is not null, so it is
	 * not retried.
	 */
	private void initAndroidID() {
		try {
			if (mAndroidId == null) {
				mAndroidId = Commons.GetAndroidID();
			}
		} catch (Exception e) {
			mAndroidId = "";
		}
		
	}
	
	private void initSqliteVer() {
		if (mSqliteVer == null) {
			try {
				mSqliteVer = "3.0";
			} catch (Throwable e) {
				mSqliteVer = "-1";
			}
		}
	}

	/**
	 * Builds the shared key=value header used by both crash and ANR files. Root is the count of
	 * the two SuExec checks that pass (0 to 2). Storage becomes "free/all", or empty when no
	 * StorageInfo is returned.
	 */
	private String getCommonsInfo() {		
		int root = 0;
		if (SuExec.getInstance().isMobileRoot()) {
			root++;
		}
		if (SuExec.getInstance().checkRoot()) {
			root++;
		}

		Context context = MoSecurityApplication.getInstance().getApplicationContext();
		StorageInfo storageInfo = Commons.getDeviceStorageInfo();
		String strStorageInfo = "";
		if (storageInfo != null) {
			strStorageInfo = storageInfo.freeSize + "/" + storageInfo.allSize;
		}
		
		initAndroidID();
		initSqliteVer();
		
		StringBuilder dumpSB = new StringBuilder();
		dumpSB.append("-----infromation----");
		dumpSB.append("\n");
		dumpSB.append("me=");
		dumpSB.append(mSysVersion);
		dumpSB.append("\n");
		dumpSB.append("codeme=");
		dumpSB.append(mRealVersion);
		dumpSB.append("\n");
		dumpSB.append("appflags=");
		dumpSB.append(String.valueOf(mAppFlags));
		dumpSB.append("\n");
		dumpSB.append("debug=");
		// Same flag test as isDebug, so this line matches whether uploads are skipped.
		dumpSB.append(String.valueOf((mAppFlags & ApplicationInfo.FLAG_DEBUGGABLE) != 0));
		dumpSB.append("\n");
		dumpSB.append("aid=");
		dumpSB.append(mAndroidId);
		dumpSB.append("\n");
		dumpSB.append("board=");
		// Each property falls back to "unknown" when it is unset on the device.
		dumpSB.append(SystemProperties.get("ro.product.board", "unknown"));
		dumpSB.append("\n");
		dumpSB.append("bootloader=");
		dumpSB.append(SystemProperties.get("ro.bootloader", "unknown"));
		dumpSB.append("\n");
		dumpSB.append("brand=");
		dumpSB.append(SystemProperties.get("ro.product.brand", "unknown"));
		dumpSB.append("\n");
		dumpSB.append("cpu_abi=");
		dumpSB.append(SystemProperties.get("ro.product.cpu.abi", "unknown"));
		dumpSB.append("\n");
		dumpSB.append("cpu_abi2=");
		dumpSB.append(SystemProperties.get("ro.product.cpu.abi2", "unknown"));
		dumpSB.append("\n");
		dumpSB.append("device=");
		dumpSB.append(SystemProperties.get("ro.product.device", "unknown"));
		dumpSB.append("\n");
		dumpSB.append("display=");
		dumpSB.append(SystemProperties.get("ro.build.display.id", "unknown"));
		dumpSB.append("\n");
		dumpSB.append("fingerprint=");
		dumpSB.append(SystemProperties.get("ro.build.fingerprint", "unknown"));
		dumpSB.append("\n");
		dumpSB.append("hardware=");
		dumpSB.append(SystemProperties.get("ro.hardware", "unknown"));
		dumpSB.append("\n");
		dumpSB.append("host=");
		dumpSB.append(SystemProperties.get("ro.build.host", "unknown"));
		dumpSB.append("\n");
		dumpSB.append("id=");
		dumpSB.append(SystemProperties.get("ro.build.id", "unknown"));
		dumpSB.append("\n");
		dumpSB.append("manufacturer=");
		dumpSB.append(SystemProperties.get("ro.product.manufacturer", "unknown"));
		dumpSB.append("\n");
		dumpSB.append("model=");
		dumpSB.append(SystemProperties.get("ro.product.model", "unknown"));
		dumpSB.append("\n");
		dumpSB.append("product=");
		dumpSB.append(SystemProperties.get("ro.product.name", "unknown"));
		dumpSB.append("\n");
		dumpSB.append("radio=");
		dumpSB.append(SystemProperties.get("gsm.version.baseband", "unknown"));
		dumpSB.append("\n");
		dumpSB.append("tags=");
		dumpSB.append(SystemProperties.get("ro.build.tags", "unknown"));
		dumpSB.append("\n");
		dumpSB.append("type=");
		dumpSB.append(SystemProperties.get("ro.build.type", "unknown"));
		dumpSB.append("\n");
		dumpSB.append("user=");
		dumpSB.append(SystemProperties.get("ro.build.user", "unknown"));
		dumpSB.append("\n");
		dumpSB.append("codename=");
		dumpSB.append(SystemProperties.get("ro.build.version.codename", "unknown"));
		dumpSB.append("\n");
		dumpSB.append("incremental=");
		dumpSB.append(SystemProperties.get("ro.build.version.incremental", "unknown"));
		dumpSB.append("\n");
		dumpSB.append("release=");
		dumpSB.append(SystemProperties.get("ro.build.version.release", "unknown"));
		dumpSB.append("\n");
		dumpSB.append("sdk=");
		dumpSB.append(SystemProperties.get("ro.build.version.sdk", "unknown"));
		dumpSB.append("\n");
		dumpSB.append("language=");
		dumpSB.append(Locale.getDefault().getLanguage());
		dumpSB.append("\n");
		dumpSB.append("channel=");
		dumpSB.append(mChannelId);
		dumpSB.append("\n");
		dumpSB.append("actnumber=");
		dumpSB.append(MoSecurityApplication.getInstance().GetActivityNumber());
		dumpSB.append("\n");
		dumpSB.append("foregact=");
		dumpSB.append(MoSecurityApplication.getInstance().GetForegroundActName());
		dumpSB.append("\n");
		dumpSB.append("meminfo=");
		dumpSB.append(GetMemoryInfoString());
		dumpSB.append("\n");
		dumpSB.append("nativefd=");
		dumpSB.append(GetNativeFdCnt());
		dumpSB.append("\n");
		dumpSB.append("runtime=");
		// Milliseconds since the application recorded its start time.
		dumpSB.append(System.currentTimeMillis() - MoSecurityApplication.getInstance().GetAppStartTime());
		dumpSB.append("\n");
		dumpSB.append("Launcher=");
		dumpSB.append(Commons.getCurrentLaucherName(context));
		dumpSB.append("\n");
		dumpSB.append("Root=");
		dumpSB.append(Integer.toString(root));
		dumpSB.append("\n");
		dumpSB.append("storage=");
		dumpSB.append(strStorageInfo);
		dumpSB.append("\n");
		dumpSB.append("procname=");
		dumpSB.append(MoSecurityApplication.getInstance().GetProcName());
		dumpSB.append("\n");
		dumpSB.append("msver=");
		dumpSB.append(Integer.toString(Commons.getDataVersionInt()));
		dumpSB.append("\n");
		dumpSB.append("sqlite_ver=");
		dumpSB.append(mSqliteVer);
		dumpSB.append("\n");
		dumpSB.append("prodid=");
		// The last field has no trailing newline; callers add their own separators after it.
		dumpSB.append(2);

		return dumpSB.toString();
	}

	/**
	 * Runs logcat with the given arguments, writing to the temp file, waits for it, then reads the
	 * file back tab-indented. If exec fails, its IOException is swallowed and the FileReader then
	 * throws on the missing file, so the result is an empty string.
	 */
	private String readLogcatImpl(String param) {
		StringBuilder sb = new StringBuilder();
		ArrayList<String> logs = new ArrayList<String>();
		try {
			Context ctx = MoSecurityApplication.getInstance();
			File CacheDir = ctx.getCacheDir();
			File logFile = new File(CacheDir, LOGCAT_TMP_FILE);
			if (logFile.exists()) {
				logFile.delete();
			}

			try {
				Process ps = Runtime.getRuntime().exec("logcat " + param + " -f " + logFile.getAbsolutePath());
				ps.waitFor();
				ps.destroy();
			} catch (IOException e) {}

			BufferedReader reader = new BufferedReader(new FileReader(logFile));
			while (true) {
				String line = reader.readLine();
				if (line == null) {
					break;
				}
				// Drops the oldest line once more than 300 are held, so at most 301 lines survive:
				// at 301 one is removed, then one added.
				if (logs.size() > 300) {
					logs.remove(0);
				}
				logs.add(line);
			}
			reader.close();
			logFile.delete();

			for (String str : logs) {
				sb.append("\t" + str + "\n");
			}
		} catch (Throwable e) {}

		return sb.toString();
	}

	private String ReadLogCat() {
		// -d dumps and exits, and -t 600 asks for the last 600 lines, which readLogcatImpl trims
		// to 301. The system section header has no newline after it.
		String mainLog = readLogcatImpl("-d -v threadtime -b main -t 600");
		String sysLog = readLogcatImpl("-d -v threadtime -b system -t 600");
		return "****** MAIN LOG ******\n" + mainLog + "\n\n****** SYSTEM LOG ******" + sysLog;
	}

	/**
	 * Writes the crash file and returns a parallel string for the feedback screen. The file holds
	 * the header, message, stack traces, a dumpkey section and attach info; the string holds the
	 * same except the dumpkey section. If the failure comes before getCommonsInfo, the result is
	 * "".
	 */
	private String outputCrashLog(Throwable ex, String attachMsg) {
		String dump = "";

		try {
			clearCrashLogs(false, getCrashLogs(getInstance().getLogPath(), "crash_"));

			try {
				// Falls back to "1000" when key calculation throws; this assignment replaces any
				// earlier value of mDumpKey.
				mDumpKey = CalcDumpKey.getDumpKey2(ex);
			} catch (Exception e) {
				mDumpKey = "1000";
			}

			SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd_HHmmss");
			String s = df.format(new Date());
			File f = new File(getLogPath());
			if (null != f) {
				if(false == f.exists()){
					f.mkdir();
				}
			}
			          
			f = new File(getLogPath() + "crash_" + mSysVersion + "_" + s + ".txt");
			if (null != f) {
				FileWriter fw = new FileWriter(f);
				if (null != fw) {
					try {
					dump = getCommonsInfo();
					dump += "\n\n----exception localized message----\n";
					s = ex.getLocalizedMessage();
					if (s != null) {
						dump += s;
					}
					dump += "\n\n----exception stack trace----\n";

					fw.write(dump);					
					// PrintWriter wraps the same FileWriter, so traces follow the header in the
					// file; closing pw also closes fw, and the finally closes it again.
					PrintWriter pw = new PrintWriter(fw);
					if (null != pw) {
						Throwable c = ex;
						// Walks the cause chain. Each printStackTrace already prints the "Caused
						// by" sections, so the text of deeper causes appears more than once, in
						// both the file and the string.
						while (c != null) {
							c.printStackTrace(pw);
							ByteArrayOutputStream bous = new ByteArrayOutputStream();
							PrintWriter pwbyte = new PrintWriter(bous);
							c.printStackTrace(pwbyte);
							pwbyte.flush();
							String stackStr = new String(bous.toByteArray());
							dump += stackStr;
							dump += "\n";							
							
							c = c.getCause();
						}

						fw.write("-----dumpkey----");
						fw.write("\ndumpkey=" + mDumpKey + "\n\n");

						if (!TextUtils.isEmpty(attachMsg)) {
							String attachInfo = "\n\n----attachinfo----\n";
							attachInfo += attachMsg;
							dump += attachInfo;
							fw.write(attachInfo);
						}

						pw.close();
					}
					
					} finally {
						fw.close();
					}
				}
			}
		} catch (Exception e) {						
			e.printStackTrace();
		}
		return dump;
	}

	/**
	 * False until register has stored the application flags.
	 */
	public boolean isDebug() {
		return (mAppFlags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
	}

	/**
	 * Returns the files whose names start with the prefix, sorted in descending name order. It
	 * never returns an empty array: a missing directory or no match gives null, which
	 * clearCrashLogs ignores.
	 */
	public File[] getCrashLogs(String dumpFilePath, final String dumpFilePrefix) {
		File dir = new File(dumpFilePath);
		if (dir != null && dir.exists()) {
			String[] fnames = dir.list(new FilenameFilter() {
				@Override
				public boolean accept(File dir, String filename) {
					return filename.startsWith(dumpFilePrefix);
				}
			});
			if (fnames == null || fnames.length == 0) {
				return null;
			}

			Arrays.sort(fnames, new Comparator<String>() {
				@Override
				public int compare(String str1, String str2) {
					return str2.compareTo(str1);
				}
			});

			File[] files = new File[fnames.length];
			for (int i = 0; i < fnames.length; i++) {
				files[i] = new File(FileUtils.addSlash(dumpFilePath) + fnames[i]);
			}

			return files;
		}
		return null;
	}

	/**
	 * Values are appended without URL encoding. The checksum is the CRC32 of the query plus a
	 * fixed salted suffix, taken as platform-default bytes, and is sent as an unsigned decimal
	 * from 0 to 4294967295 before the whole URL goes to CrashReportService.
	 */
	public void sendCrashInfo(String DUMP_KEY_QUERY_URL, String dumpkey, String productID, String mdlFilename,
			String mdlVersion, String ProcName, String ProcVer, String uuid, String Channel) {
		StringBuilder queryBuilder = new StringBuilder();
		queryBuilder.append(DUMP_KEY_QUERY_URL);
		queryBuilder.append("?ver=1.6&upflag=0&dumpkey=");
		queryBuilder.append(dumpkey);
		queryBuilder.append("&prod_id=");
		queryBuilder.append(productID);
		queryBuilder.append("&mdl_file_name=");
		queryBuilder.append(mdlFilename);
		queryBuilder.append("&mdl_ver=");
		queryBuilder.append(mdlVersion);
		queryBuilder.append("&proc_name=");
		queryBuilder.append(ProcName);
		queryBuilder.append("&proc_ver=");
		queryBuilder.append(ProcVer);
		queryBuilder.append("&uuid=");
		queryBuilder.append(uuid);
		queryBuilder.append("&product_ver=");
		queryBuilder.append(Channel);

		// 校验值：对附加了固定盐的查询串做 CRC32
		String calc = queryBuilder.toString() + "&calc=CALC_SALT_PLACEHOLDER";
		CRC32 x = new CRC32();
		x.update(calc.getBytes());
		String checksum = Long.toString(x.getValue());
		queryBuilder.append("&calc=");
		queryBuilder.append(checksum);

		CrashReportService.start_Report(queryBuilder.toString());
	}

	/**
	 * Picks the endpoint by region, then maps the arguments: package name as module file, SDK_INT
	 * as module version, mSysVersion as process version, Android ID as uuid and channel as product
	 * version.
	 */
	public void CheckOnlineSolution() {		
		initAndroidID();

		try {
			final String DUMP_KEY_QUERY_URL = ConflictCommons.isCNVersion() ? "https://crash-cn.example/Api/index"
					: "https://crash-us.example/Api/index";
			sendCrashInfo(DUMP_KEY_QUERY_URL,				
					mDumpKey, ConflictCommons.getCrashKey(), Env.getPkgName(MoSecurityApplication.getInstance()),
					String.valueOf(Build.VERSION.SDK_INT), MoSecurityApplication.getInstance()
							.GetProcName(), mSysVersion, mAndroidId, mChannelId);
		} catch (Exception e) {			
			e.printStackTrace();
		}
	}

	/**
	 * Runs the full crash path on the current thread with a wrapper exception. Because the thread
	 * is non-null, the saved handler is invoked whenever no feedback screen is shown.
	 */
	public void throwOne(final Throwable e) {		
		RuntimeException runtimeException = new RuntimeException(e);
		getInstance().uncaughtException(Thread.currentThread(), runtimeException);
	}

	/**
	 * With false, only the log file and dump upload happen: no data clearing, online check,
	 * feedback or chaining, and the method returns normally. With true, the full path runs and the
	 * wrapper is then rethrown. remove restores the default for later crashes on this thread.
	 */
	public void throwOne(final Throwable e, boolean continueCrash) {
		mReportCrash.set(continueCrash);
		RuntimeException runtimeException = new RuntimeException(e);
		getInstance().uncaughtException(Thread.currentThread(), runtimeException);
		mReportCrash.remove();
		if (continueCrash) {
			throw runtimeException;			
		}
	}

	// 重写
	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// Records the crash time first, before any step that could fail.
		ServiceConfigManager.getInstanse(MoSecurityApplication.getInstance()).saveRecentCrashTime(
				System.currentTimeMillis());

		String attachMsg = null;
		try {
			// Chooses the attach info: every thread's stack for GC finalizer crashes, recent
			// logcat when ProbeCrash asks for it, or the exception's own info. Any failure leaves
			// attachMsg null or partly built.
			if (ProbeCrash.IsGcFinalizyCrash(ex)) {
				Map<Thread, StackTraceElement[]> mapStackTrace = Thread.getAllStackTraces();
				attachMsg = "\n";
				for (Map.Entry<Thread, StackTraceElement[]> entry : mapStackTrace.entrySet()) {
					attachMsg += (entry.getKey().toString() + "\n");
					for (StackTraceElement element : entry.getValue()) {
						attachMsg += ("\t" + element.toString() + "\n");
					}
				}
			} else if (ProbeCrash.ShouldPrintLogcat(ex)) {
				attachMsg = ReadLogCat();
			} else if (ex instanceof AttachInfoException) {
				attachMsg = ((AttachInfoException) ex).getAttachInfo();
			}
		} catch (Throwable e) {}

		String dump = outputCrashLog(ex, attachMsg);
		// Only an explicit Boolean.FALSE disables reporting; null counts as true.
		boolean reportCrash = !Boolean.FALSE.equals(mReportCrash.get());
		if (reportCrash) {
			clearData();
		}

		// Debuggable builds skip both the online key check and the dump upload.
		if (!isDebug()) {
			if (reportCrash) {
				CheckOnlineSolution();
			}

			DumpUploader.getInstance().startUploadDumpFiles();
		}

		boolean isShowFeedbackSuccess = false;
		if (reportCrash) {
			// This one key value counts as feedback shown without launching anything, so the
			// process is killed below rather than chained.
			if (!TextUtils.isEmpty(mDumpKey) && "3992010516".equals(mDumpKey)) {						
				isShowFeedbackSuccess = true;
			} else {
				try {
					isShowFeedbackSuccess = onCrashFeedback(dump);					
				} catch (Exception e) {}
			}
		}
		
		// If no feedback was shown, the crash goes to the saved handler, skipped when it or the
		// thread is null. If feedback was shown, Commons.killMyself ends the process.
		if (reportCrash) {
			if (!isShowFeedbackSuccess) {
				if (mOldHandler != null && thread != null) {
					mOldHandler.uncaughtException(thread, ex);
				}
			} else {
				Commons.killMyself();
			}
		}
	}

	private void clearData() {
		AssetsFileVersionControll.getInstance().clearDbFiles();
	}

	/**
	 * Package whose presence onCrashFeedback requires before offering feedback.
	 */
	private static final String CRASH_FEEDBACK_MAIN_EMAIL = "com.google.android.gm";

	/**
	 * Returns true only when launchMe succeeds. An empty log, missing application, context or
	 * config manager, an absent package, or a call within the interval all give false. For
	 * example, a last time of 0 and a current time of 300000 give 300000 < 600000, so false. The
	 * time is saved before launching, so a failed launch still starts a new interval.
	 */
	private boolean onCrashFeedback(String crashLog) {
		if (!TextUtils.isEmpty(crashLog)) {
			if (MoSecurityApplication.getInstance() == null) {
				return false;
			}

			Context context = MoSecurityApplication.getInstance().getApplicationContext();
			if (context == null) {
				return false;
			}

			boolean mainEmail = Commons.isHasPackage(context, CRASH_FEEDBACK_MAIN_EMAIL);			
			if (!mainEmail) {				
				return false;
			}

			if (ServiceConfigManager.getInstanse(context) == null) {
				return false;
			}

			long currentTime = System.currentTimeMillis();
			long last = currentTime - ServiceConfigManager.getInstanse(context).getLastCrashFeedbackTime();
			if (last < CRASH_FEEDBACK_INTERVAL) {				
				return false;
			} else {
				ServiceConfigManager.getInstanse(context).setLastCrashFeedbackTime(currentTime);
				return CrashFeedbackActivity.launchMe(context, crashLog, mDumpKey);
			}
		}
		return false;
	}
}
