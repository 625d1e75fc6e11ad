/*
 * Drives abnormal CPU detection end to end, using helpers from the process screen tests. A fake
 * running app is registered and the watcher is started with sample usage. The notifier, the
 * notice, the abnormal list screen and the ignore action are then checked in that order. The first
 * test shows that ignoring an app drops it from the list and from later notices, even after the
 * notify interval is reset. The second test shows that a package removal broadcast flagged as
 * replacing leaves the listed row in place. The list fills asynchronously, so waitFor polls until
 * the adapter count matches.
 */
package com.alterel.process.abnormaldetection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.ListView;

import com.alterel.boost.powerengine.process.RunningApps;
import com.alterel.configmanager.ServiceConfigManager;
import com.alterel.ui.process.CpuNormalActivityTest;
import com.alterel.ui.process.ProcessManagerActivityTest;
import com.alterel.watcher.AbnormalCpuApp;
import com.speed.booster.cn.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AbnormalDetectionTest {

    @Test
    public void appOverTheLimitIsNotifiedListedAndIgnoringKeepsItOut() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        // Registers com.hot as a running service process with pid 7 so the list screen can find
        // it; com.low is not registered.
        new RunningApps().add("com.hot", 7, ActivityManager.RunningAppProcessInfo.IMPORTANCE_SERVICE);
        // Watcher entries with CPU usage 35 and 12; the low one is also marked not high priority.
        AbnormalCpuApp hot = CpuNormalActivityTest.app("com.hot", 35);
        AbnormalCpuApp low = CpuNormalActivityTest.app("com.low", 12);
        low.isHighPriority = false;
        CpuNormalActivityTest.startWatcher("45000", hot, low);

        // What the watcher hands over after a round: only the high-priority app is notified.
        AbnormalNotificationManager.getIns().notifyCPU(ctx, Arrays.asList(hot, low), 0.6f, "com.front");
        NotificationManager manager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        ShadowNotificationManager nm = shadowOf(manager);
        Notification n = nm.getNotification(AbnormalNotificationManager.NOTIFY_ID_ABNORMAL);
        assertNotNull(n);
        assertTrue(n.extras.getCharSequence(Notification.EXTRA_TITLE).toString().contains("com.hot"));

        // The notice opens the abnormal screen, which lists the app.
        Intent intent = shadowOf(n.contentIntent).getSavedIntent();
        AbnormalNotifyActivity act = Robolectric.buildActivity(AbnormalNotifyActivity.class, intent).setup().get();
        final ListView list = (ListView) act.findViewById(R.id.abnormal_list);
        ProcessManagerActivityTest.waitFor(() -> list.getAdapter().getCount() == 1);
        // getView builds a fresh row from the adapter. Clicking that row's ignore button acts on
        // item 0 even though the view is not attached to the list.
        list.getAdapter().getView(0, null, list).findViewById(R.id.abnormal_item_ignore).performClick();
        ProcessManagerActivityTest.waitFor(() -> list.getAdapter().getCount() == 0);

        // Ignored for the ignore period: neither listed nor notified again.
        assertTrue(AbnormalDetectionUtils.BoostMainInterface.getAbnormalCPUList().isEmpty());
        // Clearing the posted notices and zeroing the last notify time rules out both the old
        // notice and the notify interval, so the missing notice can only come from the ignore.
        manager.cancelAll();
        ServiceConfigManager.getInstanse(ctx).setLongValue("abnormal_notify_cpu_last_time", 0L);
        AbnormalNotificationManager.getIns().notifyCPU(ctx, Arrays.asList(hot), 0.6f, null);
        assertNull(nm.getNotification(AbnormalNotificationManager.NOTIFY_ID_ABNORMAL));
    }

    @Test
    public void updatingAListedAppKeepsItsRow() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        // Registered with pid 8 so the list screen shows this app.
        new RunningApps().add("com.upd", 8, ActivityManager.RunningAppProcessInfo.IMPORTANCE_SERVICE);
        CpuNormalActivityTest.startWatcher("45000", CpuNormalActivityTest.app("com.upd", 35));
        AbnormalNotifyActivity act = Robolectric.buildActivity(AbnormalNotifyActivity.class,
                AbnormalNotifyActivity.getIntent(ctx, AbnormalNotifyActivity.FROM_BOOST)).setup().get();
        final ListView list = (ListView) act.findViewById(R.id.abnormal_list);
        ProcessManagerActivityTest.waitFor(() -> list.getAdapter().getCount() == 1);

        // An update removes the old package with the replacing flag; the app stays installed.
        ctx.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.upd"))
                .putExtra(Intent.EXTRA_REPLACING, true));
        // Runs the broadcast receivers queued on the main looper before the row count is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, list.getAdapter().getCount());
    }
}
