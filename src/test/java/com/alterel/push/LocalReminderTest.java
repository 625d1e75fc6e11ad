/*
 * Tests two local reminders posted under notification id 4. The junk reminder is posted on unlock
 * only after the configured auto-check interval has passed since the last one. The long-unused
 * reminder is posted after seven days. Each test first sets a recent stored time and expects no
 * notice. It then sets a time far enough back and checks the notice, the extras of its open
 * intent, and that the stored time moved to the send time.
 */
package com.alterel.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.alterel.configmanager.ServiceConfigManager;
import com.alterel.functionactivity.JunkManagerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class LocalReminderTest {
    /**
     * One day in milliseconds, 86,400,000.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;
    private Context ctx;
    private ServiceConfigManager scm;
    private ShadowNotificationManager snm;

    @Before
    public void setUp() {
        ctx = RuntimeEnvironment.getApplication();
        scm = ServiceConfigManager.getInstanse(ctx);
        snm = shadowOf((NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /** What the screen-unlock check and PermanentService (check_type 3) do. */
    private void unlock() {
        // The policy only decides whether a reminder is due; the push itself runs only then.
        if (CheckPushPolicy.isNeedCacheScan()) {
            new CacheScanPush().startPush();
        }
        // Lets work that startPush queued on the main looper finish before the checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void junkReminderPostsOnlyAfterItsQuietTime() {
        long now = System.currentTimeMillis();
        // One day ago; the null check below needs the configured interval to be longer than one
        // day.
        scm.setLastJunkPushTime(now - DAY);
        unlock();
        assertNull(snm.getNotification(4));

        // The interval is counted in days, so one day more than it lies past the quiet time; an
        // interval of 3 gives 4 * DAY ago.
        scm.setLastJunkPushTime(now - (scm.getAutoCheckCacheTime() + 1) * DAY);
        unlock();
        Notification n = snm.getNotification(4);
        assertEquals(ctx.getString(com.speed.booster.cn.R.string.junk_notify_title_r2),
                n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(JunkManagerActivity.class.getName(), open.getComponent().getClassName());
        assertTrue(open.getBooleanExtra(CacheScanPush.ISHASDATA, false));
        // The stored time is moved forward to the send time, which starts a new quiet period.
        assertTrue(scm.getLastJunkPushTime() >= now);
    }

    @Test
    public void unusedReminderAfterSevenDays() {
        long now = System.currentTimeMillis();
        // Six days ago is inside the seven-day wait, so no notice is posted.
        scm.setNotifyUnuseLongTime(now - 6 * DAY);
        LongTimeUnusedPush.unUseLongTimeNotify(ctx);
        assertNull(snm.getNotification(4));

        // Eight days ago is past the wait, so the notice is posted.
        scm.setNotifyUnuseLongTime(now - 8 * DAY);
        LongTimeUnusedPush.unUseLongTimeNotify(ctx);
        Intent open = shadowOf(snm.getNotification(4).contentIntent).getSavedIntent();
        assertTrue(open.getBooleanExtra(LongTimeUnusedPush.LONGTIMEUNUSEDEXTRA, false));
        assertTrue(scm.getNotifyUnuseLongTime() >= now);
    }
}
