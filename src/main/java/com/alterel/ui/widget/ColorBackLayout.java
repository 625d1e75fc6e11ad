/*
 * Paints a full-size vertical gradient behind its children. Two MainColorController instances
 * animate the top and bottom colors toward a goal level. setGoal hands the same goal to both
 * controllers. The bottom controller only records its color, while the top one rebuilds the
 * gradient from both current colors, reports to the OnColorChangeListener and requests a redraw. A
 * one-shot layout listener builds the first gradient and the drawing rectangle once the size is
 * known, and onDraw paints nothing until then.
 */
package com.alterel.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import com.alterel.common.Commons;

/**
 * 主页背景LinearLayout
 */
public class ColorBackLayout extends LinearLayout {

    /**
     * Drives the top gradient color; its callback is the one that rebuilds the shader and notifies
     * the listener.
     */
    private MainColorController mColorTopController;
    /**
     * Drives the bottom gradient color; its callback only copies the color so the next top-color
     * rebuild picks it up.
     */
    private MainColorController mColorDownController;

    /**
     * Last top color passed to the listener, kept so a goal change can re-notify with it; stays
     * null until a color change happens while a listener is set.
     */
    private int[] mMycurrentRGB;
    private Rect mRect;
    private Paint mPaint;
    private LinearGradient mGradient;

    /**
     * 当前颜色
     */
    private int[] mMyCurrentTopRGB = new int[]{44, 100, 217};

    private int[] mMyCurrentBottomRGB = new int[]{11, 170, 237};

    private int mMyCurrentGoal = 100;
    private int mMyCurrentColorGoal = 100;

    private OnColorChangeListener mOnColorChangeListener;

    private InvalidateNotifyHelper mNotifyHelper;

    public ColorBackLayout(Context context) {
        this(context, null);
    }

    public int[] getMyCurrentTopRGB() {
        return mMyCurrentTopRGB;
    }

    public ColorBackLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 颜色变化通知更新器
        mNotifyHelper = new InvalidateNotifyHelper(context) {
            @Override
            protected void onNeedNotify() {
                invalidate();
            }
        };

        init();

        //画笔
        mPaint = new Paint();
        // ViewGroups skip onDraw by default, so without this the gradient rectangle would never be
        // painted.
        this.setWillNotDraw(false);

        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Size is only known after layout, so the rectangle and first shader are built
                // here rather than in the constructor.
                mRect = new Rect(0, 0, getWidth(), getHeight());
                // Vertical gradient down the horizontal center: top color at y 0, bottom color at
                // the full height, clamped outside that span.
                mGradient = new LinearGradient(getWidth()/2, 0, getWidth()/2, getHeight(),
                        Color.argb(255, mMyCurrentTopRGB[0] ,mMyCurrentTopRGB[1],mMyCurrentTopRGB[2]),
                        Color.argb(255, mMyCurrentBottomRGB[0],mMyCurrentBottomRGB[1],mMyCurrentBottomRGB[2]),
                        Shader.TileMode.CLAMP);
                mPaint.setShader(mGradient);
                adaptToSmallPhone();

                // Removed after the first pass, so this runs once per view and later size changes
                // do not resize mRect.
                getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
    }

    /**
     * 高度小于490dip时通知宿主界面适配小屏
     */
    private void adaptToSmallPhone() {
        int mainHeight = this.getHeight();
        // Example: if px2dip gives 450, that is under 490, so the listener gets 225; nothing is
        // sent when no listener is set.
        int dip = Commons.px2dip(getContext(), mainHeight);
        if (dip < 490) {
            if (mOnColorChangeListener != null) {
                mOnColorChangeListener.onNeedAdpatToSmallPhone(dip / 2);
            }
        }
    }

    private void init() {
        mColorTopController = new MainColorController(){
            @Override
            protected void onColorChange(int[] currentRGB) {
                super.onColorChange(currentRGB);
                mMyCurrentTopRGB = currentRGB.clone();
                mGradient = new LinearGradient(getWidth()/2, 0, getWidth()/2, getHeight(),
                        Color.argb(255, mMyCurrentTopRGB[0] ,mMyCurrentTopRGB[1],mMyCurrentTopRGB[2]),
                        Color.argb(255, mMyCurrentBottomRGB[0],mMyCurrentBottomRGB[1],mMyCurrentBottomRGB[2]),
                        Shader.TileMode.CLAMP);
                // Rebuilt on every top-color step, always pairing the new top color with the
                // latest bottom color.
                mPaint.setShader(mGradient);
                if (mOnColorChangeListener != null) {
                    mMycurrentRGB = currentRGB;
                    mOnColorChangeListener.onColorChanged(currentRGB, mMyCurrentGoal, mMyCurrentColorGoal);
                }
                if (mNotifyHelper != null) {
                    // The redraw goes through the helper, whose onNeedNotify override calls
                    // invalidate.
                    mNotifyHelper.add(true);
                }
            }

            @Override
            protected void onCurrentGoalChange(int currentGoal, int currentColorGoal) {
                super.onCurrentGoalChange(currentGoal, currentColorGoal);
                mMyCurrentGoal = currentGoal;
                if (mOnColorChangeListener != null && mMycurrentRGB != null) {
                    mOnColorChangeListener.onColorChanged(mMycurrentRGB, mMyCurrentGoal, mMyCurrentColorGoal);
                }
                mMyCurrentColorGoal = currentColorGoal;
            }

            @Override
            protected int getFinalGoal(int currentGoal) {
                return getMyFinalGoal(currentGoal);
            }
        };
        mColorTopController.setInitRGB(MainColorController.RgbBackTopBlue, MainColorController.RgbBackTopGreen , MainColorController.RgbBackTopYellow, MainColorController.RgbBackTopRed);

        mColorDownController = new MainColorController(){
            @Override
            protected void onColorChange(int[] currentRGB) {
                super.onColorChange(currentRGB);
                mMyCurrentBottomRGB = currentRGB.clone();
            }

            @Override
            protected int getFinalGoal(int currentGoal) {
                return getMyFinalGoal(currentGoal);
            }
        };
        mColorDownController.setInitRGB(MainColorController.RgbBackBottomBlue, MainColorController.RgbBackBottomGreen , MainColorController.RgbBackBottomYellow, MainColorController.RgbBackBottomRed);
    }

    /**
     * 设置最终安全/危险等级
     * @param goal
     * @param isAnimation
     */
    public void setGoal(int goal, boolean isAnimation) {
    	// A repeat of the goal already reported by the top controller is ignored; both controllers
    	// always receive the same goal.
    	if (mMyCurrentGoal != goal) {
    		mColorTopController.setGoal(goal, isAnimation);
    		mColorDownController.setGoal(goal, isAnimation);
    	}
    }

    /**
     * Maps a goal to one of three levels: 80 and above gives 100, 60 to 79 gives 33, and anything
     * lower, including negatives, gives 0; for example 70 maps to 33.
     */
    private int getMyFinalGoal(int currentGoal) {
        return currentGoal >= 80 ? 100
                : (currentGoal >= 60 && currentGoal <= 79 ? 33 : 0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // mRect is null until the first layout callback, so nothing is painted before then.
        if (mRect != null) {
            canvas.drawRect(mRect, mPaint);
        }
    }

    public void setOnColorChangeListener(OnColorChangeListener onColorChangeListener) {
        this.mOnColorChangeListener = onColorChangeListener;
    }

    public interface OnColorChangeListener {
        void onColorChanged(int[] currentRGB, int currentGoal, int currentColorGoal);
        void onNeedAdpatToSmallPhone(int dip);
    }


}
