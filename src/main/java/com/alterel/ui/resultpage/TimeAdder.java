/*
 * Adds up the time spent on screen A across trips to screen B. start sets a mark, pause adds the
 * span since the mark to total, and resume sets a new mark. end and firstPause report milliseconds
 * as rounded seconds.
 */
package com.alterel.ui.resultpage;

public class TimeAdder {
    /**恢复时间*/
    long start;
    /**首次暂停时间*/
    long firstPauseTime;
    /**总共的使用的时间*/
    long total;

    void resetTimer() {
        start = System.currentTimeMillis();
    }

    void addTimer() {
        long now = System.currentTimeMillis();
        long during = now - start;
        total += during;
    }

    /**
     * 在A里调用
     */
    public void start() {
        resetTimer();

    }

    /**
     * 在B里调用
     */
    public void pause() {
        // start is still 0 only if start() was never called, and then pause does nothing.
        if (start != 0) {
            addTimer();
            // If total is still 0 at the first pause, a later pause sets this value again.
            if (firstPauseTime == 0) {
                firstPauseTime = total;
            }
        }
    }

    /**
     * 从B切换回来
     */
    public void resume() {
        if (start != 0) {
            resetTimer();
        }
    }

    /**
     * 结束，使用总耗时
     */
    public int end() {
        // Rounds milliseconds to seconds: 1499 ms gives 1 and 1500 ms gives 2.
        return Math.round(total / 1000.0f);
    }

    /**
     * 首次暂停时，用于记录在A中已使用的界面时间
     */
    public int firstPause() {
        return Math.round(firstPauseTime / 1000.0f);
    }
}
