/*
 * Runs a whole CPU-watch round against two real operating-system processes: a Java process
 * spinning on its threads and an idle sleep. Each is marked as a background app and registered
 * with RunningApps under a package name. A local HTTP server answers the cloud CPU query, the
 * permanent service is built in the service process, and a connectivity broadcast starts the
 * round. The test moves Robolectric's clock past the listing and measuring delays, with a real
 * pause in between so the busy process burns CPU time. It then expects an abnormal notification
 * naming com.busy, and an activity that lists the same apps the watcher holds.
 */
package com.alterel.watcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.ListView;

import com.alterel.boost.powerengine.process.RunningApps;
import com.alterel.process.abnormaldetection.AbnormalNotificationManager;
import com.alterel.process.abnormaldetection.AbnormalNotifyActivity;
import com.alterel.service.PermanentService;
import com.alterel.synipc.ServiceManager;
import com.alterel.ui.process.ProcessManagerActivityTest;
import com.ixvatra.security.RuntimeCheck;
import com.speed.booster.cn.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ProcessCPUWatcherTest {
    private Process busy, idle;
    private HttpServer server;

    @After
    public void stop() {
        // Both children must be killed here, because Busy never ends on its own and sleep would
        // outlive the test.
        if (busy != null) busy.destroyForcibly();
        if (idle != null) idle.destroyForcibly();
        if (server != null) server.stop(0);
    }

    /** The busy app's process: spins on all but one of the machine's cores. */
    public static class Busy {
        public static void main(String[] args) {
            // Starting at 2 spawns cores minus two threads, and the main thread spins too. On 8
            // cores that is 6 threads plus main, so 7 spin; with two or fewer cores only main
            // spins.
            for (int i = 2; i < Runtime.getRuntime().availableProcessors(); i++) {
                new Thread(Busy::spin).start();
            }
            spin();
        }

        private static void spin() {
            while (true) {
                Thread.onSpinWait();
            }
        }
    }

    /** Starts a process that the system ranks as a background app's (oom_score_adj 1000). */
    private static Process background(String... command) throws Exception {
        // Output is merged and discarded, so a full pipe can never block the child.
        Process p = new ProcessBuilder(command).redirectErrorStream(true)
                .redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        // This write needs a Linux /proc to exist.
        Files.write(Paths.get("/proc/" + p.pid() + "/oom_score_adj"), "1000".getBytes());
        return p;
    }

    @Test
    public void roundFromPermanentServiceFindsTheBusyAppNotTheIdleOne() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        busy = background(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-cp", System.getProperty("java.class.path"), Busy.class.getName());
        idle = background("sleep", "60");
        new RunningApps().add("com.busy", (int) busy.pid(), ActivityManager.RunningAppProcessInfo.IMPORTANCE_SERVICE)
                .add("com.idle", (int) idle.pid(), ActivityManager.RunningAppProcessInfo.IMPORTANCE_SERVICE);
        // The clean cloud's CPU query goes to a local server, whose empty answer leaves the local limits.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/cpui", ex -> { ex.sendResponseHeaders(200, -1); ex.close(); });
        server.start();
        ctx.getSharedPreferences("cleancloud_pref", Context.MODE_PRIVATE).edit()
                .putString("server_root_intl.cpuquery.example", "http://127.0.0.1:" + server.getAddress().getPort()).commit();
        RuntimeCheck.SetServiceProcess();
        // Clears singletons that earlier tests may have left, so the service below builds its
        // watchers fresh.
        ProcessManagerActivityTest.resetSingletons();
        Robolectric.buildService(PermanentService.class).create();
        // Lets the service's start-up posts run before the broadcast is sent.
        idle(0);

        // A watched broadcast starts a round: the processes are listed 5 s later and measured 30 s after that.
        ctx.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle(5);
        // The looper clock is virtual, but the CPU counters of real processes advance only with
        // wall time. This real pause gives the busy process CPU use that the round can measure.
        Thread.sleep(1500);
        idle(30);

        NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        ProcessManagerActivityTest.waitFor(() -> shadowOf(nm).getNotification(AbnormalNotificationManager.NOTIFY_ID_ABNORMAL) != null);
        Notification n = shadowOf(nm).getNotification(AbnormalNotificationManager.NOTIFY_ID_ABNORMAL);
        assertTrue(n.extras.getCharSequence(Notification.EXTRA_TITLE).toString().contains("com.busy"));
        // The round must leave the background thread running.
        assertTrue(BackgroundThread.get().isAlive());

        AbnormalNotifyActivity act = Robolectric.buildActivity(AbnormalNotifyActivity.class,
                shadowOf(n.contentIntent).getSavedIntent()).setup().get();
        ListView list = (ListView) act.findViewById(R.id.abnormal_list);
        // The adapter fills after the activity starts, so the test waits for a first row.
        ProcessManagerActivityTest.waitFor(() -> list.getAdapter().getCount() > 0);
        List<String> listed = new ArrayList<>();
        for (AbnormalCpuApp app : ((ProcessCPUWatcher) ServiceManager.getInstance()
                .getService(ServiceManager.PROCESS_CPU_MANAGER)).getAbnormalCpuApps()) {
            listed.add(app.pkgName);
        }
        assertTrue(listed.contains("com.busy"));
        assertFalse(listed.contains("com.idle"));
        // Every app the watcher holds must appear, one row each.
        assertEquals(listed.size(), list.getAdapter().getCount());
    }

    /** Runs what is due on both loopers before the clock moves, so delays count from now. */
    private static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idle();
        // Background work runs after the main looper's, and again after the clock moves, because a
        // task on one looper can post work to the other.
        shadowOf(BackgroundThread.get().getLooper()).idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        shadowOf(BackgroundThread.get().getLooper()).idle();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
