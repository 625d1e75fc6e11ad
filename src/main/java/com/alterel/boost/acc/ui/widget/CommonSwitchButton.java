package com.alterel.boost.acc.ui.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * On/off switch drawn as a rounded track with a round thumb. It only shows the state it is given:
 * the owner sets it with slideToChecked from its click listener.
 */
public class CommonSwitchButton extends View {
    private static final int COLOR_ON = 0xff57bf46;
    private static final int COLOR_OFF = 0xffbdbdbd;
    private static final long SLIDE_TIME = 200;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mTrack = new RectF();
    private boolean mChecked = false;
    /** Thumb position, 0 at the off end and 1 at the on end. */
    private float mOffset = 0f;
    private ValueAnimator mAnimator;

    public CommonSwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    /** Moves the thumb to the given state, animated while the switch is on screen. */
    public void slideToChecked(boolean checked) {
        mChecked = checked;
        setSelected(checked);
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        float target = checked ? 1f : 0f;
        if (!isShown()) {
            mOffset = target;
            invalidate();
            return;
        }
        mAnimator = ValueAnimator.ofFloat(mOffset, target);
        mAnimator.setDuration(SLIDE_TIME);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mOffset = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        mAnimator.start();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension(resolveSize((int) (52 * density), widthMeasureSpec),
                resolveSize((int) (30 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float h = getHeight();
        float r = h / 2;
        mTrack.set(0, h / 6, getWidth(), h * 5 / 6);
        mPaint.setColor(mChecked ? COLOR_ON : COLOR_OFF);
        canvas.drawRoundRect(mTrack, h / 3, h / 3, mPaint);
        mPaint.setColor(0xffffffff);
        canvas.drawCircle(r + (getWidth() - 2 * r) * mOffset, r, r * 0.9f, mPaint);
    }
}
