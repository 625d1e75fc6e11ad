/*
 * Sets up the service-side CPU watcher with a temperature file and hand-fed abnormal apps, then
 * opens CpuNormalActivity. The first test checks the temperature text and the hot app in the list.
 * It then checks that cooling clears the watcher's abnormal apps and reports one cooled app. The
 * second test checks that an app using less than its average gets an over-percent of 0.
 */
package com.alterel.ui.process;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.ActivityManager;
import android.content.Context;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.alterel.boost.powerengine.process.RunningApps;
import com.alterel.cleancloud.KCleanCloudManager;
import com.alterel.synipc.ServiceDefine;
import com.alterel.synipc.ServiceManager;
import com.alterel.watcher.AbnormalCpuApp;
import com.alterel.watcher.IProcessCPUEventListener;
import com.alterel.watcher.ProcessCPUWatcher;
import com.ixvatra.security.RuntimeCheck;
import com.speed.booster.cn.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class CpuNormalActivityTest {

    /**
     * The service-side CPU watcher, started with its temperature watcher. Its sampling needs the
     * native process reader, so the test hands it an app as the sampling would.
     */
    public static ProcessCPUWatcher startWatcher(String thermalValue, AbnormalCpuApp... apps) throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        // Runs before the registry is cleared and rebuilt, so the rebuilt registry is made after
        // this call.
        RuntimeCheck.SetServiceProcess();
        ProcessManagerActivityTest.resetSingletons();
        // What the app's start does for the cloud queries.
        KCleanCloudManager.setApplicationContext(ctx);
        // The thermal file found earlier, as CpuTemperatureUtil caches it.
        File thermal = File.createTempFile("thermal", "temp");
        // The file holds the raw reading as text; with unit 1 in the preferences, "47000" is what
        // the tests expect shown as 47°C.
        try (FileWriter w = new FileWriter(thermal)) {
            w.write(thermalValue);
        }
        // commit() writes synchronously, so these values are in place before the watcher starts.
        ctx.getSharedPreferences("cpu_temp_sp", Context.MODE_PRIVATE).edit().putInt("path_len", 1)
                .putLong("record_date", System.currentTimeMillis()).putString("thermal_path_0", thermal.getPath())
                .putInt("unit_0", 1).commit();
        ProcessCPUWatcher watcher = (ProcessCPUWatcher) ServiceManager.getInstance().getService(ServiceDefine.PROCESS_CPU_MANAGER);
        // mListener is read by reflection after onStart, and each given app goes through
        // onNotifyAbnormalApp in argument order.
        watcher.onStart();
        Field f = ProcessCPUWatcher.class.getDeclaredField("mListener");
        f.setAccessible(true);
        for (AbnormalCpuApp app : apps) {
            ((IProcessCPUEventListener) f.get(watcher)).onNotifyAbnormalApp(app);
        }
        return watcher;
    }

    /**
     * Builds an abnormal app with the given package and CPU usage, marked high priority; avgCpu
     * keeps its default unless the caller sets it.
     */
    public static AbnormalCpuApp app(String pkg, int usage) {
        AbnormalCpuApp app = new AbnormalCpuApp();
        app.pkgName = pkg;
        app.cpuUsage = usage;
        app.isHighPriority = true;
        return app;
    }

    @Test
    public void showsTemperatureAndHotAppsThenCoolingStopsThem() throws Exception {
        // Registers com.hot as running with 7 MB at service importance, the same package the
        // watcher is handed below.
        new RunningApps().add("com.hot", 7, ActivityManager.RunningAppProcessInfo.IMPORTANCE_SERVICE);
        ProcessCPUWatcher watcher = startWatcher("47000", app("com.hot", 35));

        CpuNormalActivity act = Robolectric.buildActivity(CpuNormalActivity.class).setup().get();
        assertEquals("47°C", ((TextView) act.findViewById(R.id.cpu_temp_tv)).getText().toString());
        final ExpandableListView list = (ExpandableListView) act.findViewById(R.id.cpu_expand_list);
        // The list loads asynchronously, and the cool button becoming enabled is what the test
        // waits for before reading group 0, child 0.
        ProcessManagerActivityTest.waitFor(() -> act.findViewById(R.id.cpu_cool_btn).isEnabled());
        CpuNormalListAdapter.CpuNormalModel model = (CpuNormalListAdapter.CpuNormalModel)
                list.getExpandableListAdapter().getChild(0, 0);
        assertEquals("com.hot", model.pkgName);

        act.findViewById(R.id.cpu_cool_btn).performClick();
        ProcessManagerActivityTest.waitFor(() -> act.findViewById(R.id.cpu_result_view).isShown());
        // Cooling leaves the watcher with no abnormal apps, and the header's count is 1 for the
        // single app.
        assertTrue(watcher.getAbnormalCpuApps().isEmpty());
        // The result page says what the cooling did.
        TextView title = (TextView) act.findViewById(R.id.cpu_result_view).findViewById(R.id.result_header_title);
        assertEquals(act.getString(R.string.cpu_normal_result_cooled, 1), title.getText().toString());
        // The temperature watcher's base is the temperature read, so nothing is cooled below it.
        TextView now = (TextView) act.findViewById(R.id.cpu_result_view).findViewById(R.id.total);
        assertEquals("47°C", now.getText().toString());
    }

    @Test
    public void anAppBelowItsAverageIsNotOverIt() throws Exception {
        new RunningApps().add("com.calm", 7, ActivityManager.RunningAppProcessInfo.IMPORTANCE_SERVICE);
        // Usage 30 against an average of 40, with no high priority: 30 is below 40, so there is no
        // excess and the expected over-percent is 0.
        AbnormalCpuApp calm = app("com.calm", 30);
        calm.isHighPriority = false;
        calm.avgCpu = 40;
        startWatcher("47000", calm);

        CpuNormalActivity act = Robolectric.buildActivity(CpuNormalActivity.class).setup().get();
        final ExpandableListView list = (ExpandableListView) act.findViewById(R.id.cpu_expand_list);
        ProcessManagerActivityTest.waitFor(() -> act.findViewById(R.id.cpu_cool_btn).isEnabled());
        CpuNormalListAdapter.CpuNormalModel model = (CpuNormalListAdapter.CpuNormalModel)
                list.getExpandableListAdapter().getChild(0, 0);
        assertEquals("com.calm", model.pkgName);
        assertEquals(0, model.overPercent);
    }
}
