/*
 * Checks when AutoRuleTrigger cleans processes after the screen goes off. Dep answers the
 * trigger's questions: enabled turns screen-off cleaning on, the trigger delay is 60 s, autoScan
 * reports at once two checked apps (one of them hidden), and cleanProcess records each package it
 * is asked to stop. The test runs the trigger on the main looper and moves that looper's clock
 * forward 61 s after each screen change.
 */
package com.alterel.boost.sceneengine.autorule;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alterel.boost.powerengine.process.ProcessModel;
import com.alterel.boost.powerengine.process.ProcessResult;
import com.alterel.boost.powerengine.scan.BoostScanEngine;
import com.britenor.power.CMPolicyItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AutoRuleTriggerTest {

    /** Scans two apps, one shown and checked, one hidden; records what it is asked to stop. */
    static class Dep extends IAutoRule.IAutoProcDependency {
        boolean enabled;
        final List<String> cleaned = new ArrayList<>();

        public boolean clearNetworkPolicy() { return false; }
        public boolean setCMPolicyItems(List<CMPolicyItem> l) { return false; }
        public boolean cleanProcess(ProcessModel m) { return cleaned.add(m.getPkgName()); }
        public void recordLog(String tag, String info) { }
        public boolean isEnableScreenOffTriggerClean() { return enabled; }
        public boolean isEnableScreenOffTriggerCtrlRule() { return false; }
        /**
         * A 60 s delay, which each idleFor(61 s) in the test passes.
         */
        public long getAutoProcessTriggerDelayTimeS(long d) { return 60; }
        public long getAutoProcessMinIntervalTimeS(long d) { return 0; }

        /**
         * Calls onScanFinish before returning, so the scan result reaches the trigger
         * synchronously.
         */
        public boolean autoScan(BoostScanEngine.IScanEngineCallback cb) {
            ProcessModel shown = new ProcessModel();
            shown.setPkgName("com.a");
            shown.setChecked(true);
            ProcessModel hidden = new ProcessModel();
            hidden.setPkgName("com.hidden");
            hidden.setChecked(true);
            hidden.mIsHide = true;
            cb.onScanFinish(0x20, new ProcessResult(Arrays.asList(shown, hidden)));
            return true;
        }
    }

    @Test
    public void screenOffCleansOnlyWhenEnabledAndScreenStaysOff() {
        Dep dep = new Dep();
        AutoRuleTrigger trigger = AutoRuleTrigger.getInst();
        // Using the main looper puts the delayed work under idleFor's control.
        trigger.init(dep, RuntimeEnvironment.getApplication(), Looper.getMainLooper());

        // Cleaning is disabled here, so passing the delay stops nothing.
        trigger.onScreenOff();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals(0, dep.cleaned.size());

        dep.enabled = true;
        trigger.onScreenOff();
        // The screen comes back on before the delay runs out, so again nothing is cleaned.
        trigger.onScreenOn();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals(0, dep.cleaned.size());

        trigger.onScreenOff();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        // Only the shown app is stopped; com.hidden is skipped even though it is checked.
        assertEquals(Arrays.asList("com.a"), dep.cleaned);
    }
}
