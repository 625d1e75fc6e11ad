/*
 * Draws a circular memory gauge: the base icon drawing, a filled circle in mPaint, a large
 * percentage number with a smaller unit sign beside it, and a dimmer "used" label below, all
 * centred in the view. The percentage is set either at once through setPercentDirectly or over 300
 * ms through changePercentAnimation. While mIsAnimation is true, each onDraw reads the animation's
 * current value. Text sizes are fixed pixel values converted from sp. Glyph heights are measured
 * in initPaint, label and unit widths in initRes, and the number width is measured again whenever
 * the percentage changes.
 */
package com.alterel.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;

import com.alterel.ui.boost.adapter.BaseBoostItem;
import com.alterel.ui.resultpage.anim.ObjectAnimation;
import com.alterel.ui.resultpage.anim.Valuable;
import com.alterel.util.DimenUtils;
import com.speed.booster.cn.R;

public class BoostMemoryIcon extends BaseBoostIcon {
    private Paint mPaintSweep;
    private int mTextWidth;
    private int mTextSize = DimenUtils.sp2px(18);
    private int mTextHeight;
    private int mUnitSize = DimenUtils.sp2px(12);
    private int mUnitWidth, mUnitHeight;
    private int mLabelWidth, mLabelSize = DimenUtils.sp2px(12);
    private int mPercent = 0;
    private String mUnit = "%";
    private String mUsedLabel = null;
    /**
     * Kept so that onDraw can read its current value through getValue and stopAnim can cancel it.
     */
    private Animation animation;
    /**
     * True from the start of changePercentAnimation until its end callback; it blocks overlapping
     * animations and makes onDraw take the percentage from the animation.
     */
    private boolean mIsAnimation;

    public BoostMemoryIcon(Context context) {
        super(context);
    }

    public BoostMemoryIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initPaint() {
        super.initPaint();
        // Field initializers run only after the super constructor returns, so if that constructor
        // reaches this override the sizes still read 0; these checks supply sizes in that case.
        if (mUnitSize == 0) {
            mUnitSize = DimenUtils.sp2px(15);
        }
        if (mTextSize == 0) {
            mTextSize = DimenUtils.sp2px(18);
        }
        if (mLabelSize == 0) {
            mLabelSize = DimenUtils.sp2px(12);
        }
        mPaintSweep = new Paint();
        mPaintSweep.setAntiAlias(true);
        mPaintSweep.setTextSize(mTextSize);
        mPaintSweep.setColor(0xeeffffff);
        Rect bounds = new Rect();
        // Height of the first digit of the current percentage ("0" at first) at number size;
        // onDraw uses it to place the unit and the label relative to the number.
        mPaintSweep.getTextBounds(mPercent + "", 0, 1, bounds);
        mTextHeight = bounds.height();

        mPaintSweep.setTextSize(mUnitSize);
        mPaintSweep.getTextBounds("%", 0, 1, bounds);
        mUnitHeight = bounds.height();
    }

    @Override
    protected void initRes() {
        super.initRes();

        // Same guards as in initPaint, for the case where this runs before the field initializers.
        if (mUnitSize == 0) {
            mUnitSize = DimenUtils.sp2px(15);
        }
        if (mTextSize == 0) {
            mTextSize = DimenUtils.sp2px(18);
        }
        if (mLabelSize == 0) {
            mLabelSize = DimenUtils.sp2px(12);
        }

        mUsedLabel = mContext.getResources().getString(R.string.boost_memory_item_used);
        // Widths are measured only when initPaint has already built the paint; otherwise they stay
        // 0. The unit width is taken at label size.
        if (mPaintSweep != null) {
            mPaintSweep.setTextSize(mLabelSize);
            mLabelWidth = (int) mPaintSweep.measureText(mUsedLabel);
            mUnitWidth = (int) mPaintSweep.measureText(mUnit);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mPaintSweep.setColor(0xeeffffff);
        mPaintSweep.setTextSize(mTextSize);
        // The shadow applies to the number and the unit only; it is cleared before the label is
        // drawn.
        mPaintSweep.setShadowLayer(5f, 3f, 3f, 0x33000000);
        if (mIsAnimation) {
            // The cast truncates the animated float, so the number shows whole steps; getValue
            // gives 0 if the animation does not implement Valuable.
            mPercent = (int) getValue();
            updateTextWidth();
        }

        // The circle is skipped until a width is known.
        if (0 != mWidth) {
            canvas.drawCircle((float) (mWidth / 2.0), (float) (mHeight / 2.0),
                    (float) (mWidth / 2.0), mPaint);
        }

        // The number starts at (W - tw - uw)/2 and the unit right after it at start + tw, which
        // centres the pair: W=200, tw=40, uw=16 gives 72 and 112.
        canvas.drawText(mPercent + "", (mWidth - mTextWidth - mUnitWidth) / 2.0f,
                mHeight / 2.0f, mPaintSweep);
        mPaintSweep.setTextSize(mUnitSize);
        // The unit baseline sits textHeight - unitHeight above the number's baseline so that their
        // tops line up; heights of 13 and 9 lift it 4 px.
        canvas.drawText(mUnit, (mWidth + mTextWidth - mUnitWidth) / 2.0f, mHeight / 2.0f
                - mTextHeight + mUnitHeight, mPaintSweep);

        mPaintSweep.clearShadowLayer();
        mPaintSweep.setTextSize(mLabelSize);
        mPaintSweep.setColor(0x99ffffff);
        // The label baseline is one number height below the centre line, under the number.
        canvas.drawText(mUsedLabel, (mWidth - mLabelWidth) / 2.0f, mHeight / 2.0f + mTextHeight,
                mPaintSweep);
    }

    private void updateTextWidth() {
        mPaintSweep.setTextSize(mTextSize);
        mTextWidth = (int) mPaintSweep.measureText(mPercent + "");
    }

    /**
     * Sets the value with no animation; the width must be measured again here because onDraw only
     * does so while animating. The level goes to the base class background colour.
     */
    public void setPercentDirectly(int percent, int level) {
        mPercent = percent;
        updateTextWidth();
        setBgColor(level);
        invalidate();
    }

    // 设置百分比动画
    public void changePercentAnimation(final BaseBoostItem.AnimEndListener listener, int fromPercent,
            int toPercent, final int toLevel) {
        // A call made while an animation runs is dropped, along with its listener, target and
        // level.
        if (mIsAnimation) {
            return;
        }
        mIsAnimation = true;

        animation = new ObjectAnimation(this, fromPercent, toPercent);
        animation.setDuration(300);
        animation.setInterpolator(new LinearInterpolator());
        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation arg0) {
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                if (listener != null) {
                    listener.end();
                }
                animBgColor(toLevel);
                mIsAnimation = false;

            }
        });
        startAnimation(animation);
    }

    /**
     * Cancels the percent animation and drops pending what-0 messages on the base class handler;
     * mPercent keeps the last value onDraw read.
     */
    public void stopAnim() {
        if (animation != null) {
            animation.cancel();
        }

        if (mHandler != null) {
            mHandler.removeMessages(0);
        }
    }

    private float getValue() {
        if (animation != null && animation instanceof Valuable) {
            return ((Valuable) animation).getValue();
        }
        return 0;
    }
}
