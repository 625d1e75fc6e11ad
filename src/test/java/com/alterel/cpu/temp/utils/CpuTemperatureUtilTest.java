/*
 * Checks that CpuTemperatureUtil reads the saved thermal zone paths, keeps the hottest plausible
 * reading, and returns null when no reading is valid. read writes each value to its own temp file
 * and saves the paths through SpUtil with the UNIT_MC unit. It then builds a fresh util,
 * initialises it with a stub helper, and asks it for the thermal info.
 */
package com.alterel.cpu.temp.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.alterel.cpu.temp.dep.ICpuTempHelper;
import com.alterel.cpu.temp.model.Temperature;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;

@RunWith(RobolectricTestRunner.class)
public class CpuTemperatureUtilTest {
    /**
     * The stub reports no stored base temperature, and any exception passed to rpException fails
     * the test as an AssertionError.
     */
    private static final ICpuTempHelper HELPER = new ICpuTempHelper() {
        public String getCpuBaseTemp() { return null; }
        public void setCpuBaseTemp(String temp) { }
        public int getSpecifiedType() { return 0; }
        public void rpException(Throwable e) { throw new AssertionError(e); }
    };

    private static String file(String value) throws Exception {
        File f = File.createTempFile("zone", "temp");
        try (FileWriter w = new FileWriter(f)) {
            // Each value is written with a trailing newline, one reading per file.
            w.write(value + "\n");
        }
        return f.getPath();
    }

    private static Temperature read(String... paths) {
        Context ctx = RuntimeEnvironment.getApplication();
        SpUtil sp = new SpUtil(ctx);
        java.util.List<Temperature> list = new java.util.ArrayList<>();
        for (String p : paths) {
            Temperature t = new Temperature();
            t.mTempPath = p;
            // With this unit a value of 41500 counts as 41.5, as the assertion on 44000 → 44
            // shows.
            t.mUnit = Constants.UNIT_MC;
            list.add(t);
        }
        // The paths are saved before the util is created and initialised.
        sp.saveThermalPath(list);
        CpuTemperatureUtil util = new CpuTemperatureUtil();
        util.init(ctx, HELPER);
        return util.getCpuThermalInfo();
    }

    @Test
    public void hottestValidZoneWinsAndImpossibleReadingsAreDropped() throws Exception {
        // 150 degrees and a broken file are not readings; 41.5 and 44 are.
        Temperature t = read(file("41500"), file("150000"), file("n/a"), file("44000"));
        // 44000 gives 44, which beats 41.5. The 150000 zone would be higher but is dropped, and
        // "n/a" gives no number.
        assertEquals(44f, t.mTemp, 0.01f);
        // A lone reading of 0 leaves no valid zone, so the result is null.
        assertNull(read(file("0")));
    }
}
