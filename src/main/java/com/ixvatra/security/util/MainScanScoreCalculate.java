/*
 * Turns scan and clean events into a phone health score that starts at 100 and loses separate
 * deductions for junk, storage space and boost, each capped on its own. Every update method
 * rewrites only its own deduction and serious-problem flag and then calls updateCurrentScore, so
 * the score reflects the latest event of each kind. With caps of 40, 20 and 30, and a serious
 * deduction of zero, the score cannot go below 10.
 */
package com.ixvatra.security.util;

import com.drarivik.cloudconfig.ipc.CloudConfigDataGetter;
import com.ixvatra.security.main.engine.event.MEBoostCleanAllFinishEvent;
import com.ixvatra.security.main.engine.event.MEBoostScanEvent;
import com.ixvatra.security.main.engine.event.MEJunkCleanEvent;
import com.ixvatra.security.main.engine.event.MEJunkScanEvent;
import com.ixvatra.security.main.engine.event.MESpaceEvent;

/**
 * 改版首页手机体检 分数机算类
 */

public class MainScanScoreCalculate {
    public static final int MAX_SPACE_REDUCE_SCORE = 20;//空间totlescore
    public static final int MAX_JUNK_REDUCE_SCORE = 30;//垃圾totlescore
    public static final int NORMAL_BOOST_REDUCE_SCORE = 20;
    public static final int MAX_BOOST_REDUCE_SCORE = 40;//测速+扫描totalscore
    public static final int SERIOUS_REDUCE_SCORE = 0;
    public static final int MAX_TOTAL_SCORE = 100;
    /**
     * One junk deduction point for each full 30 MB of junk.
     */
    public static final long EVERY_REDUCE_ITEM_SIZE = 30 * 1024 * 1024;
    public static final long MIN_REDUCE_SIZE = 10 * 1024 * 1024;
    public static final int SERIOUT_SPACE_REMAIN_PERCENT = 2;
    //默认500M, 由云端配置覆盖
    public static long SERIOUS_JUNK_SIZE = 500 * 1024 * 1024;

    /**
     * Kept equal to 100 minus the four deductions by updateCurrentScore after every update.
     */
    private int mCurrentScore = MAX_TOTAL_SCORE;
    private int mJunkReduceScore = 0;
    private int mSpaceReduceScore = 0;
    private int mBoostReduceScore = 0;
    private int mSeriousReduceScore = 0;
    /**
     * Each flag is set only by its own event type and stays set until that type reports again.
     */
    private boolean isJunkSeriousProblem = false;
    private boolean isBoostSeriousProblem = false;
    private boolean isSpaceSeriousProblem = false;

    public int getCurrentScore() {
        return this.mCurrentScore;
    }

    public boolean isSpaceSeriousProblem() {
        return this.isSpaceSeriousProblem;
    }

    public int getJunkReduceScore() {
        return mJunkReduceScore;
    }

    public int getSpaceReduceScore() {
        return mSpaceReduceScore;
    }

    public int getBoostReduceScore() {
        return mBoostReduceScore;
    }

    public void updateScoreWithJunkScan(MEJunkScanEvent event) {
        if (event != null) {
            long junkSize = event.getJunkSize();
            updateJunkScore(junkSize);
        }
    }

    public void updateScoreWithJunkClean(MEJunkCleanEvent event) {
        long junkSize = event.getJunkSize();
        updateJunkScore(junkSize);
    }

    private void updateJunkScore(long junkSize) {
        // Division truncates: 100 MB gives 3 points, 900 MB or more hits the cap of 30, and any
        // amount from 1 byte up to exactly 30 MB gives 1.
        if (junkSize > EVERY_REDUCE_ITEM_SIZE) {
            mJunkReduceScore = Math.min((int) (junkSize / EVERY_REDUCE_ITEM_SIZE),
                    MAX_JUNK_REDUCE_SCORE);
        } else if (junkSize > 0) {
            mJunkReduceScore = 1;
        } else {
            mJunkReduceScore = 0;
        }
        // The threshold is static and is read again on every junk update, so a new cloud value
        // applies to all instances from the next scan; the fallback 500 gives 500 MB.
        SERIOUS_JUNK_SIZE =
                CloudConfigDataGetter.getIntValue(3, "junk_color_control", "junk_quantity",
                        500) * 1024 * 1024L;
        isJunkSeriousProblem = junkSize >= SERIOUS_JUNK_SIZE;
        updateCurrentScore();
    }

    public void updateScoreWithSpaceScan(MESpaceEvent event) {
        int percentage = event.getPercentage();
        isSpaceSeriousProblem = percentage <= SERIOUT_SPACE_REMAIN_PERCENT;
        // 2 percent left gives 10 points, 1 gives 20, and 0 gives 30, which the next line caps to
        // 20; 3 percent or more gives 0.
        int times = 3 - event.getPercentage();
        mSpaceReduceScore = Math.max(times, 0) * 10;
        mSpaceReduceScore = Math.min(mSpaceReduceScore, MAX_SPACE_REDUCE_SCORE);
        updateCurrentScore();
    }

    public void updateScoreWithBoostScan(MEBoostScanEvent event) {
        isBoostSeriousProblem = event.isProblem();
        mBoostReduceScore = 0;
        if (event.isLaggingProblem()) {
            mBoostReduceScore += NORMAL_BOOST_REDUCE_SCORE;
        }
        // The count is multiplied before the division by 4, so each counted item costs 5 points:
        // lagging plus 5 items gives 20 + 25 = 45, which is then capped at 40.
        mBoostReduceScore += event.getBoostCountForScoreCalculate() * NORMAL_BOOST_REDUCE_SCORE / 4;
        mBoostReduceScore = Math.min(mBoostReduceScore, MAX_BOOST_REDUCE_SCORE);
        updateCurrentScore();
    }

    /**
     * A finished clean clears both the boost deduction and the boost serious flag, whatever the
     * last scan reported.
     */
    public void updateScoreWithBoostClean(MEBoostCleanAllFinishEvent event) {
        isBoostSeriousProblem = false;
        mBoostReduceScore = 0;
        updateCurrentScore();
    }

    private void updateCurrentScore() {
        if (isExistSeriousProblem()) {
            mSeriousReduceScore = SERIOUS_REDUCE_SCORE;
        } else {
            mSeriousReduceScore = 0;
        }
        // SERIOUS_REDUCE_SCORE is zero, so a serious flag currently leaves the score unchanged.
        mCurrentScore = MAX_TOTAL_SCORE - mBoostReduceScore - mSpaceReduceScore
                - mJunkReduceScore - mSeriousReduceScore;
    }

    private boolean isExistSeriousProblem() {
        return isJunkSeriousProblem || isBoostSeriousProblem || isSpaceSeriousProblem;
    }
}
