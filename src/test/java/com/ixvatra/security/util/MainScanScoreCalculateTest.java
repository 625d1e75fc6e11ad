/*
 * Drives MainScanScoreCalculate, which starts at 100, with single scan and clean events and checks
 * the score each leaves. The cases fix the deductions: junk costs one point per whole 30 MB up to
 * 30, free space below 3 percent costs ten points per percent up to 20, and the boost scan's loss
 * is capped at 40; the clean events give the junk and boost points back.
 */
package com.ixvatra.security.util;

import static org.junit.Assert.assertEquals;

import com.alterel.ui.boost.BoostScanWrapper;
import com.ixvatra.security.main.engine.MainActBoostEngine;
import com.ixvatra.security.main.engine.event.MEBoostCleanAllFinishEvent;
import com.ixvatra.security.main.engine.event.MEBoostScanEvent;
import com.ixvatra.security.main.engine.event.MEJunkCleanEvent;
import com.ixvatra.security.main.engine.event.MEJunkScanEvent;
import com.ixvatra.security.main.engine.event.MESpaceEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class MainScanScoreCalculateTest {
    private static final long MB = 1024 * 1024;

    private static int junk(long size) {
        MainScanScoreCalculate c = new MainScanScoreCalculate();
        c.updateScoreWithJunkScan(new MEJunkScanEvent(true, size));
        return c.getCurrentScore();
    }

    private static int space(int free) {
        MainScanScoreCalculate c = new MainScanScoreCalculate();
        c.updateScoreWithSpaceScan(new MESpaceEvent(free, 0));
        return c.getCurrentScore();
    }

    private static MEBoostScanEvent boost(boolean lagging, int apps, boolean hasMemoryToClean) {
        MEBoostScanEvent ev = new MEBoostScanEvent(true);
        BoostScanWrapper.ScanResultMemeory memory = new BoostScanWrapper.ScanResultMemeory();
        memory.mHasMemoryToClean = hasMemoryToClean;
        // The list holds nulls, so only its length, the number of apps, can feed the score.
        memory.mMemoryList = new ArrayList<>(Collections.nCopies(apps, null));
        ev.setScanResultMemory(memory);
        if (lagging) {
            // TYPE_CPU is the problem that marks the phone as lagging.
            ev.addProblem(MainActBoostEngine.TYPE_CPU);
        }
        return ev;
    }

    private static int boostScore(MEBoostScanEvent ev) {
        MainScanScoreCalculate c = new MainScanScoreCalculate();
        c.updateScoreWithBoostScan(ev);
        return c.getCurrentScore();
    }

    @Test
    public void junkCostsOnePointPerWhole30MbUpTo30() {
        assertEquals(100, junk(0));
        assertEquals(99, junk(30 * MB));
        // 95 MB is 3.17 times 30 MB and rounds down to 3 points; 2048 MB would be 68 points but
        // stops at 30.
        assertEquals(97, junk(95 * MB));
        assertEquals(70, junk(2048 * MB));
    }

    @Test
    public void lowSpaceCostsTenPointsPerPercentBelowThree() {
        assertEquals(100, space(3));
        assertEquals(90, space(2));
        assertEquals(80, space(1));
        assertEquals(80, space(0));
    }

    @Test
    public void boostCountsLagAndAppsToStopUpTo40() {
        assertEquals(100, boostScore(boost(false, 3, false)));
        // Memory to clean costs 15, lag 20 more, and ten apps push the total from 35 to the cap of
        // 40.
        assertEquals(85, boostScore(boost(false, 3, true)));
        assertEquals(65, boostScore(boost(true, 3, true)));
        assertEquals(60, boostScore(boost(true, 10, true)));
    }

    @Test
    public void cleaningGivesBackJunkAndBoostPoints() {
        MainScanScoreCalculate c = new MainScanScoreCalculate();
        c.updateScoreWithJunkScan(new MEJunkScanEvent(true, 95 * MB));
        c.updateScoreWithBoostScan(boost(true, 3, true));
        c.updateScoreWithSpaceScan(new MESpaceEvent(1, 0));
        // Junk 3, boost 35 and space 20 make 42; after both cleans only the space loss of 20
        // stays.
        assertEquals(100 - 3 - 35 - 20, c.getCurrentScore());
        c.updateScoreWithJunkClean(new MEJunkCleanEvent(true, 0, 95 * MB));
        c.updateScoreWithBoostClean(new MEBoostCleanAllFinishEvent(true));
        assertEquals(80, c.getCurrentScore());
    }
}
