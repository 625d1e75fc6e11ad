/*
 * Rate-limits notifications: subclasses override onNeedNotify, and add fires it at most once per
 * 30 ms unless enforce is true.
 */
package com.alterel.ui.widget;

import android.content.Context;

public class InvalidateNotifyHelper {
    private static final int SEND_MSG_DELAY = 30;
    private long mLastNotifyTime = 0;

    public InvalidateNotifyHelper(Context context) {
        super();
    }

    public synchronized void add(boolean enforce) {
        // Forced calls do not reset the timer.
        if (enforce) {
            onNeedNotify();
        } else {
            if(System.currentTimeMillis() - mLastNotifyTime >= SEND_MSG_DELAY) {
                mLastNotifyTime = System.currentTimeMillis();
                onNeedNotify();
            }
        }
    }

    protected void onNeedNotify() {

    }

}
