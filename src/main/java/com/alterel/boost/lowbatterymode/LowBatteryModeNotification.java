/*
 * Reacts to battery broadcasts by auto-closing low battery mode, posting guide notification 512,
 * or cancelling it. handleNotifyOrCancel runs on BackgroundThread's handler. Above the cloud
 * cancel threshold with the mode opened, it closes the mode, clears stored data and reports how
 * long the mode ran. Below the entry threshold, while discharging with the mode closed and the
 * notification interval elapsed, it shows the guide directly if the mode was used before;
 * otherwise it first runs a boost scan that fills mBoostScanList. handleJump handles a tap by
 * either starting the mode or opening the settings screen with the scanned apps.
 */
package com.alterel.boost.lowbatterymode;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.Html;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.alterel.boost.R;
import com.alterel.boost.acc.ui.LowBatteryModeSettingActivity;
import com.alterel.boost.boostengine.process.ProcessResult;
import com.alterel.boost.boostengine.scan.BoostScanEngine;
import com.alterel.cloudconfig.CloudCfgDataWrapper;
import com.alterel.common.Commons;
import com.alterel.common_transition.report.cmlite_lowpowermode_disable;
import com.alterel.common_transition.report.cmlite_lowpowermode_notify;
import com.alterel.configmanager.ServiceConfigManager;
import com.alterel.dao.DaoFactory;
import com.alterel.dao.LowBatteryModeDao;
import com.alterel.func.process.ProcessModel;
import com.alterel.notification.NotificationManagerWrapper;
import com.alterel.notification.normal.NotificationManangerImpl;
import com.alterel.service.PermanentService;
import com.alterel.util.TypeToastManager;
import com.alterel.watcher.BackgroundThread;
import com.ixvatra.security.MoSecurityApplication;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class LowBatteryModeNotification {
	private static LowBatteryModeNotification sInstance;
	private Context mContext;
	/**
	 * True on Lollipop and newer, where the notification layout uses its alternate background
	 * view.
	 */
	private boolean mChangeNotificationBgColor = false;
	/**
	 * Visible, checked type-2 processes from the last guide-triggered scan. It is read for the
	 * notification subtitle and handed to the settings screen in handleJump, and stays null until
	 * a scan returns models.
	 */
	private ArrayList<ProcessModel> mBoostScanList = null;
	/**
	 * Set before boostScan and reset in onScanFinish, so repeated battery broadcasts do not start
	 * overlapping scans.
	 */
	private boolean hasScanned=false;

	private LowBatteryModeNotification(Context context) {
		mContext = context;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			mChangeNotificationBgColor = true;
		}
	}

	/**
	 * Lazy singleton created under the class lock; the first caller's context is kept.
	 */
	public static LowBatteryModeNotification getInstance(Context context) {
		synchronized (LowBatteryModeNotification.class) {
			if (sInstance == null) {
				sInstance = new LowBatteryModeNotification(context);
			}
		}
		return sInstance;
	}

	public void handleNotifyOrCancel(final String action, final int percent) {
		BackgroundThread.getHandler().post(new Runnable() {
			@Override
			public void run() {
				// The default of 100 means the mode only closes itself at a full charge unless
				// cloud config lowers the value.
				int cloud_cancel_threshold = CloudCfgDataWrapper
						.getCloudCfgIntValue(
								"low_battery",
								"low_battery_mode_cancel_thr",
								100);
				if (Intent.ACTION_BATTERY_CHANGED.equals(action) && (percent >= cloud_cancel_threshold)
						&& ServiceConfigManager.getInstanse( mContext)
							.isLowBatteryModelAsusOpened()) {
						LowBatteryModeManager.getInstance(mContext.getApplicationContext()).closeLowBatteryMode();
						// Stamps the auto-stop time; LowBatteryModeManager.clearAutoStopRecord
						// sets it back to 0.
						ServiceConfigManager.getInstanse(MoSecurityApplication.getInstance())
								.setLowBatteryModeLockAutoStopTime(System.currentTimeMillis());
						LowBatteryModeDao lowBatteryModeDao = DaoFactory
								.getLowPowerModeDao(MoSecurityApplication
										.getInstance());
						lowBatteryModeDao.deleteData(false);
						LBMDataWrapper.getInst().saveAchieve();
						long onTime = ServiceConfigManager
								.getInstanse(mContext)
								.getLastAsusLowBatteryModeStartTime();
						// Seconds the mode ran, e.g. a start 10 minutes ago gives 600. A start
						// time of 0 or below yields 0.
						int modetime = (int) ((System.currentTimeMillis() - onTime) / 1000);
						if (onTime <= 0) {
							modetime = 0;
						}
						new cmlite_lowpowermode_disable()
								.optype(2)
								.modetime(modetime)
								.power(ServiceConfigManager
										.getInstanse(mContext)
										.getCurrentBatteryPercentage())
								.ischarge(Commons.isBatteryCharging(mContext) ? 1
										: 2).report();
				} else {
					// Entry threshold, default 20: 19% qualifies, 20% does not.
					int cloud_threshold = CloudCfgDataWrapper
							.getCloudCfgIntValue(
									"low_battery",
									"low_battery_mode_thr",
									20);
					if (Intent.ACTION_BATTERY_CHANGED.equals(action)
							&& (percent < cloud_threshold)
							&& !Commons.isBatteryCharging(mContext)
							&& !ServiceConfigManager.getInstanse(mContext)
									.isLowBatteryModelAsusOpened()
							&& intervalMatch()) {
						  // A previously used mode skips the scan, and the subtitle then shows the
						  // make-durable text.
						  if(ServiceConfigManager.getInstanse(MoSecurityApplication.getInstance()).isLowBatteryModelAsusUsed()){
							  showGuideNotification(cloud_threshold);
						  }else {
							if (boostscanIntervalMatch()&&!hasScanned) {
								hasScanned=true;
								LowBatteryModeManager
										.boostScan(new BoostScanEngine.IScanEngineCallback() {
											@Override
											public void onScanStart(int taskType) {
											}

											@Override
											public void onScanProgress(
													int taskType, Object progress) {
											}

											@Override
											public void onScanPreFinish(
													int taskType, Object data) {
											}

											@Override
											public void onScanFinish(int taskType,
													Object data) {
												//扫描结果之前清除
												if (mBoostScanList != null) {
													mBoostScanList.clear();
												}
												// A failed or empty scan leaves the list cleared, so
												// the notification shows the make-durable text
												// instead of an app count.
												if (data != null
														&& data instanceof ProcessResult) {
													ProcessResult processResult = (ProcessResult) data;
													List<ProcessModel> processModels = processResult
															.getData();
													if (processModels != null
															&& !processModels
																	.isEmpty()) {
														mBoostScanList = new ArrayList<ProcessModel>();
														for (ProcessModel item : processModels) {
															if (!item.mIsHide
																	&& 2 == item.type
																	&& item.isChecked()) {
																mBoostScanList
																		.add(item);
															}
														}
													}
												}
												// 如果用户仍未连接电源，弹出通知
												if (!Commons.isBatteryCharging(mContext)
														&& !ServiceConfigManager
														.getInstanse(mContext)
														.isLowBatteryModelAsusOpened()&& intervalMatch()) {
														// Charging, mode state and interval are checked
														// again because they may have changed while the scan
														// ran.
														showGuideNotification(cloud_threshold);													
												}
												hasScanned=false;
											}
										});
								// Stamped when the scan starts, not when it finishes, so
								// boostscanIntervalMatch (default 2 hours, 7,200,000 ms) counts
								// from the start.
								ServiceConfigManager
										.getInstanse(mContext)
										.setLastLowbatteryModeGuideNotifyBoostScanTime(
												System.currentTimeMillis());
							}
						}
					} else if (Intent.ACTION_POWER_CONNECTED.equals(action)) {
						// 如果此时再去连接电源，这条通知消失
						NotificationManagerWrapper.getInstance().cancelNotification(512);
						// Plugging in also clears the abnormal-app notification of the permanent
						// notification.
						LowBatteryModePermanentNotification.getInstance(
								mContext.getApplicationContext())
								.cancelAbnormalNotify();
					} else if (Intent.ACTION_POWER_DISCONNECTED.equals(action)) {
						//收到拔出电源广播，记录操作
						LowBatteryModeManager.recordBatteryModeOP(true, false);
					}
				}

			}
		});

	}

	/**
	 * Posts guide notification 512: the battery is below threshold percent. Opening it runs
	 * handleJump through PermanentService. Each show stamps the time and raises the interval
	 * factor that intervalMatch reads; handleJump sets the factor back to 1.
	 */
	private void showGuideNotification(int threshold) {
		ServiceConfigManager scm = ServiceConfigManager.getInstanse(mContext);
		boolean used = scm.isLowBatteryModelAsusUsed();
		int apps = mBoostScanList == null ? 0 : mBoostScanList.size();
		RemoteViews content = new RemoteViews(mContext.getPackageName(), R.layout.notification_layout_01);
		content.setViewVisibility(R.id.push_background_tv, mChangeNotificationBgColor ? View.GONE : View.VISIBLE);
		content.setViewVisibility(R.id.push_background_m_tv, mChangeNotificationBgColor ? View.VISIBLE : View.GONE);
		content.setImageViewResource(R.id.push_notif_logo_iv, R.drawable.low_power_on_alert_notification);
		content.setTextViewText(R.id.push_notify_content_title,
				mContext.getString(R.string.asus_low_battery_mode_guide_title, threshold));
		// The app count appears only when the mode was never used and the scan found apps, and it
		// is capped at 4: six apps show 4.
		content.setTextViewText(R.id.push_notify_content_text, Html.fromHtml(!used && apps > 0
				? mContext.getString(R.string.asus_low_battery_mode_permanent_notify_subtitle, apps > 4 ? 4 : apps)
				: mContext.getString(R.string.asus_low_battery_mode_make_durable)));
		// Request code 512 with FLAG_UPDATE_CURRENT reuses one pending intent and refreshes its
		// extras on every show.
		Intent intent = new Intent(mContext, PermanentService.class).putExtra(PermanentService.CHECKTYPE, 500);
		Notification n = NotificationManangerImpl.newBuilder(mContext, false)
				.setSmallIcon(R.drawable.low_power_on_alert_notification)
				.setContent(content)
				.setContentIntent(PendingIntent.getService(mContext, 512, intent, PendingIntent.FLAG_UPDATE_CURRENT))
				.build();
		((NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE)).notify(512, n);
		scm.setLongValue("last_show_low_battery_notification_time", System.currentTimeMillis());
		scm.setAsusLowBatteryNotificationIntervalFactor(scm.getAsusLowBatteryNotificationIntervalFactor() + 1);
		// notifytype is 2 when the mode was used before and 1 otherwise; op 0 marks a show.
		new cmlite_lowpowermode_notify().notifytype(used ? 2 : 1).op(0).report();
	}

	/**
	 * 距上次扫描超过云端配置的小时数时才允许再次扫描
	 */
	private boolean boostscanIntervalMatch() {
		int cloud_interval = CloudCfgDataWrapper
				.getCloudCfgIntValue(
						"low_battery",
						"low_battery_notify_boostscan_interval",
						2);
		return System.currentTimeMillis()
				- ServiceConfigManager.getInstanse(mContext)
						.getLastLowbatteryModeGuideNotifyBoostScanTime() >= cloud_interval
				* 60 * 60 * 1000L ? true : false;
	}

	/**
	 * The cloud base interval (default 24 hours) is multiplied by 3 once the factor passes 3.
	 * showGuideNotification adds one per show and handleJump resets it to 1, so factors 1 to 3
	 * wait 24 hours and 4 or more wait 72 hours.
	 */
	private boolean intervalMatch() {
		int cloud_interval = CloudCfgDataWrapper
				.getCloudCfgIntValue(
						"low_battery",
						"low_battery_notify_interval",
						24);
		int factor = ServiceConfigManager.getInstanse(mContext)
				.getAsusLowBatteryNotificationIntervalFactor();
		return System.currentTimeMillis()
				- ServiceConfigManager.getInstanse(mContext)
						.getLastShowAsusLowBatteryNotificationTime() >= cloud_interval
				* 60
				* 60
				* 1000L
				* (factor <= 3 ? 1
						: 3);
	}

	/**
	 * Cancels 512, collapses the shade and resets the interval factor to 1. A previously used mode
	 * is started with a toast and a type-12 record; otherwise the settings screen opens with the
	 * scanned apps, which is an empty list when no scan has filled mBoostScanList.
	 */
	public void handleJump() {
		NotificationManagerWrapper.getInstance().cancelNotification(512);
		collapseStatusBar();
		ServiceConfigManager.getInstanse(mContext)
				.setAsusLowBatteryNotificationIntervalFactor(1);
		if (ServiceConfigManager.getInstanse(
				MoSecurityApplication.getInstance()).isLowBatteryModelAsusUsed()) {
			Toast toast = Toast
					.makeText(
							mContext,
							mContext.getString(R.string.asus_low_battery_mode_toast),
							Toast.LENGTH_SHORT);
			TypeToastManager.showToast(toast);
			LowBatteryModeManager.getInstance(mContext.getApplicationContext()).startLowBatteryMode();
			LBMDataWrapper.getInst().saveOneData("", 0, 12, System.currentTimeMillis());
			new cmlite_lowpowermode_notify().notifytype(2).op(2).report();
		} else {
			LowBatteryModeSettingActivity.startPowerLowSettingActivity(mContext, 1, false, LowBatteryModeManager.convertProcessModeToPowerLowAppInfo(mBoostScanList), 1
				);
			new cmlite_lowpowermode_notify().notifytype(1).op(2).report();
		}
	}

	/**
	 * Calls the status bar service by reflection: collapse on API 16 and below, collapsePanels
	 * above. Any exception, including a missing method, is caught and printed, so callers never
	 * see it.
	 */
	public static void collapseStatusBar() {		
		try {
			Object statusBarManager = MoSecurityApplication.getInstance().getSystemService("statusbar");
			Method collapse;
			if(Build.VERSION.SDK_INT <= 16) {
				collapse = statusBarManager.getClass().getMethod("collapse");
			}else{
				collapse = statusBarManager.getClass().getMethod("collapsePanels");
			}
			collapse.invoke(statusBarManager);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
