/*
 * Checks ProcessCleanerTool runs. A run stops eligible background apps and reports the freed
 * memory through the notify callback. It also saves the clean time, killed count and freed memory
 * in ServiceConfigManager, and a run within 10 s of the last one is refused. RunningApps with the
 * MemShadow shadow supplies the fake running processes, their memory in MB and the whitelist. Each
 * test waits on a CountDownLatch that finishClean counts down, because cleaning ends on another
 * thread.
 */
package com.alterel.func.process;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;

import com.alterel.boost.powerengine.process.RunningApps;
import com.alterel.cleanhelper.Inotify.IProcessCleanerToolNotify;
import com.alterel.configmanager.ServiceConfigManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RunningApps.MemShadow.class)
public class ProcessCleanerToolTest {

    @Test
    public void stopsTheTickedAppsAndSavesCountAndMemoryFreed() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        // Three apps: com.a cached with 3 MB, com.white cached with 2 MB but whitelisted, and
        // com.front in the foreground with 7 MB.
        new RunningApps().add("com.a", 3, ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED)
                .add("com.white", 2, ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED)
                .add("com.front", 7, ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND)
                .whitelist("com.white");
        // A one-element array lets the anonymous callback hand the model back to the test thread.
        final ProcessCleanModel[] result = new ProcessCleanModel[1];
        final CountDownLatch done = new CountDownLatch(1);
        ProcessCleanerTool tool = new ProcessCleanerTool();
        tool.setNotify(new IProcessCleanerToolNotify() {
            public void onScanPreFinish(List<ProcessModel> lsResult) {
            }

            public void finishClean(ProcessCleanModel model) {
                result[0] = model;
                done.countDown();
            }
        });

        // start returns 0 when a run begins, and the latch then waits up to 20 s for finishClean.
        assertEquals(0, tool.start());
        assertTrue(done.await(20, TimeUnit.SECONDS));

        assertEquals(ProcessCleanModel.CLEAN_RESULT.SUCCESS, result[0].getResultCode());
        // Only com.a goes: neither the whitelisted app (2 MB) nor the one in use (7 MB).
        assertEquals(3.0f, result[0].getReleaseMemory(), 0.01f);
        ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        // The shadow records the package passed to killBackgroundProcesses, which here is com.a
        // alone.
        assertEquals("com.a", shadowOf(am).getBackgroundPackage());
        ServiceConfigManager cfg = ServiceConfigManager.getInstanse(ctx);
        assertTrue(cfg.getLastCleanTime() > 0);
        assertEquals(1, cfg.getIntValue("last_clean_killed", 0));
        // The freed 3 MB is saved as text with two decimals.
        assertEquals("3.00MB", cfg.getStringValue("last_clean_free_memory", ""));
        // A second run within 10 s is refused.
        assertEquals(-2, tool.start());
    }

    @Test
    public void aSecondRunCountsOnlyItsOwnApps() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        new RunningApps().add("com.a", 3, ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED);
        // The latch sits in an array so it can be swapped for the second run while the callback
        // keeps reading the current element.
        final CountDownLatch[] done = {new CountDownLatch(1)};
        ProcessCleanerTool tool = new ProcessCleanerTool();
        tool.setNotify(new IProcessCleanerToolNotify() {
            public void onScanPreFinish(List<ProcessModel> lsResult) {
            }

            public void finishClean(ProcessCleanModel model) {
                done[0].countDown();
            }
        });
        assertEquals(0, tool.start());
        assertTrue(done[0].await(20, TimeUnit.SECONDS));
        ServiceConfigManager cfg = ServiceConfigManager.getInstanse(ctx);
        // The next run comes after the 10 s limit.
        cfg.saveCleanStatus(System.currentTimeMillis() - 11000L, "3.00MB", 1);

        done[0] = new CountDownLatch(1);
        assertEquals(0, tool.start());
        assertTrue(done[0].await(20, TimeUnit.SECONDS));
        // com.a was stopped a moment ago and is not offered again: this run stops nothing.
        assertEquals(0, cfg.getIntValue("last_clean_killed", -1));
    }
}
