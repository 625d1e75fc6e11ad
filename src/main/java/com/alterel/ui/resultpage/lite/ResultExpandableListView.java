/*
 * Detects a vertical swipe that ends near the top of the list and scrolls the header view into or
 * out of sight. dispatchTouchEvent records the down point, and on up or cancel doUporDown compares
 * the displacement. If the swipe is mostly vertical and check() passes, a downward swipe calls
 * showHeader and an upward swipe calls hideHeader. Both post a smooth scroll, guarded by
 * isCatchEvent so a new scroll is ignored for 240 ms after one starts. Nothing moves until
 * setHeader supplies a non-null view.
 */
package com.alterel.ui.resultpage.lite;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;

import com.alterel.ui.widget.PinnedHeaderExpandableListView;
import com.alterel.util.DimenUtils;

/**
 * listview处理上下滑的滑动事件
 *
 */
public class ResultExpandableListView extends PinnedHeaderExpandableListView {

    /**
     * Extra distance added to the upward scroll, so the header ends a little past its bottom edge
     * instead of exactly at it.
     */
    private static final float HIDE_HEADER_ADD = DimenUtils.dp2px(5);
    /**
     * Length in ms of both smooth scrolls; the isCatchEvent guard is released at 300 - 60 = 240
     * ms.
     */
    private static final int DEFAULT_DURATION = 300;
    // 此处设置如果为true,代表点击过上下滑将不接受任何事件，动画结束后是false
    private boolean isCatchEvent = false;
    private View mHerderView;
    private float startY;
    private float startX;
    private int mScrollState = OnScrollListener.SCROLL_STATE_IDLE;

    public ResultExpandableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ResultExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ResultExpandableListView(Context context) {
        super(context);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The down point is the baseline that doUporDown measures the whole gesture
                // against.
                startY = ev.getY();
                startX = ev.getX();
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                doUporDown(ev);
                break;
        }
        // The event is always handed on, so swipe detection never consumes touches or stops normal
        // list scrolling.
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 不向上传递子View的辅助功能事件
     */
    @Override
    public boolean onRequestSendAccessibilityEvent(View child, AccessibilityEvent event) {
        // Returning false keeps children's accessibility events from being passed further up the
        // view tree.
        return false;
    }

    private void doUporDown(MotionEvent ev) {
        float y = ev.getY();
        float x = ev.getX();
        // Example: down at (100,400), up at (110,250) gives disy=-150 and disx=10, a vertical
        // upward swipe, so hideHeader runs. Equal magnitudes or disy of 0 do nothing.
        float disy = y - startY;
        float disx = x - startX;
        // 滑动
        if (Math.abs(disy) > Math.abs(disx) && check()) {
            // 向下
            if (disy > 0) {
                showHeader(ev);
            }
            // 向上
            if (disy < 0) {
                hideHeader(ev);
            }
        }

    }


    /**
     * 检测列表是否仍处于头部附近，是则允许显示或隐藏头部
     */
    private boolean check() {
        boolean re = true;
        // Allowed when position 0 is first visible; at position 1 only when the second visible
        // child's top is below -1 (for example -5); never beyond position 1.
        int firstVisiblePosition = getFirstVisiblePosition();
        if (firstVisiblePosition > 1) {
            re = false;
        } else if (firstVisiblePosition == 1) {
            View child = getChildAt(1);
            int top = child.getTop();
            if (top >= -1) {
                re = false;
            }
        }

        return re;
    }

    /**
     * 表格向下显示
     */
    public void showHeader(MotionEvent ev) {

        post(new Runnable() {

            @Override
            public void run() {
                if (mHerderView != null && !isCatchEvent) {
                    // 当动画没执行完之前，不在接受任何动作
                    isCatchEvent = true;
                    // Scrolls by the header's current top, measured when the posted task runs. A
                    // top of -120 gives smoothScrollBy(-120), which pulls the header back down
                    // until its top reaches 0.
                    smoothScrollBy(mHerderView.getTop(), DEFAULT_DURATION);
                    postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            isCatchEvent = false;
                        }
                    }, DEFAULT_DURATION - 60);
                }
            }
        });

    }

    /**
     * 表格向上隐藏
     */
    public void hideHeader(MotionEvent ev) {

        post(new Runnable() {

            @Override
            public void run() {
                if (mHerderView != null) {
                    int head = mHerderView.getTop();
                    int height = mHerderView.getHeight();
                    // dis is the header's bottom edge; with top 0 and height 200 the list scrolls
                    // 200 plus HIDE_HEADER_ADD, moving the header fully out of view.
                    int dis = head + height;
                    if (!isCatchEvent) {
                        // 当动画没执行完之前，不在接受任何动作
                        isCatchEvent = true;
                        smoothScrollBy((int)(dis + HIDE_HEADER_ADD), DEFAULT_DURATION);
                        postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                isCatchEvent = false;
                            }
                        }, DEFAULT_DURATION - 60);
                    }
                }
            }
        });

    }

    public void onScrollChange(int scrollState){
        mScrollState = scrollState;
    }

    /**
     * 设置头部
     */
    public void setHeader(View herderView) {
        // A null header makes both showHeader and hideHeader do nothing.
        mHerderView = herderView;
    }
}
