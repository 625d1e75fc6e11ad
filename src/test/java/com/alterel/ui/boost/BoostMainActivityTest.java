/*
 * Registers one running app through RunningApps and opens BoostMainActivity. It waits for the list
 * to show the app with 3 MB, taps boost and waits for the result view. It then checks that
 * ActivityManager was asked to stop that package and that the header reports the freed memory.
 */
package com.alterel.ui.boost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alterel.boost.powerengine.process.RunningApps;
import com.speed.booster.cn.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RunningApps.MemShadow.class)
public class BoostMainActivityTest {

    @Test
    public void listsTheRunningAppsAndBoostStopsThem() throws Exception {
        new RunningApps().add("com.a", 3, ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED);
        final BoostMainActivity act = Robolectric.buildActivity(BoostMainActivity.class).setup().get();
        final ListView list = (ListView) act.findViewById(R.id.boost_main_list);

        // The list fills asynchronously, so the test polls until the first row's text includes the
        // package and its size.
        waitFor(new BooleanSupplier() {
            public boolean getAsBoolean() {
                return memoryText(list).contains("com.a 3MB");
            }
        });
        // The screen ignores clicks in the first half second of the clock (isClickValid).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        act.findViewById(R.id.boost_main_btn).performClick();
        waitFor(new BooleanSupplier() {
            public boolean getAsBoolean() {
                return act.findViewById(R.id.boost_result_view).getVisibility() == View.VISIBLE;
            }
        });

        ActivityManager am = (ActivityManager) act.getSystemService(Context.ACTIVITY_SERVICE);
        // ShadowActivityManager records the last package passed to killBackgroundProcesses.
        assertEquals("com.a", shadowOf(am).getBackgroundPackage());
        assertEquals("3MB of memory freed",
                ((TextView) act.findViewById(R.id.result_header_title)).getText().toString());
    }

    private static String memoryText(ListView list) {
        // Until the list has a row, getChildAt returns null and this gives an empty string, so the
        // wait keeps polling.
        View row = list.getChildAt(0);
        return row == null ? "" : ((TextView) row.findViewById(R.id.contentTv)).getText().toString();
    }

    private static void waitFor(BooleanSupplier cond) throws InterruptedException {
        // Runs up to 400 rounds of idling the main looper and sleeping 50 ms of real time, about
        // 20 seconds, so work on other threads can finish. If the condition never holds, the final
        // assert fails.
        for (int i = 0; i < 400 && !cond.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(cond.getAsBoolean());
    }
}
