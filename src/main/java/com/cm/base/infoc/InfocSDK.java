/*
 * Static entry point that configures the PublicDataManager and ReportManager singletons and queues
 * ReportBean records. startMultiProcessMode must run before init, because init copies
 * isStartMultiProcess into the manager and only sets up receivers and timers when reportInProcess
 * is set. Every report method returns early while the state is CLOSED; otherwise it queues a bean
 * whose type encodes the kind: 1 plain, 4 plain from provider, 5 encrypted, 2 active, 3 service
 * active. In multi-process mode, updatePublicData and setReportState broadcast within the package
 * instead of changing the managers directly.
 */
package com.cm.base.infoc;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import com.cm.base.infoc.base.ActivityLifecycleTracker;
import com.cm.base.infoc.base.InfocService;
import com.cm.base.infoc.base.InfocServiceBinder;
import com.cm.base.infoc.base.MyBroadcastReceiver;
import com.cm.base.infoc.base.PublicDataManager;
import com.cm.base.infoc.base.ReportManager;
import com.cm.base.infoc.bean.NetworkState;
import com.cm.base.infoc.bean.PresetData;
import com.cm.base.infoc.bean.ReportBean;
import com.cm.base.infoc.bean.ReportState;
import com.cm.base.infoc.network.DataParser;
import com.cm.base.infoc.network.InfocConfig;
import com.cm.base.infoc.network.InfocLog;

import java.io.InputStream;

public class InfocSDK {

	/**
	 * Set only by startMultiProcessMode. init, updatePublicData and setReportState read it.
	 */
	private static boolean isStartMultiProcess = false;
	/**
	 * Separate from ReportManager.autoAddUptime, which setAutoAddUptime2 writes.
	 */
	private static boolean autoAddUptime = false;
	private static String serverUrl;
	private static boolean strongReminder = false;
	private static String SDK_ONRESUME = "sdk_onResume";
	private static String SDK_ONPAUSE = "sdk_onPause";

	private static String SDK_VERSION = "3.0.4";

	public static String getSDKVersion() {
		return SDK_VERSION;
	}

	public static void setDebug(boolean isDebug) {
		InfocLog.isDebug = isDebug;
	}

	/**
	 * A null publicData is ignored. The broadcast goes out only when fromservice is true and
	 * multi-process mode is on; otherwise the data is applied in this process.
	 */
	public static void updatePublicData(Context context, ContentValues publicData, boolean fromservice) {
		if (publicData != null) {
			if (!fromservice) {
				PublicDataManager.getInstance().updatePublicData(publicData);
			} else {
				if (context != null && isStartMultiProcess) {
					Intent s = new Intent();
					// Must stay identical to the action registered in startMultiProcessMode, comma
					// included, or the broadcast reaches no receiver.
					s.setAction("com.cm.base.infoc,broadcast.update_public_data");
					s.setPackage(context.getPackageName());
					s.putExtra("publicData", publicData);
					context.sendBroadcast(s);
					InfocLog.logDebug("发送updatePublicData监听广播");
				} else {
					PublicDataManager.getInstance().updatePublicData(publicData);
				}
			}
		}
	}

	/**
	 * A null presetData switches analysis off but keeps any earlier preset. A non-null one is
	 * stored without turning analysis back on.
	 */
	public static void init(Application application, String userId, ContentValues publicData, int port,
			PresetData presetData) {
		if (presetData == null) {
			openAnalyse = false;
		} else {
			mPresetData = presetData;
		}
		PublicDataManager publicDataManager = PublicDataManager.getInstance();
		publicDataManager.userId = userId;
		publicDataManager.publicData = publicData;
		publicDataManager.port = port;
		publicDataManager.initialized = true;
		ReportManager manager = ReportManager.getInstance();
		Context context = application.getBaseContext();
		// Copied once here, so calling startMultiProcessMode after init does not update the
		// manager.
		manager.multiProcess = isStartMultiProcess;
		manager.context = context;
		InfocConfig.init(application.getBaseContext(), isStartMultiProcess);
		if (manager.context != null) {
			// The null handler check limits this setup to one run per manager. It also runs only
			// when reportInProcess is set.
			if (manager.handler == null && manager.reportInProcess) {
				manager.handler = new Handler(manager.context.getMainLooper());
				try {
					InfocLog.logDebug("initAutoPoster");
					IntentFilter intentFilter = new IntentFilter();
					intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
					manager.context.registerReceiver(manager.receiver, intentFilter);
					intentFilter = new IntentFilter();
					intentFilter.addAction(Intent.ACTION_LOCALE_CHANGED);
					manager.context.registerReceiver(manager.receiver, intentFilter);
					// API 24 and above rely on the manager's own timer. Older versions use a
					// repeating RTC alarm that first fires 12 s from now and then every 3,600,000
					// ms, broadcast to the manager's receiver.
					if (Build.VERSION.SDK_INT >= 24) {
						manager.startTimer();
					} else {
						intentFilter = new IntentFilter();
						intentFilter.addAction(ACTIVITY_TIMER_ACTION);
						manager.context.registerReceiver(manager.receiver, intentFilter);
						Intent intent = new Intent();
						intent.setAction(ACTIVITY_TIMER_ACTION);
						PendingIntent pendingIntent = PendingIntent.getBroadcast(manager.context, 0, intent, 0);
						AlarmManager alarmManager = (AlarmManager) manager.context.getSystemService(Context.ALARM_SERVICE);
						if (null != alarmManager) {
							alarmManager.setRepeating(AlarmManager.RTC,
									System.currentTimeMillis() + (12 * 1000), ONEHOUR_INTERVAL, pendingIntent);
						}
					}
				} catch (Exception e) {
					// A failure here skips the remaining registrations but still lets init finish.
					InfocLog.logException(e);
				}
			}
		}
		// Each init call registers another tracker.
		application.registerActivityLifecycleCallbacks(new ActivityLifecycleTracker());
	}

	/**
	 * Sets only the manager's flag; isAutoAddUptime does not reflect it.
	 */
	public static void setAutoAddUptime2(boolean enable) {
		ReportManager manager = ReportManager.getInstance();
		manager.autoAddUptime = enable;
	}

	/**
	 * 上报非加密数据
	 * @param tableName 表名
	 * @param data ContentValues格式数据
	 */
	public static void reportData(String tableName, ContentValues data, boolean fromprovice) {
		// Returns without queuing anything while reporting is closed. fromprovice selects type 4
		// instead of 1.
		ReportManager manager = ReportManager.getInstance();
		if (manager.reportState == ReportState.CLOSED) {
			InfocLog.logDebug("上报被关闭");
			return;
		}
		InfocLog.logDebug("上报数据：tableName:" + tableName);
		ReportBean quece = new ReportBean();
		if (fromprovice) {
			quece.type = 4;
		} else {
			quece.type = 1;
		}
		quece.data = data;
		quece.tableName = tableName;
		manager.report(quece);
	}

	/**
	 * 上报非加密数据
	 * @param tableName 表名
	 */
	@Deprecated
	public static void reportData(String tableName, String data, boolean fromprovice) {
		// The string is parsed into ContentValues by DataParser before the same path runs.
		reportData(tableName, DataParser.toContentValues(data), fromprovice);
	}

	/**
	 * 上报加密数据
	 * @param tableName 表名
	 */
	@Deprecated
	public static void reporetEncryptData(String tableName, String data) {
		reporetEncryptData(tableName, DataParser.toContentValues(data));
	}

	/**
	 * 上报加密数据
	 * @param tableName 表名
	 * @param data ContentValues格式数据
	 */
	public static void reporetEncryptData(String tableName, ContentValues data) {
		// Uses type 5, which marks the row for encryption.
		ReportManager manager = ReportManager.getInstance();
		if (manager.reportState == ReportState.CLOSED) {
			InfocLog.logDebug("上报被关闭");
			return;
		}
		InfocLog.logDebug("上报加密数据：tableName:" + tableName);
		ReportBean quece = new ReportBean();
		quece.type = 5;
		quece.data = data;
		quece.tableName = tableName;
		manager.report(quece);
	}

	/**
	 * 主动活跃上报
	 */
	public static void reportActive() {
		// Active beans carry no table name or data.
		ReportManager manager = ReportManager.getInstance();
		if (manager.reportState == ReportState.CLOSED) {
			InfocLog.logDebug("上报被关闭");
			return;
		}
		ReportBean quece = new ReportBean();
		quece.type = 2;
		manager.report(quece);
	}

	/**
	 * 服务活跃上报
	 */
	@Deprecated
	public static void reportServiceActive() {
		ReportManager manager = ReportManager.getInstance();
		if (manager.reportState == ReportState.CLOSED) {
			InfocLog.logDebug("上报被关闭");
			return;
		}
		ReportBean quece = new ReportBean();
		quece.type = 3;
		manager.report(quece);
	}

	/**
	 * Empty; lifecycle tracking comes from the tracker that init registers.
	 */
	@Deprecated
	public static void onResume(Context context) {
	}

	@Deprecated
	public static void onPause(Context context) {
	}

	/**
	 * The three broadcast actions are registered on every call. With update true, this process
	 * does the reporting itself; with false, it binds InfocService instead.
	 */
	public static void startMultiProcessMode(Context context, boolean update) {
		InfocLog.logDebug("startMultiProcessMode:" + update);
		isStartMultiProcess = true;
		ReportManager.getInstance().reportInProcess = update;
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.cm.base.infoc,broadcast.update_sessionid");
		intentFilter.addAction("com.cm.base.infoc,broadcast.change_report_state");
		intentFilter.addAction("com.cm.base.infoc,broadcast.update_public_data");
		MyBroadcastReceiver recevier = new MyBroadcastReceiver();
		context.registerReceiver(recevier, intentFilter);
		InfocLog.logDebug("注册广播");
		if (!update) {
			// The callbacks are empty. BIND_AUTO_CREATE creates the service and keeps it running
			// while bound, and the connection is kept in a static field.
			InfocServiceBinder.serviceConnection = new ServiceConnection() {
				@Override
				public void onServiceDisconnected(ComponentName componentName) {

				}

				@Override
				public void onServiceConnected(ComponentName componentName, IBinder iBinder) {

				}
			};
			boolean isbind = context.bindService(new Intent(context, InfocService.class),
					InfocServiceBinder.serviceConnection, Context.BIND_AUTO_CREATE);
			InfocLog.logDebug("bindService:" + isbind);
		}
	}

	public static String getServerUrl() {
		return serverUrl;
	}

	/**
	 * 服务器上报地址
	 */
	public static void setServerUrl(String url) {
		serverUrl = url;
	}

	/**
	 * Defaults to All network types for batch sends.
	 */
	private static NetworkState batchNetState = NetworkState.All;

	public static void setBatchReportNetState(NetworkState state) {
		batchNetState = state;
	}

	public static NetworkState getBatchReportNetState() {
		return batchNetState;
	}

	public static int getExpireDay() {
		return expireDay;
	}

	public static int getExpireCount() {
		return expireCount;
	}

	/**
	 * Defaults used until the setters accept a new value: 7 days and 30 retries.
	 */
	private static int expireDay = 7;
	private static int expireCount = 30;

	public static void setExpireDay(int expireday) {
		// Accepts 1 to 30 days. For example, 0 or 31 only logs a warning and keeps the previous
		// value.
		if (expireday <= 30 && expireday > 0) {
			expireDay = expireday;
		} else {
			InfocLog.logWarning("setExpireDay error ，过期天数应该不小于1天并且不大于30天，默认7天");
		}
	}

	public static void setExpireCount(int expireCount_) {
		// Accepts 5 to 100 retries; anything outside keeps the previous count.
		if (expireCount_ > 100 || expireCount_ < 5) {
			InfocLog.logWarning("setExpireDay error ，过期重试次数应该不小于5次并且不大于100，默认30");
		} else {
			expireCount = expireCount_;
		}
	}

	/**
	 * 获取上报的开关状态
	 */
	public static ReportState getReportState() {
		return ReportManager.getInstance().reportState;
	}

	/**
	 * 设置上报开关
	 */
	public static void setReportState(Context context, ReportState state, boolean isMainProcess) {
		InfocLog.logDebug("setReportState:" + state.toString());
		// An unchanged state returns early, so no broadcast is sent.
		if (state == ReportManager.getInstance().reportState) {
			return;
		}
		// isMainProcess false applies the state directly. When true and multi-process mode is on,
		// the state travels as its toString text in a package-limited broadcast.
		if (!isMainProcess) {
			ReportManager.getInstance().setReportState(state);
		} else {
			if (context != null && isStartMultiProcess) {
				Intent s = new Intent();
				s.setAction("com.cm.base.infoc,broadcast.change_report_state");
				s.setPackage(context.getPackageName());
				s.putExtra("reportState", state.toString());
				context.sendBroadcast(s);
			} else {
				ReportManager.getInstance().setReportState(state);
			}
		}
	}

	/**
	 * Written only by init when given a non-null preset.
	 */
	private static PresetData mPresetData;

	/**
	 * 设置统计开关
	 */
	public static void setAnalysesToggle(boolean flag) {
		openAnalyse = flag;
	}

	public static PresetData getPresetData() {
		return mPresetData;
	}

	/**
	 * Starts true; init clears it when no preset data is given.
	 */
	private static boolean openAnalyse = true;

	public static boolean isOpenAnalyses() {
		return openAnalyse;
	}

	@Deprecated
	public static void setOldActive(String oldactive, String oldserviceActive) {
		// Both suffixes are checked before anything is written, so a bad second name leaves both
		// table names unchanged.
		if (!oldactive.endsWith("_infoc_active")) {
			InfocLog.logError("初始化失败，主动活跃表名根式错误");
			return;
		}
		if (!oldserviceActive.endsWith("_infoc_sactive")) {
			InfocLog.logError("初始化失败，服务活跃表名根式错误");
			return;
		}
		ReportManager.getInstance().activeTableName = oldactive;
		ReportManager.getInstance().serviceActiveTableName = oldserviceActive;
	}

	/**
	 * 是否强引导，默认为false
	 */
	public static boolean isStrongReminder() {
		return strongReminder;
	}

	public static void setStrongReminder(boolean strongReminder) {
		InfocSDK.strongReminder = strongReminder;
	}

	public static void setDatFileInputStream(InputStream fs) {
		ReportManager.getInstance().datFileInputStream = fs;
	}

	/**
	 * Alarm broadcast action that the pre-API-24 branch of init both registers and fires.
	 */
	private static final String ACTIVITY_TIMER_ACTION = "com.cm.base.infoc.kinfoc.ActivityTimer";
	private static final long ONEHOUR_INTERVAL = 1 * 60 * 60 * 1000;

	/**
	 * Returns the static flag only, independent of setAutoAddUptime2.
	 */
	public static boolean isAutoAddUptime() {
		return autoAddUptime;
	}

	public static void setAutoAddUptime(boolean autoAddUptime) {
		InfocSDK.autoAddUptime = autoAddUptime;
	}
}
