/*
 * Adds a view as its own window through the system WindowManager, using parameters each subclass
 * supplies, and removes it again. The constructor builds those params once and forces portrait
 * unless PhonePadUtils reports a pad; every show then reuses and changes the same object. mShow
 * keeps show and remove paired, and a 20 ms guard drops shows that come too soon after the last
 * accepted show or the last removal.
 */
package com.alterel.ui.dialog;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.IBinder;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;

import com.alterel.util.PhonePadUtils;
import com.alterel.util.TypeToastManager;
import com.ixvatra.security.MoSecurityApplication;

public abstract class WindowBase {

    /**
     * Milliseconds.
     */
    final private int SHOW_INTERVAL = 20;
    private long mLastShowTime;

    public Context mContext;
    private boolean mShow;

    private LayoutParams mLayoutParams;
    private View mView;
    private WindowManager mWindowManager;

    public WindowBase() {

        // The application context keeps these windows independent of any Activity's lifetime.
        mContext = MoSecurityApplication.getInstance().getApplicationContext();
        mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);

        mLayoutParams = initLayoutParams();

        if (mLayoutParams == null)
            throw new NullPointerException("initLayoutParams() can't return null");

        if (PhonePadUtils.getInstance().isPad()) {
            mLayoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_USER;// 跟随用户设置
        } else {
            mLayoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;// 竖屏
        }
    }

    /**
     * This runs inside the base constructor, before any subclass field initialisers. It must not
     * return null.
     */
    public abstract LayoutParams initLayoutParams();

    public boolean isShow() {
        return mShow;
    }

    // 距上次调用不足SHOW_INTERVAL毫秒时返回true
    private boolean checkInterval() {

        // Rejected calls do not move mLastShowTime. A show less than SHOW_INTERVAL ms after the
        // last accepted show or the last remove is dropped.
        long current = System.currentTimeMillis();
        // For example, if the last accepted show was at 1000, a call at 1015 is dropped and a call
        // at 1020 is accepted.
        if ((current - mLastShowTime) < SHOW_INTERVAL) {
            return true;
        } else {
            mLastShowTime = current;
            return false;
        }
    }

    public void show(View view, IBinder token) {
        show(view, 0, 0, token);
    }

    public void show(View view, int x, int y, IBinder token) {

        if (!mShow) {
            if (!checkInterval()) {
                // mView is replaced even by a null view, which then blocks the add below.
                mView = view;

                if (mWindowManager != null && mView != null) {
                    try {
                        if (token != null) {
                            // With a null token, the token from an earlier show stays in the
                            // shared params.
                            mLayoutParams.token = token;
                        }

                        mLayoutParams.x = x;
                        mLayoutParams.y = y;
                        TypeToastManager.showWindow(mWindowManager, mView, mLayoutParams);
                        // mShow becomes true only if showWindow returns normally. On a failure the
                        // interval has still been consumed.
                        mShow = true;

                    } catch (Exception e) {
                    }
                }
            }
        }
    }

    public void remove() {

        if (mShow) {
            // The timestamp moves even if removeView then throws, and in that case mShow stays
            // true.
            mLastShowTime = System.currentTimeMillis();

            if (mWindowManager != null && mView != null) {
                try {
                    mWindowManager.removeView(mView);
                    mShow = false;
                } catch (Exception ex) {
                }
            }
        }
    }
}
