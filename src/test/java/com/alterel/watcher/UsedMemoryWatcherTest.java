/*
 * Sets device memory figures through the ActivityManager shadow so that use sits above the
 * configured percentage. It then signals the memory watcher and waits for notice 256, and checks
 * that tapping the notice would open ProcessManagerActivity with from_where 2.
 */
package com.alterel.watcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.alterel.configmanager.ServiceConfigManager;
import com.alterel.ui.process.ProcessManagerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class UsedMemoryWatcherTest {

    @Test
    public void memoryOverTheSettingRaisesNotice256ThatOpensTheProcessManager() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        mi.totalMem = 1000L * 1024 * 1024;
        // 100 MiB free of 1000 MiB is 90% used, which is above the 85% set below.
        mi.availMem = 100L * 1024 * 1024;
        shadowOf((ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(mi);
        ServiceConfigManager cfg = ServiceConfigManager.getInstanse(ctx);
        cfg.setIntValue("mem_notify_percentage", 85);
        // The notice kind switched on, as the shipped config does.
        cfg.setStringValue("notification_switch_notification_memory_over_threshold", "10");

        UsedMemoryWatcher.getInstance().signalWatch();
        ShadowNotificationManager nm = shadowOf((NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE));
        // The watcher works off the test thread, so the check polls up to 100 times at 100 ms,
        // about 10 s, before giving up.
        for (int i = 0; i < 100 && nm.getNotification(256) == null; i++) {
            Thread.sleep(100);
        }
        // The watcher is stopped before the asserts, so a failed assert leaves no watcher running.
        UsedMemoryWatcher.getInstance().stop();
        Notification n = nm.getNotification(256);
        assertNotNull(n);
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(ProcessManagerActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(2, open.getIntExtra("from_where", 0));
    }
}
