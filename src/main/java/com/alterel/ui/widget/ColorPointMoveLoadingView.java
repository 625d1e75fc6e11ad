/*
 * Draws three colored dots that slide out and back along one row while they grow, shrink and fade,
 * as a loading indicator. A background thread sleeps intervalTime between frames and calls
 * postInvalidate. Each onDraw advances every dot's time by mMoveFactor and reads its position,
 * radius and alpha. ColorPoint.getOffsetTime also applies the radius and alpha changes, so each
 * frame's look depends on that call order. Attaching or becoming visible starts the thread;
 * detaching or hiding stops it.
 */
package com.alterel.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.alterel.boost.R;

/**
 * 
 * OPTG圆点移动loading
 *
 */
public class ColorPointMoveLoadingView extends View {
    private ColorPoint[] colorPoints;
    /**初始化默认大小缩放因子*/
    private final float DEFAULT_SCALE_FACTOR = 0.3f;
    /**初始化默认移动因子*/
    private final int DEFAULT_MOVE_FACTOR = 1;
    /**大小缩放因子 */
    private float mScaleFactor = DEFAULT_SCALE_FACTOR;
    /**移动因子*/
    private int mMoveFactor = DEFAULT_MOVE_FACTOR;

    /**true则表示，正在进行动画中*/
    private volatile boolean animateSwitch = false;
    /**当前动画线程的序号*/
    private volatile int animateGeneration = 0;
    /**动画间隔*/
    private int intervalTime = 20;
    /**初始半径（统一半径）*/
    private float commonRadius = 10;
    /**最大半径*/
    private float maxRadius = 30;
    /**最大移动范围*/
    private int distance = 80;
    /**速度，越小越慢，1为原始速度*/
    private float mSpeed = 1;

    public ColorPointMoveLoadingView(Context context ) {
        super(context);
        init(null);
    }

    public ColorPointMoveLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ColorPointMoveLoadingView);
        init(a);
        a.recycle();
    }

    public ColorPointMoveLoadingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ColorPointMoveLoadingView);
        init(a);
        a.recycle();
    }

    private void init(TypedArray a) {
        if (a != null) {
            // 属性索引：0 半径，1 移动范围，2 间隔，3 速度
            commonRadius = a.getDimension(0, commonRadius);
            intervalTime = a.getInteger(2, intervalTime);
            distance = a.getInteger(1, distance);
            mSpeed = a.getFloat(3, mSpeed);
        }
        //移动速度缩放
        intervalTime = intervalTime * getSpeedScale();
        //放大速度缩放
        mScaleFactor = DEFAULT_SCALE_FACTOR * getSpeedScale();
        // The speed scale enlarges each step: at mSpeed 0.5 the scale is 2, so frames come every
        // 40 ms and each one moves time by 2 and radius by 0.6 instead of 1 and 0.3.
        mMoveFactor = DEFAULT_MOVE_FACTOR * getSpeedScale();
        //最大半径
        maxRadius = calMaxRadium(commonRadius);
        Paint orangePaint = new Paint();
        orangePaint.setColor(getResources().getColor(com.speed.booster.cn.R.color.cm_color_point_loading_orange));
        orangePaint.setAntiAlias(true);

        Paint greenPaint = new Paint();
        greenPaint.setColor(getResources().getColor(com.speed.booster.cn.R.color.cm_color_point_loading_green));
        greenPaint.setAntiAlias(true);

        Paint bluePaint = new Paint();
        bluePaint.setColor(getResources().getColor(com.speed.booster.cn.R.color.cm_color_point_loading_blue));
        bluePaint.setAntiAlias(true);

        colorPoints = new ColorPoint[3];
        //时间轴位置
        colorPoints[0] = new ColorPoint(orangePaint, commonRadius, 255, distance , 0);
        // With the default distance of 80 the start times are 0, 26 and 53, keeping the dots apart
        // in their cycle.
        colorPoints[1] = new ColorPoint(greenPaint, commonRadius, 255, distance , distance/3);
        colorPoints[2] = new ColorPoint(bluePaint, commonRadius, 255, distance , distance*2/3);
    }

    public interface OnApplyTransformationListener{
        void applyTransformation();
    }

    OnApplyTransformationListener mOnApplyTransformationListener;


    /**
     * 计算最大半径
     * @param commonRadius
     * @return
     */
    private float calMaxRadium(float commonRadius) {
        // Adds mScaleFactor once per step of mMoveFactor until distance is covered: the defaults
        // give 80 steps and 10 + 80 × 0.3 = 34, and at speed 0.5 it is 40 steps of 0.6, again 34.
        // The factors must be scaled before this runs.
        float rad = commonRadius;
        int time = 0;
        while (time < distance) {
            time = time + mMoveFactor;
            rad += mScaleFactor;
        }
        return rad;
    }

    /**
     * 移动速度缩放
     * @return
     */
    private int getSpeedScale() {
        // Takes 1 divided by speed, truncated and at least 1: speed 1 gives 1, 0.3 gives 3, and
        // any speed above 1 gives 1, so the view never runs faster than the default.
        return Math.max(1, (int) (1/mSpeed));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Shifting right by maxRadius keeps a dot at x 0 from being cut off at the left edge.
        canvas.translate(maxRadius, 0);
        // getOffsetTime first updates radius and alpha and wraps time to 0 at totalTime, so each
        // frame the dot is restyled and then advanced by one step.
        colorPoints[0].setOffsetTime(colorPoints[0].getOffsetTime() + mMoveFactor);
        colorPoints[1].setOffsetTime(colorPoints[1].getOffsetTime() + mMoveFactor);
        colorPoints[2].setOffsetTime(colorPoints[2].getOffsetTime() + mMoveFactor);
        for (ColorPoint cp : colorPoints) {
            canvas.drawCircle(cp.getMoveOffset(), getMeasuredHeight() / 2, cp.getRadius(), cp.getPaint());
        }
    }

    /**
     * 每经过intervalTime时间重绘
     */
    public void startAnimation() {
        if (!animateSwitch) {
            animateSwitch = true;
            // A new generation makes any thread from an earlier start exit on its next check, even
            // if the switch was turned back on meanwhile.
            final int generation = ++animateGeneration;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    while (animateSwitch && generation == animateGeneration) {
                        try {
                            Thread.sleep(intervalTime);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        if (mOnApplyTransformationListener != null) {
                            mOnApplyTransformationListener.applyTransformation();
                        }
                        // postInvalidate, not invalidate, because this loop runs on its own
                        // thread.
                        postInvalidate();
                    }
                }
            }).start();
        }
    }

    public void stopAnimation() {
        if (animateSwitch) {
            // Only clears the flag; the thread notices it after its current sleep and ends.
            animateSwitch = false;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int measuredHeight = measureHeight(heightMeasureSpec);
        int measuredWidth = measureWidth(widthMeasureSpec);
        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    private int measureHeight(int measureSpec) {
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        // Height: an exact spec is used as given, an at-most spec gets maxRadius + 10 (44 with
        // defaults, whatever the limit), and unspecified gets 50.
        int result = 50  ;
        if (specMode == MeasureSpec.AT_MOST) {
            result = (int) maxRadius + 10 ;
        }else if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        }
        return result;
    }

    private int measureWidth(int measureSpec) {
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        // At-most width is two radii plus the sine offset at mid-travel: the defaults give 34 × 2
        // + sin(π/2) × 40 = 108, and unspecified gets 60.
        int result = 60 ;
        if (specMode == MeasureSpec.AT_MOST) {
            int dis = distance/2 ;//移动距离的一半
            Log.i("MAGE","距离dis:"+dis);
            result = (int) (maxRadius * 2 + Math.sin(Math.PI * dis / distance) * dis );
            Log.i("MAGE","rsluit:"+result);
        }else if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        }
        return result;
    }

    /**
     * Tracks one dot's time in its cycle of totalTime steps, from which it derives its x offset,
     * radius and alpha.
     */
    class ColorPoint {
        /** 时间：起点，中间点，结束点 (中间点为可见最后一点) */
        private int     offsetTime;
        /** 总时间，销毁时间 */
        private int     totalTime;
        int times = 0;
        /** 透明度 0-255 */
        private int     alpha;
        /** 半径 */
        private float   radius;
        /** 默认统一半径*/
        private float defaultRadius;

        /** 画笔样式 */
        private Paint   paint;

        /** 保存最后一次移动的值 */
        private int moveOffset;

        public ColorPoint(Paint paint,float radius,int alpha,int totalTime,int startTime){
            this.paint = paint;
            this.radius = radius;
            defaultRadius = radius;

            this.alpha = alpha;
            this.totalTime = totalTime;
            this.offsetTime = startTime;
        }

        public Paint getPaint() {
            return paint;
        }
        public float getRadius() {
            return radius;
        }

        /**
         * 计算该点sin值
         * @return
         */
        private double getCal(){
            // Half a sine wave over the cycle: 0 at the start, 1 at the midpoint, and back near 0
            // at totalTime.
            return Math.sin(Math.PI*offsetTime/(totalTime));
        }

        /**
         * 移动位置
         * @return
         */
        public int getMoveOffset(){
            double sinValue = getCal();
            // When mMoveFactor is above 1, time can pass totalTime before the next wrap, which
            // makes the sine negative; clamping keeps x at 0 instead of going left.
            if (sinValue < 0) {
                sinValue = 0;
            }
            // The offset is time times the sine: at time 40 of 80 it is 40, and at time 20 it is
            // about 14.
            moveOffset = (int)(offsetTime * sinValue);
            return moveOffset;
        }

        public int getOffsetTime() {
            processChange();

            if (offsetTime >= totalTime) {
                offsetTime = 0;
            }
            return offsetTime;
        }

        /**
         * 处理半径和透明度变化
         */
        private void processChange() {
            // Phases with totalTime 80: before 20 the radius grows each call and alpha is 255;
            // from 20 to 39 it shrinks by the same step; from 40 the radius snaps back to the
            // default.
            if (offsetTime >= totalTime/2){
                radius = defaultRadius;
                if (offsetTime >= totalTime/2+totalTime/8 && offsetTime <= totalTime) {
                    // From 50 onward alpha drops by 30 per call, never below 0; from 60 it also
                    // rises by 30 while under 255.
                    if (alpha-30 >= 0) {
                        alpha = alpha - 30;
                    }
                }
                if (offsetTime >= totalTime-totalTime/4 && offsetTime <= totalTime) {
                    if (alpha + 30 < 255) {
                        alpha = alpha + 30;
                    }
                }

            }else if (offsetTime >= totalTime/4){
                radius = radius - mScaleFactor;
            }else {
                //半径由小变大，透明度为255
                radius = radius + mScaleFactor;
                alpha = 255;
            }
            paint.setAlpha(alpha);
        }


        public void setOffsetTime(int time) {
            this.offsetTime = time;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (getVisibility() == VISIBLE) {
            startAnimation();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stopping here ends the redraw thread when the view leaves the window.
        stopAnimation();
    }

    @Override
    public void setVisibility(int visibility) {
        // Thread state changes before the base call; starting again while running does nothing,
        // since startAnimation checks the switch.
        if (visibility != VISIBLE) {
            stopAnimation();
        } else {
            startAnimation();
        }
        super.setVisibility(visibility);
    }
}
