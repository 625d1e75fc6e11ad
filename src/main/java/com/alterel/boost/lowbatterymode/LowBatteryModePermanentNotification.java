/*
 * Keeps the ongoing low battery mode notification (id 513) up to date and decides which message it
 * shows. sendNotification builds the RemoteViews for a numeric type and posts it, reading lists
 * stored through setDataByType or the latest scan result. show, cancel and updateLayout instead
 * forward requests to the notification service obtained from ServiceManager.
 * showPermanentNotification starts a session by posting the default layout, registering the
 * app-launch watcher and locale receiver and starting a four-hour reporting chain, while
 * cancelPermanentNotification removes the notification and both registrations. Screen on and off
 * callbacks reset launch tracking, record drain rates and schedule delayed checks on the shared
 * Timer.
 */
package com.alterel.boost.lowbatterymode;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.alterel.autostarts.core.FreqStartApp;
import com.alterel.boost.R;
import com.alterel.boost.acc.ui.LowBatteryModeSettingActivity;
import com.alterel.boost.boostengine.autoscan.AutoProcClient;
import com.alterel.boost.boostengine.process.ProcessResult;
import com.alterel.boost.boostengine.scan.BoostScanEngine;
import com.alterel.cloudconfig.CloudCfgDataWrapper;
import com.alterel.common.Commons;
import com.alterel.common.LauncherUtil;
import com.alterel.common_transition.report.cmlite_act_lowpowermode;
import com.alterel.common_transition.report.cmlite_lowpowermode_notify;
import com.alterel.configmanager.ServiceConfigManager;
import com.alterel.func.cache.LabelNameUtil;
import com.alterel.func.process.ProcessModel;
import com.alterel.notification.NotificationManagerWrapper;
import com.alterel.synipc.INotifyManager;
import com.alterel.synipc.ServiceManager;
import com.alterel.watcher.AbnormalCpuApp;
import com.alterel.watcher.AppOpenWatcher;
import com.alterel.watcher.BackgroundThread;
import com.alterel.watcher.IAppLaunchNotify;
import com.alterel.watcher.RunningTaskModel;
import com.ixvatra.security.MoSecurityApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 低电耗常驻通知栏（非定制通知栏）
 */
public class LowBatteryModePermanentNotification {

	/**
	 * Set once in the constructor for API 21 and above; it picks which of the two background views
	 * sendNotification makes visible.
	 */
	private boolean mChangeNotificationBgColor = false;

	private Context mContext;

	/**
	 * Type last applied through updatePermanentNotification; the locale receiver re-requests it
	 * and cancelAbnormalNotify compares it against 7.
	 */
	private int mCurrentType = 0;

	/**
	 * Apps from the most recent boost scan that are not hidden, are of type 2 and are checked;
	 * types 7 and 8 read it, so a scan must have filled it before either is sent.
	 */
	private ArrayList<ProcessModel> mBoostScanList;

	private long mLastScanTime;

	private long mScreenOnTime;

	private static LowBatteryModePermanentNotification sInstance;
	
	/**
	 * Single non-daemon Timer shared by the four-hour reporting chain and the screen-off cleanup
	 * task, so their tasks run one after another on its one thread.
	 */
	private Timer mTimer = new Timer(false);
	
	/**
	 * Per-type payloads set by callers: key 3 holds AbnormalCpuApp lists (also read for type 4),
	 * key 5 holds FreqStartApp lists and key 6 holds ProcessModel lists.
	 */
	private Map<Integer, Object> mDataMap =  new HashMap<Integer, Object>();
	
	/**
	 * Re-requests the current type through updateLayout when the system locale changes.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			updateLayout(mCurrentType);
		}
	};
	
	/**
	 * Lazily creates the one instance under the class lock; the context passed on the first call
	 * is kept, and context arguments on later calls are ignored.
	 */
	public static LowBatteryModePermanentNotification getInstance(Context context) {
		synchronized (LowBatteryModePermanentNotification.class) {
			if (sInstance == null) {
				sInstance = new LowBatteryModePermanentNotification(context);
			}
			return sInstance;
		}
	}

	private LowBatteryModePermanentNotification(Context context) {
		mContext = context;
		if (Build.VERSION.SDK_INT >= 21) {
			mChangeNotificationBgColor = true;
		}
	}

	/**
	 * Drops back to the default layout only when the exclamation-mark scan alert (type 7) is
	 * current; other messages stay.
	 */
	public void cancelAbnormalNotify() {
		if (mCurrentType == 7) {
			updateLayout(0);
		}
	}

	/**
	 * Builds and posts notification 513 for a type. Types 0 and unknown types show only the title,
	 * 3, 4 and 5 list app labels from setDataByType data, 6 counts cleaned apps, and 7 and 8 count
	 * scan results. Each branch also picks the settings activity intent, whose last argument
	 * repeats the type except in the default branch.
	 */
	public void sendNotification(int notifyType) {
		Notification n = new Notification();
		n.icon = R.drawable.main_icon;
		// Ongoing plus no-clear keeps the user from swiping the notification away or removing it
		// with clear-all.
		n.flags = Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR;

		RemoteViews content = new RemoteViews(MoSecurityApplication.getInstance().getPackageName(), R.layout.notification_layout_01);

		// API 21 and above show the alternate background view and hide the older one; earlier
		// versions do the reverse.
		if (mChangeNotificationBgColor) {
			content.setViewVisibility(R.id.push_background_tv, View.GONE);
			content.setViewVisibility(R.id.push_background_m_tv, View.VISIBLE);
		} else {
			content.setViewVisibility(R.id.push_background_tv, View.VISIBLE);
			content.setViewVisibility(R.id.push_background_m_tv, View.GONE);
		}

		content.setTextViewText(R.id.push_notify_content_title,mContext.getString(R.string.asus_low_battery_mode_permanent_notify_title));

		Intent intent = null;
		switch (notifyType) {
		case 0: // 一般运行时
			content.setImageViewResource(R.id.push_notif_logo_iv,
					R.drawable.low_power_on_notification);
			content.setViewVisibility(R.id.push_notify_content_text,View.GONE);
			intent = LowBatteryModeSettingActivity.getIntent(mContext, 2, false, null, 0);
			break;
		case 6: // 自动清理
			content.setImageViewResource(R.id.push_notif_logo_iv,
					R.drawable.low_power_on_notification);
			content.setViewVisibility(R.id.push_notify_content_text,View.VISIBLE);
			try {
				// Cast to the list stored under key 6; a missing entry throws on size() and the
				// exception is only printed.
				ArrayList<ProcessModel> list = (ArrayList<ProcessModel>) getDataByType(6);
				content.setTextViewText(
						R.id.push_notify_content_text,
						Html.fromHtml(mContext.getString(
								R.string.asus_time_line_low_battery_mode_auto_clean,
								list.size())));
				intent = LowBatteryModeSettingActivity.getIntent(mContext, 2, false, null, 6);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 8: // 有可清理内容（自己清理点进去）
			content.setImageViewResource(R.id.push_notif_logo_iv,
					R.drawable.low_power_on_notification);
			content.setViewVisibility(R.id.push_notify_content_text,View.VISIBLE);
			// The count in the text is capped at 4, e.g. 6 scanned apps display as 4.
			content.setTextViewText(
					R.id.push_notify_content_text,
					Html.fromHtml(mContext
							.getString(
									R.string.asus_time_line_low_battery_mode_clean_byself,
									mBoostScanList.size() > 4 ? 4 : mBoostScanList.size())));
			intent = LowBatteryModeSettingActivity.getIntent(mContext, 2, false, null, 8);
			break;
		case 7: // 感叹号图标，扫描出的可清理应用
			content.setImageViewResource(R.id.push_notif_logo_iv,
					R.drawable.low_power_on_alert_notification);
			content.setViewVisibility(R.id.push_notify_content_text,View.VISIBLE);
			// Same cap of 4 in the text, while the intent below carries the whole converted scan
			// list.
			content.setTextViewText(
					R.id.push_notify_content_text,
					Html.fromHtml(mContext
							.getString(
									R.string.asus_low_battery_mode_permanent_notify_subtitle,
									mBoostScanList.size() > 4 ? 4 : mBoostScanList.size())));
			intent = LowBatteryModeSettingActivity.getIntent(mContext, 2, false,
					LowBatteryModeManager
							.convertProcessModeToPowerLowAppInfo(mBoostScanList), 7);
			break;
		case 3: // 感叹号图标，CPU异常应用
			content.setImageViewResource(R.id.push_notif_logo_iv,
					R.drawable.low_power_on_alert_notification);
			content.setViewVisibility(R.id.push_notify_content_text,View.VISIBLE);
			try {
				ArrayList<AbnormalCpuApp> list = (ArrayList<AbnormalCpuApp>) getDataByType(3);
				// With no stored CPU data the method returns before posting, so the notification
				// keeps its previous layout and nothing is reported.
				if (list != null && !list.isEmpty()) {
					StringBuilder sb = new StringBuilder();
					// Joins app labels with commas and no trailing comma, e.g. three packages give
					// "A,B,C".
					for (int i = 0; i < list.size(); i++) {
						if (i == list.size() - 1) {
							sb.append(LabelNameUtil.getInstance()
									.getLabelNameOut(list.get(i).pkgName, null));
						} else {
							sb.append(LabelNameUtil.getInstance()
									.getLabelNameOut(list.get(i).pkgName, null))
									.append(",");
						}
					}
					content.setTextViewText(
							R.id.push_notify_content_text,
							Html.fromHtml(mContext
									.getString(
											R.string.asus_low_battery_mode_permanent_notify_cpu,
											sb)));
					intent = LowBatteryModeSettingActivity
							.getIntent(
									mContext,
									2,
									false,
									list,
									3);
				} else {
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 4: // cpu加速结果
			content.setImageViewResource(R.id.push_notif_logo_iv,
					R.drawable.low_power_on_notification);
			content.setViewVisibility(R.id.push_notify_content_text,View.VISIBLE);
			try {
				// Reads the key 3 list again, so a CPU result can only be shown while that
				// abnormal list is non-empty; unlike type 3 the intent carries no list.
				ArrayList<AbnormalCpuApp> list = (ArrayList<AbnormalCpuApp>) getDataByType(3);
				if (list != null && !list.isEmpty()) {
					StringBuilder sb = new StringBuilder();
					for (int i = 0; i < list.size(); i++) {
						if (i == list.size() - 1) {
							sb.append(LabelNameUtil.getInstance()
									.getLabelNameOut(list.get(i).pkgName, null));
						} else {
							sb.append(LabelNameUtil.getInstance()
									.getLabelNameOut(list.get(i).pkgName, null))
									.append(",");
						}
					}
					content.setTextViewText(
							R.id.push_notify_content_text,
							Html.fromHtml(mContext.getString(
									R.string.asus_low_battery_mode_cpu_result,
									sb)));
					intent = LowBatteryModeSettingActivity
							.getIntent(
									mContext,
									2,
									false,
									null,
									4);
				} else {
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 5: // 异常频繁启动的应用
			content.setImageViewResource(R.id.push_notif_logo_iv,
					R.drawable.low_power_on_notification);
			content.setViewVisibility(R.id.push_notify_content_text,View.VISIBLE);
			try {
				// Same label join and early return as type 3, using the frequent-start list under
				// key 5.
				ArrayList<FreqStartApp> list = (ArrayList<FreqStartApp>) getDataByType(5);
				if (list != null && !list.isEmpty()) {
					StringBuilder sb = new StringBuilder();
					for (int i = 0; i < list.size(); i++) {
						if (i == list.size() - 1) {
							sb.append(LabelNameUtil.getInstance()
									.getLabelNameOut(list.get(i).pkgName, null));
						} else {
							sb.append(LabelNameUtil.getInstance()
									.getLabelNameOut(list.get(i).pkgName, null))
									.append(",");
						}
					}
					content.setTextViewText(
							R.id.push_notify_content_text,
							Html.fromHtml(mContext
									.getString(
											R.string.asus_low_battery_mode_fre_start,
											sb)));
					intent = LowBatteryModeSettingActivity
							.getIntent(
									mContext,
									2,
									false,
									null,
									5);
				} else {
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		// Any unlisted type, such as 1 or 2, falls back to the plain type 0 layout.
		default:
			content.setImageViewResource(R.id.push_notif_logo_iv,
					R.drawable.low_power_on_notification);
			content.setViewVisibility(R.id.push_notify_content_text,View.GONE);
			intent = LowBatteryModeSettingActivity
					.getIntent(
							mContext,
							2,
							false,
							null,
							0);
			break;
		}

		n.contentView = content;
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent and replaces its
		// extras on each call, so a tap opens the screen for the latest type.
		PendingIntent pIntent = PendingIntent.getActivity(MoSecurityApplication.getInstance(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		n.contentIntent = pIntent;
		NotificationManager nm = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		// Same id as cancelPermanentNotification uses, so each call replaces the previous layout
		// instead of adding a second entry.
		nm.notify(513,n);
		// Only non-default messages are reported.
		if (notifyType != 0) {
			new cmlite_lowpowermode_notify().notifytype(notifyType).op(0)
					.report();
		}
	}
	
	/**
	 * Asks the notification service from ServiceManager to show the notification; a missing
	 * service or a RemoteException is silently ignored.
	 */
	public void show(){
		try {
			INotifyManager notifyManager = (INotifyManager) ServiceManager
					.getInstance().getService(ServiceManager.NOTIFICATION_SERVICE);
			if (notifyManager != null) {
				notifyManager.showLowBatteryModePermanentNotification();
			}
		} catch (RemoteException e) {
		}
	}
	
	/**
	 * Same forwarding pattern as show, for removal.
	 */
	public void cancel(){
		try {
			INotifyManager notifyManager = (INotifyManager) ServiceManager
					.getInstance().getService(ServiceManager.NOTIFICATION_SERVICE);
			if (notifyManager != null) {
				notifyManager.cancelLowBatteryModePermanentNotification();
			}
		} catch (RemoteException e) {
		}
	}

	/**
	 * Runs when the mode turns on: posts the default layout, removes notification 512, starts
	 * watching launches and locale changes and reports the enable time in seconds. It then starts
	 * the four-hour report chain, keyed by the stored mode start time.
	 */
	public void showPermanentNotification() {
		sendNotification(0);
		NotificationManagerWrapper.getInstance().cancelNotification(512);
		registerAppOpenNotify();
		registerLocaleReceiver();
		new cmlite_act_lowpowermode().s(1)
				.enabletime(
						ServiceConfigManager.getInstanse(mContext)
								.getLastAsusLowBatteryModeStartTime() / 1000L)
				.report();
		try {
			// 4 * 60 * 60 * 1000 = 14,400,000 ms; schedule throws IllegalStateException if the
			// timer was cancelled, and that is only printed.
			mTimer.schedule(new MyTimerTask(ServiceConfigManager.getInstanse(
					mContext).getLastAsusLowBatteryModeStartTime()), 4 * 60 * 60 * 1000);
		} catch (IllegalArgumentException ie) {
			ie.printStackTrace();
		} catch (IllegalStateException ie1) {
			ie1.printStackTrace();
		}
	}

	/**
	 * Scheduled timer tasks are left in place; the report chain stops on its own because
	 * MyTimerTask checks that the mode is still open.
	 */
	public void cancelPermanentNotification() {
		NotificationManager nm = (NotificationManager) mContext
				.getSystemService(Context.NOTIFICATION_SERVICE);
		try {
			nm.cancel(513);
		} catch (Exception e) {
		}
		unregisterAppOpenNotify();
		unregisterLocaleReceiver();
	}

	/**
	 * Goes through the service rather than calling sendNotification directly, and leaves
	 * mCurrentType unchanged.
	 */
	public void updateLayout(int notifyType) {
		try {
			INotifyManager notifyManager = (INotifyManager) ServiceManager
					.getInstance().getService(ServiceManager.NOTIFICATION_SERVICE);
			if (notifyManager != null) {
				notifyManager.updateLowBatteryModePermanentNotification(notifyType);
			}
		} catch (RemoteException e) {
		}
	}

	// 提供给其他调用接口
	public void updatePermanentNotification(int notifyType) {
		// Ignored while the mode is off, so mCurrentType only records types that were actually
		// posted.
		if (ServiceConfigManager.getInstanse(MoSecurityApplication.getInstance()).isLowBatteryModelAsusOpened()) {
			mCurrentType = notifyType;
			sendNotification(notifyType);
		}
	}
	
	/**
	 * Store the payload before requesting types 3, 4, 5 or 6, since sendNotification reads it at
	 * build time; a new value replaces the old one for that key.
	 */
	public void setDataByType(int notifyType,Object data){
		mDataMap.put(notifyType,data);
	}
	
	public Object getDataByType(int notifyType){
		return mDataMap.get(notifyType);
	}
	
	/**
	 * The flag makes repeated calls register the receiver once and keeps unregister from running
	 * when nothing is registered.
	 */
	private void registerLocaleReceiver() {
		if (!mHasRegisteredLocale) {
			IntentFilter filter = new IntentFilter(Intent.ACTION_LOCALE_CHANGED);
			mContext.registerReceiver(receiver, filter);
			mHasRegisteredLocale = true;
		}
	}

	private void unregisterLocaleReceiver() {
		if (mHasRegisteredLocale) {
			mContext.unregisterReceiver(receiver);
			mHasRegisteredLocale = false;
		}
	}

	/**
	 * Launch list size at the last return to the launcher; a scan needs the list to have grown
	 * past it.
	 */
	private int mLastSize = 0;
	/**
	 * Distinct non-launcher packages opened since the last screen-off or registration.
	 */
	private List<String> mLaunchPackages = new ArrayList<String>();
	private boolean mHasRegistered = false;
	/**
	 * Delayed tasks read this when they run, so they see the screen state at that moment, not
	 * whether it stayed off throughout.
	 */
	private boolean mScreenOn = false;
	private boolean mHasRegisteredLocale = false;

	/**
	 * Resets launch tracking. After 30 seconds it clears a type 7 alert if the screen is still
	 * off, and after a cloud-configured number of minutes (default 30, i.e. 1,800,000 ms) it hands
	 * the auto-clean data to the manager as type 6.
	 */
	public void onScreenOff() {
		Log.d("rsz", "\n--LowBatteryModePermanentNotification.onScreenOff :------");
		mScreenOn = false;
		mLaunchPackages.clear();
		mLastSize = 0;
		BackgroundThread.getHandler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (!mScreenOn) {
					cancelAbnormalNotify();
				}
			}
		}, 30 * 1000);
		mTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				if (!mScreenOn) {
					Log.d("rsz","\n--LowBatteryModePermanentNotification.onScreenOff :------schedule");
					ArrayList<ProcessModel> cleanDatas = AutoProcClient.getInstance().getCleanDatas();
					// Only a non-empty clean list is forwarded.
					if (cleanDatas != null && cleanDatas.size() > 0) {
						for (ProcessModel mode : cleanDatas) {
							Log.d("rsz", "\n--LowBatteryModePermanentNotification.onScreenOff :------cleanDatas :"+ mode.getPkgName());
						}
						LowBatteryModeManager.getInstance(MoSecurityApplication.getInstance()).handData(6,cleanDatas);
					}
				}
			}
		}, CloudCfgDataWrapper.getCloudCfgIntValue("low_battery","screen_off_abnormal_notify_time",30) * 60 * 1000);
	}

	/**
	 * Derives the drain rate over the screen-off period when that period lasted more than 10
	 * minutes, and updates one of two stored records depending on whether the mode is on.
	 */
	public void onScreenOn() {
		mScreenOn = true;
		int current_battery = ServiceConfigManager.getInstanse(MoSecurityApplication.getInstance()).getCurrentBatteryPercentage();
		long last_screenoff_time = ServiceConfigManager.getInstanse(MoSecurityApplication.getInstance()).getLastScreenoffTime();
		if (last_screenoff_time >= 0) {
			long offTime = System.currentTimeMillis() - last_screenoff_time;
			if (offTime > 10 * 60 * 1000) {
				// Counts 10-minute units, e.g. 25 minutes off gives 2.5.
				float halfHours = (float) (offTime / (10 * 60 * 1000.0));
				// This is the percentage at screen off minus the current percentage, per unit, so
				// it is positive only when the level fell. For example, 75 to 70 over 2.5 units
				// gives 2.0.
				float speed = ((ServiceConfigManager.getInstanse(MoSecurityApplication.getInstance()).getLastScreenOffPower() - current_battery) / halfHours);
				if (ServiceConfigManager.getInstanse(MoSecurityApplication.getInstance()).isLowBatteryModelAsusOpened()) {
					float last_speed = ServiceConfigManager.getInstanse(MoSecurityApplication.getInstance()).getLastConsumePowerSpeedLowbattery();
					// With the mode on, keeps the lowest positive rate, and a negative stored
					// value means none is stored yet; e.g. stored 3.0 and new 2.0 stores 2.0.
					if (((last_speed < 0) && (speed > 0)) || (speed > 0 && (speed < last_speed))) {
						ServiceConfigManager.getInstanse(MoSecurityApplication.getInstance()).setLastConsumePowerSpeedLowbattery(speed);
					}
				} else {
					float last_speed = ServiceConfigManager.getInstanse(MoSecurityApplication.getInstance()).getLastConsumePowerSpeed();
					// With the mode off, keeps the highest positive rate, e.g. stored 2.0 and new
					// 3.5 stores 3.5.
					if (speed > 0 && (speed > last_speed)) {
						ServiceConfigManager.getInstanse(MoSecurityApplication.getInstance()).setLastConsumePowerSpeed(speed);
					}
				}
			}
		}
	}

	/**
	 * The list is cleared on every call, but the callback is added to AppOpenWatcher only once.
	 */
	private void registerAppOpenNotify() {
		mLaunchPackages.clear();
		if (!mHasRegistered) {
			AppOpenWatcher.getInstance(MoSecurityApplication.getInstance()).RegisterCallBack(mAppOpenNotify);
			mHasRegistered = true;
		}
	}

	private void unregisterAppOpenNotify() {
		if (mHasRegistered) {
			AppOpenWatcher.getInstance(MoSecurityApplication.getInstance()).UnregisterCallBack(mAppOpenNotify);
			mHasRegistered = false;
		}
	}

	private IAppLaunchNotify mAppOpenNotify = new IAppLaunchNotify() {
		@Override
		public void OnAppUsageChangeEx(RunningTaskModel currentTask,RunningTaskModel preTask) throws RemoteException {
		}

		@Override
		public void OnAppUsageChange(String currentTopPkgName,int currentTopPkgActivityCount, String previousPkgName)throws RemoteException {
		}

		@Override
		public IBinder asBinder() {
			return null;
		}

		// Acts only when the cloud switch (default off) is on and the device is not charging. For
		// example, opening A and B then going home gives size 2 over 0 and may scan, while
		// reopening A and going home keeps size 2, so no scan happens until a new app C is opened.
		@Override
		public void OnAppLaunch(String pkgName, long ts, String activityName) throws RemoteException {
			boolean cloud_abnormal_switch = CloudCfgDataWrapper.getCloudCfgBooleanValue("low_battery", "low_battery_mode_abnormal_switch",false);
			if (cloud_abnormal_switch && !Commons.isBatteryCharging(mContext)) {
				final String curLauncher = LauncherUtil.getInst().getCurrentLauncherName(false);
				if (!TextUtils.isEmpty(curLauncher) && !TextUtils.isEmpty(pkgName)) {
					if (curLauncher.equals(pkgName)) {
						// Besides growth, at least two distinct apps and the cloud scan interval
						// are required; the scan time is recorded at start, before the scan
						// finishes.
						if (mLaunchPackages.size() >= 2 && mLaunchPackages.size() > mLastSize) {
							if (intervalMatch()) {
								boostScan();
								ServiceConfigManager.getInstanse(mContext).setLastAsusPermanentNotifyScanTime(System.currentTimeMillis());
							}
						}
						// Updated on every launcher return, whether or not a scan ran.
						mLastSize = mLaunchPackages.size();
					} else {
						if (!mLaunchPackages.contains(pkgName)) {
							mLaunchPackages.add(pkgName);
						}
					}
				}
			}
		}
	};

	/**
	 * Reports every four hours that the mode is still on. Each run reschedules only while the mode
	 * is open and its start time matches the stored one, so restarting the mode ends the old chain
	 * and the new start begins its own.
	 */
	private class MyTimerTask extends TimerTask {

		private long mStartTime;

		MyTimerTask(long startTime) {
			mStartTime = startTime;
		}

		@Override
		public void run() {

			Log.d("rsz", "\n--mTimerTask.run :------mStartTime= "+ mStartTime+ ", currentModeStartTime= "+ ServiceConfigManager.getInstanse(mContext).getLastAsusLowBatteryModeStartTime());
			if (ServiceConfigManager.getInstanse(mContext).isLowBatteryModelAsusOpened() && (mStartTime == ServiceConfigManager.getInstanse(mContext).getLastAsusLowBatteryModeStartTime())) {
				new cmlite_act_lowpowermode()
				.s(2)
				.enabletime(
						ServiceConfigManager.getInstanse(mContext)
								.getLastAsusLowBatteryModeStartTime() / 1000L)
				.report();
				try {
					mTimer.schedule(new MyTimerTask(mStartTime), 4 * 60 * 60 * 1000);
				} catch (IllegalArgumentException ie) {
					ie.printStackTrace();
				} catch (IllegalStateException ie1) {
					ie1.printStackTrace();
				}
			}
		}
	}

	/**
	 * True when more than the cloud interval in hours (default 6, i.e. 21,600,000 ms) has passed
	 * since the last recorded scan.
	 */
	private boolean intervalMatch() {
		int cloud_interval = CloudCfgDataWrapper.getCloudCfgIntValue("low_battery", "permanent_notify_scan_interval",6);
		return System.currentTimeMillis() - ServiceConfigManager.getInstanse(mContext).getLastAsusPermanentNotifyScanTime() > cloud_interval * 3600 * 1000;

	}

	/**
	 * Starts a boost scan; its results replace mBoostScanList and may raise the type 7 alert
	 * through updateLayout.
	 */
	private void boostScan() {
		LowBatteryModeManager.boostScan(new BoostScanEngine.IScanEngineCallback() {
			@Override
			public void onScanStart(int scanKind) {
			}

			@Override
			public void onScanProgress(int scanKind, Object result) {
			}

			@Override
			public void onScanPreFinish(int scanKind, Object arg) {
			}

			@Override
			public void onScanFinish(int scanKind, Object arg) {
				mLastScanTime = System.currentTimeMillis();
				if (arg == null || !(arg instanceof ProcessResult)) {
					return;
				} else if (arg instanceof ProcessResult) {
					ProcessResult procResult = (ProcessResult) arg;
					List<ProcessModel> processData = procResult.getData();
					// A null or empty result leaves the previous mBoostScanList in place.
					if (processData != null && !processData.isEmpty()) {
						mBoostScanList = new ArrayList<ProcessModel>();
						for (ProcessModel item : processData) {
							if (!item.mIsHide) {
								if (2 == item.type && item.isChecked()) {
									mBoostScanList.add(item);
								}
							}
						}
						if (mBoostScanList == null || mBoostScanList.isEmpty()) {
							return;
						} else {
							int cloud_appcount = CloudCfgDataWrapper.getCloudCfgIntValue("low_battery","low_battery_mode_app_count_thr",2);
							// Needs at least the cloud threshold of apps (default 2) and both
							// abnormalIntervalMatch conditions before showing the alert and
							// recording its time.
							if (mBoostScanList.size() >= cloud_appcount) {
								if (abnormalIntervalMatch()) {
									updateLayout(7);
									ServiceConfigManager.getInstanse(mContext).setLastAsusPermanentNotifyAbnormalShowTime(System.currentTimeMillis());
								}
							}
						}
					}
				}
			}
		});
	}

	/**
	 * Both the last alert and the current mode start must be at least the cloud interval old
	 * (default 24 hours, 86,400,000 ms), so no alert appears in a session's first day or within a
	 * day of the previous alert.
	 */
	private boolean abnormalIntervalMatch() {
		long currentTime = System.currentTimeMillis();
		int cloud_abnormal_interval = CloudCfgDataWrapper.getCloudCfgIntValue("low_battery","permanent_notify_abnormal_interval",24);
		return (currentTime - ServiceConfigManager.getInstanse(mContext).getLastAsusPermanentNotifyAbnormalShowTime() >= cloud_abnormal_interval * 3600 * 1000)
				&& (currentTime - ServiceConfigManager.getInstanse(mContext).getLastAsusLowBatteryModeStartTime() >= cloud_abnormal_interval * 3600 * 1000);

	}
}
