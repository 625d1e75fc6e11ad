/*
 * Robolectric tests of autostart detection. Each test seeds a running process, switches to
 * service-process mode, resets singletons, creates PermanentService and gets AutostartService from
 * ServiceManager. The first test restarts one app ten times after broadcasts. It checks the count,
 * the notification, the stored notify time, the frequent-start list, the ranking screen and the
 * ignore list. The second checks that an app opened while the service was stopped isn't counted.
 * idle() moves the main clock on, then drains the background looper and the main looper again.
 */
package com.alterel.autostarts.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ExpandableListView;

import com.alterel.boost.powerengine.process.RunningApps;
import com.alterel.configmanager.ServiceConfigManager;
import com.alterel.process.abnormaldetection.AbnormalDetectionDataManager;
import com.alterel.process.abnormaldetection.AbnormalIgnoreManager;
import com.alterel.process.abnormaldetection.AbnormalNotificationManager;
import com.alterel.process.abnormaldetection.rankinglist.AbnormalRankingActivity;
import com.alterel.service.PermanentService;
import com.alterel.synipc.ServiceDefine;
import com.alterel.synipc.ServiceManager;
import com.alterel.ui.process.ProcessManagerActivityTest;
import com.alterel.watcher.BackgroundThread;
import com.ixvatra.security.RuntimeCheck;
import com.speed.booster.cn.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class AutostartServiceTest {

    @Test
    public void appStartedByBroadcastsIsRecordedNotifiedAndRanked() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        // Seeds com.freq as pid 100 before the service starts, so it is the starting state.
        new RunningApps().add("com.freq", 100, ActivityManager.RunningAppProcessInfo.IMPORTANCE_SERVICE);
        // Service-process mode and fresh singletons keep state from other tests out of this one.
        RuntimeCheck.SetServiceProcess();
        ProcessManagerActivityTest.resetSingletons();
        Robolectric.buildService(PermanentService.class).create();
        AutostartService service = (AutostartService) ServiceManager.getInstance().getService(ServiceDefine.AUTO_START_SERVICE);
        // Runs the start-up work posted to the main and background loopers.
        idle(0);

        // Ten times a broadcast goes out and the app comes up again in a new process.
        ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        for (int i = 1; i <= 10; i++) {
            // Each round has a new pid with the same uid, 101 through 110, so the app looks
            // restarted.
            ActivityManager.RunningAppProcessInfo p = new ActivityManager.RunningAppProcessInfo(
                    "com.freq", 100 + i, new String[] {"com.freq"});
            p.uid = 10100;
            p.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_SERVICE;
            shadowOf(am).setProcesses(Collections.singletonList(p));
            // A time-changed broadcast comes before each restart, then 3 s pass.
            ctx.sendBroadcast(new Intent(Intent.ACTION_TIME_CHANGED));
            idle(3);
        }

        assertEquals(1, service.getAutoStartApps().size());
        // One entry with a count of 10, one per round.
        assertEquals(10, service.getAutoStartApps().get(0).newCount);
        assertNotNull(shadowOf((NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(AbnormalNotificationManager.NOTIFY_ID_ABNORMAL));
        // A stored time above 0 shows the notification time was recorded.
        assertTrue(ServiceConfigManager.getInstanse(ctx).getLongValue("abnormal_notify_freqstart_last_time", 0L) > 0);
        assertEquals("com.freq", AbnormalDetectionDataManager.getInstance().getFreqstartList(true).get(0).pkgName);

        // The ranking lists it with its count.
        AbnormalRankingActivity act = Robolectric.buildActivity(AbnormalRankingActivity.class).setup().get();
        final ExpandableListView list = (ExpandableListView) act.findViewById(R.id.abnormal_ranking_list);
        // The ranking list fills in asynchronously, so it is polled until one group shows.
        ProcessManagerActivityTest.waitFor(() -> list.getExpandableListAdapter().getGroupCount() == 1);
        assertEquals(1, list.getExpandableListAdapter().getChildrenCount(0));

        // The ignore list is reached through the service as the interface declares: group, then operation.
        service.optAbnormalNotifyIgnoreList(AbnormalIgnoreManager.IGNORETYPE_FREQSTART, AbnormalIgnoreManager.OPT_ADD, "com.freq");
        org.junit.Assert.assertNull(AbnormalDetectionDataManager.getInstance().getFreqstartList(true));
        assertEquals(AbnormalIgnoreManager.OPT_RESULT_SUCCESS, service.optAbnormalNotifyIgnoreList(
                AbnormalIgnoreManager.IGNORETYPE_FREQSTART, AbnormalIgnoreManager.OPT_QUERY, "com.freq"));
    }

    @Test
    public void appsOpenedWhileTheServiceWasStoppedAreNotTakenForAutostarts() throws Exception {
        RunningApps apps = new RunningApps().add("com.freq", 100, ActivityManager.RunningAppProcessInfo.IMPORTANCE_SERVICE);
        RuntimeCheck.SetServiceProcess();
        ProcessManagerActivityTest.resetSingletons();
        Robolectric.buildService(PermanentService.class).create();
        AutostartService service = (AutostartService) ServiceManager.getInstance().getService(ServiceDefine.AUTO_START_SERVICE);
        idle(0);

        // The app added between onStop and onStart is already running when the service restarts.
        service.onStop();
        apps.add("com.opened", 200, ActivityManager.RunningAppProcessInfo.IMPORTANCE_SERVICE);
        service.onStart();
        idle(0);

        // An empty history shows that neither the seeded app nor the one opened while stopped was
        // taken for an autostart.
        assertTrue(service.getHistoryAutoStartApps().isEmpty());
    }

    /**
     * The background looper is drained after the main clock moves, and the main looper once more
     * for results posted back from it.
     */
    private static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        shadowOf(BackgroundThread.get().getLooper()).idle();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
