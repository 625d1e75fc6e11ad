/*
 * Draws a filled sine wave whose mean line sits at the set share of the view's height. While
 * started, a self-reposting Runnable shifts the wave's phase on each animation frame and redraws.
 * Stopping clears both the flag and any queued frame.
 */
package com.alterel.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * A rolling wave filling the view from the bottom up to the set share. While started it moves on
 * every frame; with the low flag it is drawn in the warning color.
 */
public class BillowView extends View {
    private static final int COLOR_NORMAL = 0x66FFFFFF;
    private static final int COLOR_LOW = 0x66FF5A4C;
    /** Phase step per frame, in radians. */
    private static final float PHASE_STEP = 0.12f;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();
    private float mPercentage = 0f;
    private float mPhase = 0f;
    private boolean mLowFlag = false;
    private boolean mStopped = true;

    private final Runnable mFrame = new Runnable() {
        @Override
        public void run() {
            // Checking the flag makes a frame that was already queued do nothing after stop().
            if (mStopped) {
                return;
            }
            mPhase += PHASE_STEP;
            invalidate();
            postOnAnimation(this);
        }
    };

    public BillowView(Context context) {
        super(context);
        mPaint.setStyle(Paint.Style.FILL);
    }

    public BillowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStyle(Paint.Style.FILL);
    }

    /** The filled share, clamped to 0..1. */
    public void setPercentage(float percentage) {
        mPercentage = Math.max(0f, Math.min(1f, percentage));
        invalidate();
    }

    public void setLowFlag(boolean low) {
        mLowFlag = low;
        invalidate();
    }

    public void start() {
        if (mStopped) {
            mStopped = false;
            // Removing any queued frame first keeps at most one frame loop posted.
            removeCallbacks(mFrame);
            postOnAnimation(mFrame);
        }
    }

    public void stop() {
        mStopped = true;
        removeCallbacks(mFrame);
    }

    public boolean isBillowStopped() {
        return mStopped;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Ends the frame loop so it does not keep posting after the view leaves the window.
        stop();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        if (w <= 0 || h <= 0 || mPercentage <= 0f) {
            return;
        }
        // Example: a 400 px tall view at 0.25 gets its mean line at 300 px, i.e. filled from y =
        // 300 down.
        float level = h * (1f - mPercentage);
        // The cap at level keeps crests from rising above the top. At a share of 1 the level is 0,
        // so the amplitude is 0 and the view is filled flat.
        float amplitude = Math.min(h * 0.04f, level);
        mPath.reset();
        mPath.moveTo(0, h);
        // Samples every 4 px across one full sine period of the width, shifted by the phase. The
        // final lineTo(w, h) closes the shape even when w is not a multiple of 4.
        for (int x = 0; x <= w; x += 4) {
            double angle = 2 * Math.PI * x / w + mPhase;
            mPath.lineTo(x, level + (float) (amplitude * Math.sin(angle)));
        }
        mPath.lineTo(w, h);
        mPath.close();
        mPaint.setColor(mLowFlag ? COLOR_LOW : COLOR_NORMAL);
        canvas.drawPath(mPath, mPaint);
    }
}
