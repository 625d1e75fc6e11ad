/*
 * Moves one content view between a hidden spot one content-height below its place and its place,
 * sliding with a 250 ms translation. openLayer and closeLayer both go through slideTo, which first
 * cancels any slide still running. The touch path uses trackEdgeDrag in both onInterceptTouchEvent
 * and onTouchEvent to spot a drag from the bottom strip, moves the content with the finger, and on
 * release calls openLayer or slides the content back. mOpened flips as soon as an open or close
 * begins, so onOpen and onClose fire before the motion and onOpened and onClosed fire after it.
 */
package com.alterel.ui.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.alterel.util.DimenUtils;

/**
 * A layer over the screen that holds one content view, hidden below the bottom edge until it is
 * opened: by an upward drag that starts at the bottom edge of the layer, or by openLayer().
 */
public class AnySlidingView extends FrameLayout {

    public interface OnInteractListener {
        void onOpened();

        void onOpen();

        void onClosed();

        void onClose();
    }

    private static final int DURATION = 250;

    private View mContent;
    private boolean mOpened = false;
    private OnInteractListener mListener;
    private final int mTouchSlop;
    /**
     * Height of the bottom strip, measured up from the layer's bottom, where a drag has to start.
     */
    private final int mEdgeSize = DimenUtils.dp2px(24);
    private float mDownY;
    private boolean mEdgeDown = false;
    private boolean mDragging = false;

    public AnySlidingView(Context context) {
        this(context, null);
    }

    public AnySlidingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * Replaces the content; it starts closed.
     */
    public void setContent(View content, FrameLayout.LayoutParams lp) {
        if (mContent != null) {
            removeView(mContent);
        }
        mContent = content;
        mOpened = false;
        // INVISIBLE rather than GONE keeps the content measured and laid out, so getHeight() is
        // ready when it first slides in.
        content.setVisibility(View.INVISIBLE);
        addView(content, lp);
    }

    public void setOnInteractListener(OnInteractListener listener) {
        mListener = listener;
    }

    public boolean isOpened() {
        return mOpened;
    }

    public void openLayer(boolean anim) {
        if (mContent == null || mOpened) {
            return;
        }
        mOpened = true;
        if (mListener != null) {
            mListener.onOpen();
        }
        mContent.setVisibility(View.VISIBLE);
        // A drag has already put the content where the finger is, so only a programmatic open
        // starts from fully below.
        if (!mDragging) {
            mContent.setTranslationY(mContent.getHeight());
        }
        slideTo(0, anim, new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onOpened();
                }
            }
        });
    }

    public void closeLayer(boolean anim) {
        if (mContent == null || !mOpened) {
            return;
        }
        mOpened = false;
        if (mListener != null) {
            mListener.onClose();
        }
        // The content stays visible while it slides down and is hidden only once it is out of
        // view.
        slideTo(mContent.getHeight(), anim, new Runnable() {
            @Override
            public void run() {
                mContent.setVisibility(View.INVISIBLE);
                if (mListener != null) {
                    mListener.onClosed();
                }
            }
        });
    }

    private void slideTo(float y, boolean anim, final Runnable end) {
        // Dropping the listener before cancel() stops the cancelled slide's onAnimationEnd from
        // running the previous end action.
        mContent.animate().setListener(null);
        mContent.animate().cancel();
        if (!anim) {
            mContent.setTranslationY(y);
            end.run();
            return;
        }
        mContent.animate().translationY(y).setDuration(DURATION).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The animator is shared by later slides, so the listener is cleared before those
                // start.
                mContent.animate().setListener(null);
                end.run();
            }
        });
    }

    /**
     * Takes the touch stream only for an upward drag that began within the bottom edge while the
     * layer is closed.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return trackEdgeDrag(ev);
    }

    private boolean trackEdgeDrag(MotionEvent ev) {
        if (mContent == null || mOpened) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                // Example: with a layer 1920 px tall and a 72 px strip, only a down at y ≥ 1848
                // can start a drag.
                mEdgeDown = mDownY >= getHeight() - mEdgeSize;
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Only an upward move beyond the touch slop counts; downward or tiny moves leave
                // children with the touch stream.
                if (mEdgeDown && mDownY - ev.getY() > mTouchSlop) {
                    mDragging = true;
                    mContent.setTranslationY(mContent.getHeight());
                    mContent.setVisibility(View.VISIBLE);
                }
                break;
            default:
                // Up, cancel and pointer events end the edge gesture. mDragging itself is reset
                // only on the next down or by onTouchEvent.
                mEdgeDown = false;
                break;
        }
        // Returning true from interception hands the rest of the gesture to onTouchEvent.
        return mDragging;
    }

    /**
     * Touches that no child took follow the same edge rule. While dragging the content follows
     * the finger; on release it opens if it was pulled up by a third of its height, and falls
     * back otherwise.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!mDragging && !trackEdgeDrag(ev)) {
            // Claiming a down inside the edge strip keeps the later moves coming here even when no
            // child took the touch.
            return mEdgeDown || super.onTouchEvent(ev);
        }
        float pulled = Math.max(0, mDownY - ev.getY());
        int height = mContent.getHeight();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // Clamped at 0 so the content cannot be pulled above its resting place.
                mContent.setTranslationY(Math.max(0, height - pulled));
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Example: content 900 px tall opens at a pull of 300 px or more. At 200 px it
                // falls back down. openLayer sees mDragging still true and starts from the
                // finger's position.
                if (pulled >= height / 3f) {
                    openLayer(true);
                } else {
                    // A failed pull only slides the content back. mOpened stays false and the
                    // listener is not called.
                    slideTo(height, true, new Runnable() {
                        @Override
                        public void run() {
                            mContent.setVisibility(View.INVISIBLE);
                        }
                    });
                }
                mDragging = false;
                mEdgeDown = false;
                break;
            default:
                break;
        }
        return true;
    }
}
