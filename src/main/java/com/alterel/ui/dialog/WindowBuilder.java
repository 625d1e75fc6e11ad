package com.alterel.ui.dialog;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * Builds a window from a root view (getRootView) and a window type (getWindowBase) and shows it
 * over an activity, with the activity's window token. BACK and a touch outside the window close
 * it; the caller's button listeners close it with dismiss().
 */
public abstract class WindowBuilder {

    protected Activity mActivity;
    protected ViewGroup mRootView;
    private final WindowBase mWindow;

    public WindowBuilder(Activity activity) {
        mActivity = activity;
        mRootView = getRootView();
        mWindow = getWindowBase();

        mRootView.setFocusableInTouchMode(true);
        mRootView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    dismiss();
                    return true;
                }
                return false;
            }
        });
        mRootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    dismiss();
                    return true;
                }
                return false;
            }
        });
    }

    public abstract ViewGroup getRootView();

    public abstract WindowBase getWindowBase();

    /** Shows nothing over a finishing activity. */
    public void show() {
        if (mActivity == null || mActivity.isFinishing()) {
            return;
        }
        mWindow.show(mRootView, mActivity.getWindow().getDecorView().getWindowToken());
    }

    public void dismiss() {
        mWindow.remove();
    }
}
