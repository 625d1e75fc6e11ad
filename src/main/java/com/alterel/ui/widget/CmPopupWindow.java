/*
 * Popup window that, when given a content view, drops its background, accepts outside touches, and
 * dismisses itself on a touch-down outside the content view's edges or on Menu or Back. Most
 * constructors lead into the four-argument one. The Context constructors go straight to
 * PopupWindow and skip this setup. The five-argument one repeats the setup with a caller-chosen
 * animation style instead of R.style.menushow.
 */
package com.alterel.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import com.speed.booster.cn.R;

/**
 * 自定义弹框
 *
 */
public class CmPopupWindow extends PopupWindow {

    public CmPopupWindow(Context context) {
        this(context, null);
    }

    public CmPopupWindow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Passes a null content view, so no dismiss listeners are attached through this path.
     */
    public CmPopupWindow() {
        this(null, 0, 0);
    }

    public CmPopupWindow(View contentView) {
        this(contentView, 0, 0);
    }

    public CmPopupWindow(int width, int height) {
        this(null, width, height);
    }

    public CmPopupWindow(View contentView, int width, int height) {
        this(contentView, width, height, false);
    }

    public CmPopupWindow(View contentView, int width, int height, boolean focusable) {
        super(contentView, width, height, focusable);
        setBackgroundDrawable(null);
        setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        setTouchable(true);
        setOutsideTouchable(true);
        // Being focusable in touch mode lets the content view take focus and so receive the keys
        // that the key listener handles.
        if (contentView != null) {
            contentView.setFocusableInTouchMode(true);
            setOutSideTouch(contentView);
        }
        setAnimationStyle(R.style.menushow);
        // Applies the settings to the window if it is already showing.
        update();

    }

    public CmPopupWindow(View contentView, int width, int height, boolean focusable, int aniStyle) {
        super(contentView, width, height, focusable);
        setBackgroundDrawable(null);
        setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        setTouchable(true);
        setOutsideTouchable(true);
        // Unlike the four-argument constructor, this one needs a non-null content view.
        contentView.setFocusableInTouchMode(true);
        setOutSideTouch(contentView);
        setAnimationStyle(aniStyle);
        update();
    }

    private void setOutSideTouch(
            final View contentView) {
        contentView.setOnTouchListener(new android.view.View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean b = false;
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Only ACTION_DOWN is checked, and it is consumed only when it lands
                        // outside.
                        if (!isInMenu(event.getX(), event.getY(), contentView)) {
                            dismiss();
                            b = true;
                        }
                        break;

                    default:
                        break;
                }
                return b;
            }
        });

        contentView.setOnKeyListener(new android.view.View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean b = false;
                // A Menu or Back key-down is always consumed, even when the popup is no longer
                // showing, so it does not reach other handlers.
                if ((keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_BACK)
                        && event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (isShowing()) {
                        dismiss();
                    }

                    b = true;
                }
                return b;
            }
        });
    }

    private boolean isInMenu(float x, float y, View contentView) {
        // The comparisons are strict, so a touch exactly on an edge counts as outside.
        return contentView.getLeft() < x && contentView.getRight() > x
                && contentView.getTop() < y && contentView.getBottom() > y;
    }
}
