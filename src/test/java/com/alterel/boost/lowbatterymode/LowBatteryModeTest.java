/*
 * Tests the low battery mode screen, its ongoing notification (id 513), the guide notification (id
 * 512) and the screen-off drain figure, with the battery held at 15 %. setUp takes the shadow
 * NotificationManager and sends a sticky battery broadcast of 15/100. It also stores 15 % and
 * turns the mode off in ServiceConfigManager. After each action, awaitBackground lets work on
 * BackgroundThread and on the main looper finish before the assertions read stored settings,
 * notifications or the timeline list.
 */
package com.alterel.boost.lowbatterymode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.alterel.boost.R;
import com.alterel.boost.acc.ui.LowBatteryModeSettingActivity;
import com.alterel.configmanager.ServiceConfigManager;
import com.alterel.dao.LowBatteryModeData;
import com.alterel.watcher.BackgroundThread;
import com.ixvatra.security.MoSecurityApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class LowBatteryModeTest {
	private final Context mApp = MoSecurityApplication.getInstance();
	private final ServiceConfigManager mScm = ServiceConfigManager.getInstanse(mApp);
	private ShadowNotificationManager mNm;

	@Before
	public void setUp() {
		mNm = shadowOf((NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE));
		// Being sticky, the broadcast is also handed to receivers registered later, such as the
		// activity built in a test.
		mApp.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 15).putExtra("scale", 100));
		mScm.setCurrentBatteryPercentage(15);
		mScm.setLowBatteryModelAsusOpened(false);
	}

	private static void awaitBackground() throws Exception {
		// A latch posted to BackgroundThread, followed by a main-looper idle, is done twice. That
		// way a task that one side posts to the other during the first round also gets run.
		for (int i = 0; i < 2; i++) {
			CountDownLatch done = new CountDownLatch(1);
			BackgroundThread.post(done::countDown);
			assertTrue(done.await(10, TimeUnit.SECONDS));
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/**
	 * Returns the data type of the adapter item at that position in the timeline list; position 0
	 * is the top card.
	 */
	private static int rowType(LowBatteryModeSettingActivity act, int row) {
		ListView list = (ListView) act.findViewById(R.id.time_line_listview);
		return ((LowBatteryModeData) list.getAdapter().getItem(row)).getDataType();
	}

	@Test
	public void switchAtLowBatteryStoresTheModeAndAddsToTheTimeLine() throws Exception {
		Intent intent = new Intent(mApp, LowBatteryModeSettingActivity.class).putExtra("pram_from_where", 3);
		LowBatteryModeSettingActivity act = Robolectric.buildActivity(LowBatteryModeSettingActivity.class, intent).setup().get();
		awaitBackground();
		// The text shows the 15 % stored in setUp.
		assertEquals("15%", ((TextView) act.findViewById(R.id.battery_text)).getText().toString());
		// Before the switch is ever used, the top card is the first-time-off card.
		assertEquals(LBMDataWrapper.DATA_TYPE_FIRSTTIME_OFF, rowType(act, 0));

		// The first click turns the mode on. That stores the flag and a start time above 0, posts
		// notification 513 and puts an OPEN card on top.
		act.findViewById(R.id.switch_icon).performClick();
		awaitBackground();
		assertTrue(mScm.isLowBatteryModelAsusOpened());
		assertTrue(mScm.getLastAsusLowBatteryModeStartTime() > 0);
		assertNotNull(mNm.getNotification(513));
		assertEquals(LBMDataWrapper.DATA_TYPE_OPEN, rowType(act, 0));

		// The second click turns the mode off again, so notification 513 is expected to be gone.
		act.findViewById(R.id.switch_icon).performClick();
		awaitBackground();
		assertFalse(mScm.isLowBatteryModelAsusOpened());
		assertNull(mNm.getNotification(513));
		// The open card turns into the off card, with the saving achieved on top of it.
		assertEquals(LBMDataWrapper.DATA_TYPE_ACHIEVEMENT, rowType(act, 0));
		assertEquals(LBMDataWrapper.DATA_TYPE_OFF, rowType(act, 1));
	}

	@Test
	public void permanentNotificationOpensTheModeScreen() {
		LowBatteryModePermanentNotification pn = LowBatteryModePermanentNotification.getInstance(mApp);
		pn.showPermanentNotification();
		Notification n = mNm.getNotification(513);
		assertNotNull(n);
		// FLAG_ONGOING_EVENT marks the notification as ongoing, which is what makes it permanent.
		assertTrue((n.flags & Notification.FLAG_ONGOING_EVENT) != 0);
		// The shadow PendingIntent exposes the Intent it would start, so the target activity and
		// extras can be checked.
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(LowBatteryModeSettingActivity.class.getName(), open.getComponent().getClassName());
		// The default of -1 tells a missing extra apart from the expected 0.
		assertEquals(0, open.getIntExtra("pram_data_type", -1));
		pn.cancelPermanentNotification();
		assertNull(mNm.getNotification(513));
	}

	@Test
	public void lowBatteryRaisesTheGuideAndChargingCancelsIt() throws Exception {
		// Marks the mode as used, sets the interval factor to 1 and clears the last-shown time, so
		// the guide is allowed to show.
		mScm.setLowBatteryModelAsusUsed(true);
		mScm.setAsusLowBatteryNotificationIntervalFactor(1);
		mScm.setLongValue("last_show_low_battery_notification_time", 0);
		LowBatteryModeNotification guide = LowBatteryModeNotification.getInstance(mApp);
		guide.handleNotifyOrCancel(Intent.ACTION_BATTERY_CHANGED, 10);
		awaitBackground();
		assertNotNull(mNm.getNotification(512));
		// Showing the guide doubles the interval factor, from 1 to 2.
		assertEquals(2, mScm.getAsusLowBatteryNotificationIntervalFactor());

		((NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(512);
		guide.handleNotifyOrCancel(Intent.ACTION_BATTERY_CHANGED, 10);
		awaitBackground();
		// The same call right after is expected to stay silent, since a show has just happened
		// within the interval.
		assertNull("shown again within the interval", mNm.getNotification(512));

		// Clearing the last-shown time again lifts the interval, so the guide shows once more.
		mScm.setLongValue("last_show_low_battery_notification_time", 0);
		guide.handleNotifyOrCancel(Intent.ACTION_BATTERY_CHANGED, 10);
		awaitBackground();
		assertNotNull(mNm.getNotification(512));
		// Power connected cancels the guide.
		guide.handleNotifyOrCancel(Intent.ACTION_POWER_CONNECTED, 10);
		awaitBackground();
		assertNull(mNm.getNotification(512));
	}

	@Test
	public void drainWhileTheScreenWasOffIsStoredAsConsumption() {
		// The level falls from 75 % to 70 % over 25 minutes while the screen was off. The expected
		// speed is 2.0 (5 ÷ 25 × 10) with a tolerance of 0.01.
		mScm.setLastScreenOffPower(75);
		mScm.setLastScreenoffTime(System.currentTimeMillis() - 25 * 60 * 1000L);
		mScm.setCurrentBatteryPercentage(70);
		LowBatteryModePermanentNotification.getInstance(mApp).onScreenOn();
		assertEquals(2.0f, mScm.getLastConsumePowerSpeed(), 0.01f);
	}

	@Test
	public void aSelfCleanCardWithoutAppsIsDrawn() throws Exception {
		// A guide-notify-first record with no app data, dated one second ago, becomes the newest
		// card.
		LBMDataWrapper.getInst().saveOneData(null, 0, LBMDataWrapper.DATA_TYPE_GUIDE_NOTIFY_FIRST, System.currentTimeMillis() - 1000);
		LowBatteryModeSettingActivity act = Robolectric.buildActivity(LowBatteryModeSettingActivity.class).setup().get();
		awaitBackground();
		assertEquals(LBMDataWrapper.DATA_TYPE_GUIDE_NOTIFY_FIRST, rowType(act, 0));
		ListView list = (ListView) act.findViewById(R.id.time_line_listview);
		// Building the row with a null convertView checks that this card renders even though it
		// has no apps.
		assertNotNull(list.getAdapter().getView(0, null, list));
	}
}
