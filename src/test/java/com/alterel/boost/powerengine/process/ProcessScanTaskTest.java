/*
 * Runs the BoostScanEngine process scan over the apps that RunningApps fakes, and checks which
 * packages come back hidden, checked or kept. scan builds a setting with task type 1 and a
 * ProcessScanSetting under key 1, and starts the engine. It collects each ProcessModel from
 * onScanFinish by package name and waits up to 20 s for it. The second test first reports com.a
 * through ProcessHelper.postCleanHandler, as cleaned by the previous boost.
 */
package com.alterel.boost.powerengine.process;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.ActivityManager.RunningAppProcessInfo;

import com.alterel.boost.boostengine.process.ProcessHelper;
import com.alterel.boost.boostengine.process.ProcessResult;
import com.alterel.boost.boostengine.process.ProcessScanSetting;
import com.alterel.boost.boostengine.scan.BoostScanEngine;
import com.alterel.boost.boostengine.scan.BoostScanSetting;
import com.alterel.func.process.ProcessModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RunningApps.MemShadow.class)
public class ProcessScanTaskTest {

    @Test
    public void listsRunningAppsWithMemoryAndTicksOnlyWhatMayGo() throws Exception {
        // The pids 3, 5 and 7 also set each app's memory in MB through MemShadow.
        new RunningApps().add("com.a", 3, RunningAppProcessInfo.IMPORTANCE_CACHED)
                .add("com.white", 5, RunningAppProcessInfo.IMPORTANCE_CACHED)
                .add("com.front", 7, RunningAppProcessInfo.IMPORTANCE_FOREGROUND)
                .whitelist("com.white");

        Map<String, ProcessModel> found = scan();

        assertEquals(3, found.size());
        ProcessModel a = found.get("com.a");
        assertTrue(a.isChecked());
        // Pid 3 gives an otherPss of 3 × 1024 in MemShadow, and getMemory is expected to return 3
        // × 1024 × 1024.
        assertEquals(3L * 1024 * 1024, a.getMemory());
        // The whitelisted package is still listed but hidden and unchecked.
        assertTrue(found.get("com.white").mIsHide);
        assertFalse(found.get("com.white").isChecked());
        assertFalse(found.get("com.front").isChecked());
        // The foreground process stays unchecked and carries REASON_KEEP_DYWHITE as its keep
        // reason.
        assertEquals(ProcessModel.REASON_KEEP_DYWHITE, found.get("com.front").getKeepReason());
    }

    @Test
    public void appStoppedByTheLastBoostStaysHiddenWhileProtected() throws Exception {
        new RunningApps().add("com.a", 3, RunningAppProcessInfo.IMPORTANCE_CACHED)
                .add("com.b", 4, RunningAppProcessInfo.IMPORTANCE_CACHED);
        // A checked com.a inside a ProcessResult makes up the result of the previous boost.
        ProcessModel a = new ProcessModel();
        a.setPkgName("com.a");
        a.setChecked(true);
        ProcessResult cleaned = new ProcessResult();
        cleaned.updateData(Collections.singletonList(a));
        ProcessHelper.postCleanHandler(cleaned);

        Map<String, ProcessModel> found = scan();

        assertTrue(found.get("com.a").mIsHide);
        // com.b, which was not in the cleaned result, is still checked, so only the cleaned app is
        // affected.
        assertTrue(found.get("com.b").isChecked());
    }

    static Map<String, ProcessModel> scan() throws InterruptedException {
        final Map<String, ProcessModel> found = new HashMap<>();
        final CountDownLatch done = new CountDownLatch(1);
        BoostScanSetting setting = new BoostScanSetting();
        setting.taskType = 1;
        setting.mSettings.put(1, new ProcessScanSetting());
        new BoostScanEngine(RuntimeEnvironment.getApplication(), setting).scan(new BoostScanEngine.IScanEngineCallback() {
            public void onScanStart(int type) {
            }

            public void onScanProgress(int type, Object progressData) {
            }

            public void onScanPreFinish(int type, Object result) {
            }

            // Runs on whichever thread the engine uses. The map is safe to read once the latch
            // opens, because countDown happens-before the successful await returns.
            public void onScanFinish(int type, Object result) {
                for (ProcessModel m : ((ProcessResult) result).getData()) {
                    found.put(m.getPkgName(), m);
                }
                done.countDown();
            }
        });
        // Fails the test if onScanFinish has not run within 20 s.
        assertTrue(done.await(20, TimeUnit.SECONDS));
        return found;
    }
}
