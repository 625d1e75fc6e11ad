/*
 * Checks the notification wrapper's post, update and cancel against Robolectric's shadow
 * notification manager. Sending twice under one id replaces the notice. The posted notice carries
 * the latest title, one action and the auto-cancel flag. Cancelling removes it, and id 0 is
 * refused without posting anything.
 */
package com.alterel.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.alterel.notification.normal.NotificationModel;
import com.alterel.notification.normal.NotificationSetting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class NotificationManagerWrapperTest {

	/**
	 * Builds a setting holding only the id and a model with title, content, right text and a VIEW
	 * intent. It returns whether the wrapper reports the notice as sent.
	 */
	private static boolean send(int id, String title) {
		NotificationSetting setting = new NotificationSetting();
		setting.mNotifyId = id;
		NotificationModel model = new NotificationModel();
		model.mTitle = title;
		model.mContent = "content";
		model.mRightText = "Clean";
		model.mIntent = new Intent(Intent.ACTION_VIEW);
		return NotificationManagerWrapper.getInstance().sendNotification(setting, model);
	}

	@Test
	public void postsUpdatesAndCancels() {
		Context ctx = RuntimeEnvironment.getApplication();
		ShadowNotificationManager snm = shadowOf((NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE));
		assertTrue(send(256, "first"));
		assertTrue(send(256, "second"));
		// The second send with id 256 replaces the first instead of adding one, so the manager
		// holds a single notice.
		assertEquals(1, snm.size());
		Notification n = snm.getNotification(256);
		assertEquals("second", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals(1, n.actions.length);
		assertTrue((n.flags & Notification.FLAG_AUTO_CANCEL) != 0);
		NotificationManagerWrapper.getInstance().cancelNotification(256);
		assertNull(snm.getNotification(256));
		// With id 0 the send returns false, and the manager stays empty after the cancel above.
		assertFalse(send(0, "no id"));
		assertEquals(0, snm.size());
	}
}
