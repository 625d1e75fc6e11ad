/*
 * Full-view circle that grows from a centre point until it covers the screen while fading in,
 * tinted with the current top colour of a ColorBackLayout. setColorBackLayout must come before
 * startShowCoverAnimation, because intCenter reads that layout's height and onDraw reads its
 * colour. Each animation frame stores a radius and an alpha and invalidates the view, and onDraw
 * paints from those fields.
 */
package com.alterel.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.alterel.common.Commons;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ValueAnimator;

/**
 * 主界面的明亮过渡动画
 */
public class MainCoverCircleLayout extends View {
    private Context mContext;
    private Paint mCirclePaint;
    private int mCenterX;
    private int mCenterY;
    /**
     * Radius and alpha for the next frame; alpha stays 0 until an animation runs, so with a
     * ColorBackLayout set nothing visible is drawn.
     */
    private int mCurrentRadius = 1;
    private int mCurrentAlpha;
    private int mMaxRadius;
    private ColorBackLayout mColorBackLayout;

    public MainCoverCircleLayout(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public MainCoverCircleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MainCoverCircleLayout(Context context) {
        super(context);
        init(context);
    }

    public void setColorBackLayout(ColorBackLayout colorBackLayout) {
        mColorBackLayout = colorBackLayout;
    }

    private void init(Context context) {
        this.mContext = context;
        mCirclePaint = new Paint();
        mCirclePaint.setColor(0xd1291f);
        mCirclePaint.setAntiAlias(true);
        mCirclePaint.setStyle(Paint.Style.FILL);
    }

    /** 设置最大半径和中心点
     */
    private void intCenter() {
        // Requires the context to be an Activity. Example: layout height 1000 and frame.top 50
        // give centre Y (500 - 50) / 2 = 225, and the max radius is screen height minus 225, the
        // distance from the centre down to the screen height.
        Rect frame = new Rect();
        ((Activity) mContext).getWindow().getDecorView()
                .getWindowVisibleDisplayFrame(frame);
        mCenterX = Commons.getScreenWidth(mContext) / 2;
        mCenterY = (mColorBackLayout.getHeight() / 2 - frame.top) / 2;
        mMaxRadius = Commons.getScreenHeight(mContext) - mCenterY;
    }

    /** 开始圆形遮罩扩散的动画
     * @param listener
     */
    public void startShowCoverAnimation(Animator.AnimatorListener listener) {
        // Recomputes the centre and radius at each start, so layout changes are picked up.
        intCenter();
        ValueAnimator coverAnimator = new ValueAnimator();
        coverAnimator.setIntValues(1, mMaxRadius);
        coverAnimator.setDuration(800);
        coverAnimator.setInterpolator(new LinearInterpolator());
        coverAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (Integer) animation.getAnimatedValue();
                mCurrentRadius = (Integer) animation.getAnimatedValue();
                // Alpha grows linearly with radius: half of mMaxRadius gives about 127, and the
                // full radius gives 255.
                mCurrentAlpha = 255 * value / mMaxRadius;
                invalidate();
            }
        });
        // The caller's listener receives the animator's start and end events, for example to act
        // once the cover is full.
        coverAnimator.addListener(listener);
        coverAnimator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mCirclePaint != null) {
        	if(mColorBackLayout != null) {
        		final int color[] = mColorBackLayout
                      .getMyCurrentTopRGB();
        		// The colour is read fresh each frame, and alpha is applied after argb because
        		// setColor replaces the alpha as well.
        		mCirclePaint.setColor(Color.argb(255, color[0], color[1],
                        color[2]));
        		mCirclePaint.setAlpha(mCurrentAlpha);
        	}
            canvas.drawCircle(mCenterX, mCenterY, mCurrentRadius, mCirclePaint);
        }
    }
}
