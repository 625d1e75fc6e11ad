/*
 * Tests two rules of the notification implementation. Nothing is shown while the app's own package
 * is recorded as foreground, and a header notice removes itself once its set duration has passed.
 * The second test moves the paused Robolectric main looper forward in fake time to step across the
 * 3000 ms deadline. It then checks the posted notice and the close result on each side of that
 * deadline.
 */
package com.alterel.notification.normal;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class NotificationManangerImplTest {

	@Test
	public void nothingShowsWhileACleanerIsInFront() {
		NotificationManangerImpl impl = new NotificationManangerImpl();
		NotificationSetting setting = new NotificationSetting();
		setting.mNotifyId = 4;
		// Records the app's own package as foreground; both checkNotifyID and showHeaderView then
		// refuse.
		impl.updateCMPkgForground(RuntimeEnvironment.getApplication().getPackageName());
		assertFalse(impl.checkNotifyID(setting));
		assertFalse(impl.showHeaderView(9, "t", "k", new Intent(Intent.ACTION_VIEW)));
		// Any other package in the foreground lifts the block.
		impl.updateCMPkgForground("com.other");
		assertTrue(impl.checkNotifyID(setting));
	}

	@Test
	public void headerNoticeClosesItselfAfterItsDuration() {
		Context ctx = RuntimeEnvironment.getApplication();
		ShadowNotificationManager snm = shadowOf((NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE));
		NotificationManangerImpl impl = new NotificationManangerImpl();
		impl.setHeaderShowDuration(3000);
		assertTrue(impl.showHeaderView(9, "title", "ticker", new Intent(Intent.ACTION_VIEW)));
		assertTrue(impl.isNotificationShowing(9));
		// At 2000 ms of the 3000 ms duration, the notice is still posted.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		assertNotNull(snm.getNotification(9));
		// At 3500 ms in all the deadline has passed, so the delayed close has run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		assertNull(snm.getNotification(9));
		// Returns false because the notice was already closed by the timer.
		assertFalse(impl.closeLockerWindowNotification(9));
	}
}
