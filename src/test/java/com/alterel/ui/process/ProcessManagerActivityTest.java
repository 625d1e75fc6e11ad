/*
 * Registers two running apps, opens ProcessManagerActivity and waits for its list to load. It
 * checks the row order and memory text, locks the larger app and taps clean. It then checks that
 * the other app was stopped and that the list kept only the locked one. CpuNormalActivityTest also
 * uses the static resetSingletons and waitFor helpers.
 */
package com.alterel.ui.process;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alterel.boost.powerengine.process.RunningApps;
import com.alterel.common.Commons;
import com.alterel.func.process.ProcessModel;
import com.speed.booster.cn.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RunningApps.MemShadow.class)
public class ProcessManagerActivityTest {

    @Test
    public void listsRunningAppsWithMemoryAndStopsTheCheckedOnes() throws Exception {
        resetSingletons();
        // com.a uses 3 MB and com.b 5 MB, both at cached importance.
        new RunningApps().add("com.a", 3, ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED)
                .add("com.b", 5, ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED);
        final ProcessManagerActivity act = Robolectric.buildActivity(ProcessManagerActivity.class).setup().get();
        final ListView list = (ListView) ((ProcessHeaderListView) act.findViewById(R.id.process_list)).getChildAt(0);
        // 3 is the header row plus the two apps.
        waitFor(() -> list.getAdapter().getCount() == 3);

        // A header, then the biggest first, each with its memory.
        ListAdapter adapter = list.getAdapter();
        View row = adapter.getView(1, null, list);
        assertEquals("com.b", ((TextView) row.findViewById(R.id.list_item_appname)).getText().toString());
        // The size text is compared with the app's own formatter for 5 MB, which is 5 × 1024 ×
        // 1024 = 5242880 bytes.
        assertEquals(Commons.formatSize2(5L * 1024 * 1024),
                ((TextView) row.findViewById(R.id.list_item_mem_size)).getText().toString());

        // Keep com.b running, stop the rest.
        assertTrue(((ProcessModel) adapter.getItem(1)).isChecked());
        // Index 0 counts apps without the header, so com.b, at adapter position 1, is the app
        // locked and kept.
        act.lockProcess(0, true);
        act.findViewById(R.id.process_clean_btn).performClick();

        ActivityManager am = (ActivityManager) act.getSystemService(Context.ACTIVITY_SERVICE);
        waitFor(() -> "com.a".equals(shadowOf(am).getBackgroundPackage()));
        // Afterwards 2 rows remain: the header and com.b.
        assertEquals(2, adapter.getCount());
        assertEquals("com.b", ((ProcessModel) adapter.getItem(1)).getPkgName());
        assertEquals(View.VISIBLE, act.findViewById(R.id.process_result_view).getVisibility());
    }

    /**
     * Singletons a former test left behind: the service registry, and the background thread,
     * whose looper Robolectric quits when a test ends.
     */
    public static void resetSingletons() throws Exception {
        // Each pair is a class name and a static field that is set to null, so the next
        // getInstance call builds a new object.
        for (String[] f : new String[][] {{"com.alterel.watcher.BackgroundThread", "sInstance"},
                {"com.alterel.synipc.ServiceManager", "sInstance"}}) {
            java.lang.reflect.Field field = Class.forName(f[0]).getDeclaredField(f[1]);
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    public static void waitFor(BooleanSupplier cond) throws InterruptedException {
        // Runs at most 400 rounds of idling the main looper, then sleeping 25 ms, about 10
        // seconds, so background threads can progress. The assert then fails if the condition
        // still does not hold.
        for (int i = 0; i < 400 && !cond.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertTrue(cond.getAsBoolean());
    }
}
