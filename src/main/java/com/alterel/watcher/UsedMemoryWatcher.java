/*
 * Polls memory use once a minute on a java.util.Timer and posts one status-bar notification when
 * use reaches the user's threshold. signalWatch fetches the ActivityManager on first use, checks a
 * cloud switch and restarts the timer through doWatch; stop cancels it. Each tick checks the
 * reminder setting and a second cloud switch, then hands the current and threshold percentages to
 * showNotifyOrNot. That method passes through several gates: the notification switch, the blocked
 * channel list, the threshold, the foreground app and a 12-hour throttle. Only then does it build
 * and send the notification and record the action time. postpone stamps the same action time, so
 * the throttle window restarts from that moment.
 */
package com.alterel.watcher;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;

import com.alterel.cloudconfig.CloudCfgDataWrapper;
import com.alterel.cloudconfig.CloudDocEntry;
import com.alterel.cloudconfig.CloudDocSelector;
import com.alterel.common.Commons;
import com.alterel.configmanager.ServiceConfigManager;
import com.alterel.kinfoc.KInfocClientAssist;
import com.alterel.notification.NotificationManagerWrapper;
import com.alterel.notification.normal.NotificationModel;
import com.alterel.notification.normal.NotificationSetting;
import com.alterel.push.CheckPushPolicy;
import com.alterel.ui.process.MemoryInfo;
import com.alterel.ui.process.ProcessManagerActivity;
import com.alterel.util.NotificationConfigUtils;
import com.ixvatra.security.MoSecurityApplication;
import com.speed.booster.cn.R;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class UsedMemoryWatcher {
	private static final String TAG = "MemMonitor";
	private static final boolean DEBUG = false;

	/**
	 * Delay between ticks after the first one, 60,000 ms.
	 */
	private static final long SCAN_PERIORD = 60 * 1000; // 扫描周期
	private static final String ACTION_NAME_1 = "MemoryUsed_Action1";
	/**
	 * Minimum gap between two notifications, checked through CheckPushPolicy: 12 × 3,600,000 =
	 * 43,200,000 ms.
	 */
	private static final long ACTION_PERIOD_1 = 12 * 60 * 60 * 1000; // 第一个动作提问间隙（毫秒）
	private static final long ONEHOUR_INTERVAL = 1 * 60 * 60 * 1000;
	
	private static UsedMemoryWatcher instance;

	private Context mContext = null;
	private ActivityManager mActivityManager = null;
	private NotificationConfigUtils mNotificationConfigUtils = null;
	/**
	 * Channels that always use the config-supplied text path, even when isChangeText returns
	 * false.
	 */
	private int[] mDifTextChannelId = { 2010001593, 2010001723 };
	/**
	 * Channels for which showNotifyOrNot returns false before the threshold is even compared.
	 */
	private int[] mClosedChannelId = { 2010001044 };

	/** Timer对象 */
	Timer timer = null;

	/**
	 * The context comes from the application instance, so the singleton does not keep an activity
	 * alive.
	 */
	private UsedMemoryWatcher() {
		mContext = MoSecurityApplication.getInstance();
		mNotificationConfigUtils = NotificationConfigUtils.getInstance();
	}

	/**
	 * Synchronized so two threads calling at once cannot each create an instance.
	 */
	public static synchronized UsedMemoryWatcher getInstance() {
		if (null == instance) {
			instance = new UsedMemoryWatcher();
		}
		return instance;
	}

	/**
	 * May be called repeatedly, and each enabled call replaces the timer. When the cloud switch is
	 * false, doWatch is skipped and any timer started earlier keeps running.
	 */
	public synchronized void signalWatch() {
		log("Signal Watch");
		if (mContext != null && mActivityManager == null) {
			mActivityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
		}
		boolean cloud_switch = CloudCfgDataWrapper.getCloudCfgBooleanValue(
				"switch", "key_task_switch_notify_all", true);
		if(cloud_switch){
			doWatch();
		}
	}

	/**
	 * Synchronized like signalWatch, so a stop cannot interleave with a restart.
	 */
	public synchronized void stop(){
		log("停止Timer");
		if (null != timer){
			timer.cancel();
			timer = null;
		}
	}
	
	/**
	 * The old timer is cancelled first, so repeated signals never leave two timers polling at
	 * once.
	 */
	private void doWatch() {
		// clear up
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		timer = new Timer();

		final TimerTask task = new TimerTask() {
			@Override
			public void run() {
				// A task that throws kills a java.util.Timer thread, so catching here keeps later
				// ticks scheduled.
				try{ 
					log("监控2");
					if (ServiceConfigManager.getInstanse(mContext).getMemUsedReminder()) {
						MemoryInfo info = MemoryInfo.newInstance();
						int percentage = info.getPercent();
						log("内存:" + percentage);
						CloudCfgDataWrapper
								.getCloudCfgBooleanValue("switch",
										"key_task_switch_notify_2", true);
						log("监控1");
						if (CloudCfgDataWrapper
								.getCloudCfgBooleanValue("switch",
										"key_task_switch_notify_1", true)) {
							// The threshold is read fresh on every tick, so a changed setting
							// takes effect within a minute.
							showNotifyOrNot(
									percentage,
									ServiceConfigManager.getInstanse(mContext)
											.getMemNotifyPercentage());
						}
					}
				}catch(Exception e){
					
				}
			}
		};

		// Timer 3秒后，第一次执行任务。之后每分钟监控一次
		if (null != timer){
			try {
				// First run after 3,000 ms, then every SCAN_PERIORD. schedule throws
				// IllegalStateException if the timer was already cancelled.
				timer.schedule(task, 3 * 1000, SCAN_PERIORD);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Writes the same action name that showNotifyOrNot passes to shouldTackAction.
	 */
	public void postpone() {
		CheckPushPolicy.setActionTime(ACTION_NAME_1);
	}

	/**
	 * Returns the top activity's package of the most recent task. The result is null when there is
	 * no ActivityManager, when getRunningTasks throws SecurityException, or when the list or top
	 * activity is missing.
	 */
	private String getForgroundPkg() {
		String foregroundPkg = null;

		if (null == this.mActivityManager) {
			foregroundPkg = null;
		} else {
			List<ActivityManager.RunningTaskInfo> tasks = null;
			try {
				tasks = this.mActivityManager.getRunningTasks(1);
			} catch (SecurityException e) {
				tasks = null;
			}
			if (tasks != null && tasks.size() > 0) {
				ActivityManager.RunningTaskInfo taskInfo = tasks.get(0);
				if (null != taskInfo) {
					ComponentName componentName = taskInfo.topActivity;
					if (componentName != null) {
						foregroundPkg = componentName.getPackageName();
					}
				}
			}
		}

		return foregroundPkg;
	}

	/**
	 * Returns false only when the foreground package equals this app's package. An unknown
	 * foreground counts as true, so the notification is still allowed.
	 */
	private boolean checkForgroundPkg() {
		boolean bResult = true;

		String foregroundPkg = getForgroundPkg();
		if (!TextUtils.isEmpty(foregroundPkg) && mContext != null) {
			String alteRelPkg = mContext.getPackageName();

			if (!TextUtils.isEmpty(alteRelPkg)) {
				if (foregroundPkg.equals(alteRelPkg)) {
					bResult = false;
				}
			}
		}

		return bResult;
	}

	/**
	 * Returns true only when sendNotification succeeds. Example: with percentage 85 and
	 * percentNotify 80 the threshold gate passes, while 75 stops there with false.
	 */
	private boolean showNotifyOrNot(int percentage, int percentNotify) {
		boolean bRet = false;
		if (!mNotificationConfigUtils
				.isNotificationOpen("memory_over_threshold")) {//检测通知开关
			bRet = false;
		}else {
			int channelId = Commons.getChannelId();
			// Early return: nothing is sent or logged for a blocked channel.
			if (mClosedChannelId != null && mClosedChannelId.length > 0) {
				for (int closedChannel : mClosedChannelId) {
					if (closedChannel == channelId) {//当前渠道屏蔽该类推送
						return false;
					}
				}
			}
			if (percentage < percentNotify) {
				bRet = false;
			} else if (!checkForgroundPkg()) {
				bRet = false;
			} else if (!CheckPushPolicy.shouldTackAction(ACTION_NAME_1,
					ACTION_PERIOD_1)) {
				log("12小时内已经通知过了");
				bRet = false;
			} else {

				CloudDocEntry entry = null;
				int iPushId = 0;
				String showMessage = "";// 消息内容
				boolean isDifText = mNotificationConfigUtils
						.isChangeText("memory_over_threshold");

				if (mDifTextChannelId != null && mDifTextChannelId.length > 0) {
					for (int difChannelId : mDifTextChannelId) {
						if (difChannelId == channelId) {//存在渠道内
							isDifText = true;// 改变文案
							break;
						}
					}
				}
				// With no varied text, a cloud document entry is picked by the current percentage.
				// If none is found, the built-in string is formatted with the threshold, for
				// example "80%".
				if (!isDifText) {
					entry = CloudDocSelector.getInst()
							.getNotifyEntryOfOverMemoryThreshold(percentage);

					if (null != entry) {
						iPushId = entry.getId();
						showMessage = entry.getShowStr();
					} else {
						showMessage = mContext.getString(
								R.string.memory_used_notify, percentNotify
										+ "%");
					}
				} else {
					showMessage = mNotificationConfigUtils
							.getTextByType("memory_over_threshold");
					// An empty config text falls back to the same built-in string as the entry
					// path.
					if (TextUtils.isEmpty(showMessage)) {
						showMessage = mContext.getString(
								R.string.memory_used_notify, percentNotify
										+ "%");
					}
				}

				// iPushId stays 0 unless a cloud entry supplied an id.
				Intent pendingIntent = getNoticePendingIntent(percentNotify,
						iPushId);

				// 缓存服务端下发数据
				String tickStr = showMessage;
				String showStr = showMessage;
				String title = mContext.getString(com.soldeza.R.string.app_name);

				// A cloud entry overrides all three texts. An empty ticker falls back to the
				// entry's show string, and an empty title falls back to the app name.
				if (null != entry) {
					if (TextUtils.isEmpty(entry.getTickStr())) {
						tickStr = entry.getShowStr();
					} else {
						tickStr = entry.getTickStr();
					}
					showStr = entry.getShowStr();
					if (TextUtils.isEmpty(entry.getTitleStr())) {
						title = mContext.getString(com.soldeza.R.string.app_name);
					} else {
						title = entry.getTitleStr();
					}

				}

				NotificationSetting setting = new NotificationSetting();
				// Fixed id shared by every memory notification this class posts.
				setting.mNotifyId = 256; // 通知ID
				NotificationModel nModel = new NotificationModel();
				// Html.fromHtml lets the texts carry markup such as bold tags.
				nModel.mTickerTitle = Html.fromHtml(tickStr);
				nModel.mTitle = Html.fromHtml(title); // 通知标题
				nModel.mContent = Html.fromHtml(showStr); // 通知文字
				nModel.mIntent = pendingIntent;
				// A thrown send leaves bRet false, so nothing is reported, no time is stamped, and
				// a later tick may try again.
				try {
					bRet = NotificationManagerWrapper.getInstance()
							.sendNotification(setting, nModel);
				} catch (Exception e) {
				}

				// For a threshold of 80 the stat string is "ntype=11&reason=80&action=1".
				if (bRet) {
					// 数据上报,ntype 11为监控提醒
					KInfocClientAssist
							.getInstance()
							.reportData(
									"cmlite_push_stat",
									new StringBuilder()
											.append("ntype=11")
											.append("&reason=")
											.append(percentNotify)
											.append("&action=1")
											.toString());
					// Stamped only after a successful send; this starts the next 12-hour window.
					CheckPushPolicy.setActionTime(ACTION_NAME_1);
				}
			}
		}

		return bRet;
	}

	/**
	 * Returns a plain activity Intent. The source is marked by from_where 2, the threshold goes in
	 * PushReason and the cloud entry id (or 0) in pushver.
	 */
	private Intent getNoticePendingIntent(int reason, int iPushId) {
		Intent i = new Intent(mContext, ProcessManagerActivity.class);
		i.putExtra("from_where", 2);
		i.putExtra("PushReason", reason);
		i.putExtra("pushver", iPushId);

		return i;
	}

	/**
	 * Empty body, so every log call does nothing.
	 */
	private static void log(String log) {
	}
}
