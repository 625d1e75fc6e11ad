/*
 * Checks that a screen-off broadcast stops a cached background process only while the
 * kill_process_screen_off setting is on. The test adds one fake process through the RunningApps
 * shadow and creates PermanentService before any broadcast is sent. It then turns the screen off
 * twice, once per setting value, and each time reads which package the shadow ActivityManager was
 * asked to stop.
 */
package com.drarivik.cleaner.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.alterel.boost.powerengine.process.RunningApps;
import com.alterel.configmanager.ServiceConfigManager;
import com.alterel.service.PermanentService;
import com.ixvatra.security.RuntimeCheck;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RunningApps.MemShadow.class)
public class ScreenOFFReceiverTest {

    @Test
    public void screenOffStopsTheTickedAppsOnlyWithTheSettingOn() throws Exception {
        RuntimeCheck.SetServiceProcess();
        // The 3 given with the process is the figure that the last assertion reads back from
        // getFreeRAMScreenOFF.
        new RunningApps().add("com.a", 3, ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED);
        Application app = RuntimeEnvironment.getApplication();
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        ServiceConfigManager cfg = ServiceConfigManager.getInstanse(app);
        Robolectric.buildService(PermanentService.class).create();

        // The clean runs 30 s after the screen goes off.
        cfg.setBooleanValue("kill_process_screen_off", false);
        // With the setting off nothing is stopped, so the wait runs all its rounds, about 35 s,
        // which is past the delayed clean; a null package therefore means the clean did not run,
        // not that it has yet to run.
        screenOffAndWait(app, am);
        assertNull(shadowOf(am).getBackgroundPackage());

        cfg.setBooleanValue("kill_process_screen_off", true);
        screenOffAndWait(app, am);
        assertEquals("com.a", shadowOf(am).getBackgroundPackage());
        assertEquals(3, cfg.getFreeRAMScreenOFF());
    }

    private static void screenOffAndWait(Application app, ActivityManager am) throws InterruptedException {
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // Polls at most 70 times, 500 ms apart, and stops early once a background package is
        // recorded; each round idles the main looper so work posted to it can run.
        for (int i = 0; i < 70 && shadowOf(am).getBackgroundPackage() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(500);
        }
    }
}
