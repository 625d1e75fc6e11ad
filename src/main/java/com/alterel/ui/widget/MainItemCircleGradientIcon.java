/*
 * Draws a pulsing filled ring behind a BaseMainIcon, tinted with the icon's current RGB. The
 * radius grows from half the icon's width to half this view's width while opacity falls to zero.
 * setBaseMainIcon must come before startGradientAnimation, which reads the icon's width. Animation
 * frames update the radius and alpha fields, and onDraw paints from them.
 */
package com.alterel.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;

import com.alterel.common.Commons;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ValueAnimator;

/**
 * 主界面功能图标的圆形渐变动画
 */
public class MainItemCircleGradientIcon extends View {
    private Paint mPaint;
    private int mCurrentAlpha;
    private int mRadius;
    private int mWidth;
    private int mHeight;

    private BaseMainIcon mMainIcon;

    public MainItemCircleGradientIcon(Context context) {
        this(context, null);
    }

    public MainItemCircleGradientIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL);
        // Default square box of 72 dp; needAdaptToSmallPhone can replace it.
        mWidth = Commons.dip2px(context, 72);
        mHeight = mWidth;
    }

    public void setBaseMainIcon(BaseMainIcon mainIcon) {
        mMainIcon = mainIcon;
    }

    /**
     * Resizes the square box and, if the view already has layout params, applies the new size to
     * them.
     */
    public void needAdaptToSmallPhone(int bigViewWidth) {
        mWidth = bigViewWidth;
        mHeight = mWidth;
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        if (layoutParams != null) {
            layoutParams.width = mWidth;
            layoutParams.height = mHeight;
            setLayoutParams(layoutParams);
        }

        invalidate();
    }

    /** 开始放大透明过渡动画
     * @param listener
     */
    public void startGradientAnimation(Animator.AnimatorListener listener) {
        setVisibility(View.VISIBLE);
        ValueAnimator circleAnimator = new ValueAnimator();
        // Four repeats after the first run, so five pulses of 1200 ms, each starting over from the
        // inner radius.
        circleAnimator.setRepeatCount(4);
        circleAnimator.setIntValues(mMainIcon.getWidth() / 2, mWidth / 2);
        circleAnimator.setDuration(1200);
        circleAnimator.setStartDelay(100);
        circleAnimator.setRepeatMode(ValueAnimator.RESTART);
        circleAnimator.setInterpolator(new LinearInterpolator());
        circleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mRadius = (Integer) animation.getAnimatedValue();
                // Alpha runs from 153 at the icon's edge down to 0 at the outer edge. Example: a
                // 216 px box and a 144 px icon give radii 72 to 108; at radius 90 the alpha is 153
                // * 18 / 36 = 76.
                mCurrentAlpha = (int) (153.0 * (mWidth / 2 - mRadius) /
                        (mWidth / 2 - mMainIcon.getWidth() / 2));
                invalidate();
            }
        });
        circleAnimator.addListener(listener);
        circleAnimator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mMainIcon != null) {
            int[] color = mMainIcon.getCurrentRgb();
            mPaint.setColor(Color.argb(255, color[0], color[1], color[2]));
            mPaint.setAlpha(mCurrentAlpha);
        }
        // Centred in the mWidth box; with no icon set, the paint keeps its default colour.
        canvas.drawCircle(mWidth / 2, mHeight / 2, mRadius, mPaint);
    }
}
