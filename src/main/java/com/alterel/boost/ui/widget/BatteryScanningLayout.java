/*
 * Finds the number view and the progress bar once inflation is done. start drives both from one
 * ValueAnimator that counts from 0 to 100 over three seconds, writing the same value to each on
 * every frame. Only one animator is kept at a time. Detaching the layout cancels it, and a
 * cancelled run never calls its end callback.
 */
package com.alterel.boost.ui.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.alterel.boost.R;

/**
 * Scanning screen of app standby: the spinning battery rings, a percent number and a progress
 * bar that run from 0 to 100. Its children come from the layout that inflates it.
 */
public class BatteryScanningLayout extends RelativeLayout {

    public interface IAnimCb {
        void onEnd();
    }

    private static final long SCAN_ANIM_TIME = 3000;

    private LiteNumView mNumView;
    private BatteryProgressBar mProgressBar;
    private ValueAnimator mAnimator;

    public BatteryScanningLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Either view may be missing from the layout; setPercent checks both for null, so the
        // animation still runs without them.
        mNumView = (LiteNumView) findViewById(R.id.battery_scanning_num);
        mProgressBar = (BatteryProgressBar) findViewById(R.id.battery_scanning_progress);
    }

    /**
     * Counts the number and the bar up to 100, then calls cb once. A second start restarts the
     * count.
     */
    public void start(final IAnimCb cb) {
        // Cancelling the old animator sets that run's own cancel flag, so the earlier callback is
        // not called.
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        mAnimator = ValueAnimator.ofInt(0, 100);
        mAnimator.setDuration(SCAN_ANIM_TIME);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setPercent((Integer) animation.getAnimatedValue());
            }
        });
        mAnimator.addListener(new AnimatorListenerAdapter() {
            // One flag per start, because ValueAnimator also calls onAnimationEnd after a cancel;
            // without the flag, a cancelled run would still call cb.
            private boolean mCanceled = false;

            @Override
            public void onAnimationCancel(Animator animation) {
                mCanceled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!mCanceled && cb != null) {
                    cb.onEnd();
                }
            }
        });
        // Shows 0 at once, so the previous run's value does not stay on screen until the first
        // frame.
        setPercent(0);
        mAnimator.start();
    }

    private void setPercent(int percent) {
        if (mNumView != null) {
            mNumView.setNumText(String.valueOf(percent));
            mNumView.setRightTopText("%");
        }
        if (mProgressBar != null) {
            mProgressBar.setProgress(percent);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops frames from updating a layout that is no longer attached and keeps the pending
        // callback from firing.
        if (mAnimator != null) {
            mAnimator.cancel();
        }
    }
}
