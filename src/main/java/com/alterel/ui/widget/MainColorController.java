/*
 * Maps a goal value from 0 to 100 onto a colour blended across four RGB sets, running from the
 * first set passed (blue) at 100 through green and yellow to red at 0. setInitRGB stores the sets
 * and builds one ValueAnimator per channel. These animators are never started; toPosition scrubs
 * them by converting a goal into a play time. setGoal either jumps straight to the target or runs
 * a 1500 ms linear animation of the goal, after which fixColor animates toward getFinalGoal of the
 * target. Results leave through the protected hooks onColorChange, onCurrentGoalChange and
 * onColorChangeFinish, which subclasses override along with getFinalGoal.
 */
package com.alterel.ui.widget;

import android.view.animation.LinearInterpolator;

import com.nineoldandroids.animation.ValueAnimator;

public class MainColorController {
    // 默认颜色
    public static final int RgbDefaultBlue[] = { 44, 100, 217 }; // 蓝色
    public static final int RgbDefaultGreen[] = { 29, 178, 107 }; // 绿色
    public static final int RgbDefaultYellow[] = { 236, 112, 46 }; // 黄色
    public static final int RgbDefaultRed[] = { 220, 65, 55 }; // 红色

    // 左侧圆圈颜色值
    public static final int RgbLeftCircleBlue[] = { 0x00, 0x64, 0xc4 }; // 蓝色
    public static final int RgbLeftCircleGreen[] = { 0x00, 0xa5, 0x58 }; // 绿色
    public static final int RgbLeftCircleYellow[] = { 0xdf, 0x69, 0x16 }; // 黄色
    public static final int RgbLeftCircleRed[] = { 0xd1, 0x29, 0x1f }; // 红色

    // 主颜色背景顶部颜色值
    public static final int RgbBackTopBlue[] = { 0x2c, 0x64, 0xd9 }; // 蓝色
    public static final int RgbBackTopGreen[] = { 0x1d, 0xb2, 0x6b }; // 绿色
    public static final int RgbBackTopYellow[] = { 0xec, 0x70, 0x2e }; // 黄色
    public static final int RgbBackTopRed[] = { 0xdc, 0x41, 0x37 }; // 红色

    // 主颜色背景底部颜色值
    public static final int RgbBackBottomBlue[] = { 0x0b, 0xaa, 0xed }; // 蓝色
    public static final int RgbBackBottomGreen[] = { 0x3a, 0xce, 0x6e }; // 绿色
    public static final int RgbBackBottomYellow[] = { 0xfa, 0xb8, 0x3d }; // 黄色
    public static final int RgbBackBottomRed[] = { 0xef, 0x5e, 0x55 }; // 红色

    /**
     * Live red, green and blue values, starting at the default blue; the channel animator
     * listeners write into this same array and onColorChange receives it, so the hook sees one
     * array changing over time rather than a copy.
     */
    private final int mCurrentRGB[] = { RgbDefaultBlue[0], RgbDefaultBlue[1],
            RgbDefaultBlue[2] };

    /**
     * Time span in milliseconds of the channel animators; toPosition scales goals against it, so
     * it serves only as an axis to seek along, not as a visible duration.
     */
    private static final int DURATION = 5000;

    /**
     * Private copies of the four colour sets from setInitRGB, each read as {red, green, blue};
     * init takes one index from each to build a channel's keyframes.
     */
    private int mRed[];
    private int mYellow[];
    private int mGreen[];
    private int mBlue[];

    /**
     * One animator per channel, each with four keyframes in the order blue, green, yellow, red;
     * they exist only after setInitRGB, so that must run before setGoal.
     */
    private ValueAnimator mRedAnimator;
    private ValueAnimator mGreenAnimator;
    private ValueAnimator mBlueAnimator;

    /**
     * mColorGoal is the goal the colour is drawn from and the start value of the next animation;
     * mCurrentGoal follows the requested goal and, unlike mColorGoal, is left alone by fixColor.
     */
    private int mColorGoal = 100; 
    private int mCurrentGoal = 100;

    /**
     * When true, positions use getFinalGoal of the animated goal instead of the raw goal.
     */
    private boolean mIsUseFixColor = false;
    
    public MainColorController() {
    }

    /**
     * Starts the colour at the blue set and clones all four sets, so later edits to the caller's
     * arrays do not shift the keyframes, then rebuilds the animators.
     */
    public void setInitRGB(int[] blue, int[] green, int[] yellow, int[] red) {
        mCurrentRGB[0] = blue[0];
        mCurrentRGB[1] = blue[1];
        mCurrentRGB[2] = blue[2];

        mBlue = blue.clone();
        mGreen = green.clone();
        mYellow = yellow.clone();
        mRed = red.clone();
        init();
    }

    private void init() {
        mRedAnimator = new ValueAnimator();
        mRedAnimator.setIntValues(mBlue[0], mGreen[0], mYellow[0], mRed[0]);
        mRedAnimator.setDuration(DURATION);
        mRedAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int red = (Integer) animation.getAnimatedValue();
                mCurrentRGB[0] = red;
            }
        });

        mGreenAnimator = new ValueAnimator();
        mGreenAnimator.setIntValues(mBlue[1], mGreen[1], mYellow[1], mRed[1]);
        mGreenAnimator.setDuration(DURATION);
        mGreenAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int green = (Integer) animation.getAnimatedValue();
                mCurrentRGB[1] = green;
            }
        });

        // Only the blue channel's listener fires onColorChange, and toPosition seeks blue last, so
        // the hook runs once per seek after all three channels are updated.
        mBlueAnimator = new ValueAnimator();
        mBlueAnimator.setIntValues(mBlue[2], mGreen[2], mYellow[2], mRed[2]);
        mBlueAnimator.setDuration(DURATION);
        mBlueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int blue = (Integer) animation.getAnimatedValue();
                mCurrentRGB[2] = blue;
                onColorChange(mCurrentRGB);
            }
        });
    }
    public void setUseFixColor(boolean isUseFixColor) {
        mIsUseFixColor = isUseFixColor;
    }
    /**
     * -1 means no goal has been set yet, which skips the direction check in setGoal.
     */
    private int mLastGoal = -1;
    
    /**
     * Kept so that a later setGoal or fixColor can cancel a stage that is still running.
     */
    ValueAnimator mMainGoalAnim = null;
    ValueAnimator mFixColorAnim = null;
    
    /**
     * Ignores a repeat of the last goal. After the first call, it also ignores a goal whose
     * getFinalGoal does not move in the same direction as the raw goal; with the identity
     * getFinalGoal here that check never returns, because the two goals already differ. A skipped
     * call leaves mLastGoal unchanged.
     */
    public void setGoal(final int toGoal,final boolean withAnim) {
        if(mLastGoal == toGoal) {
            return;
        }
        
        if(-1 != mLastGoal) {
            if ((mLastGoal > toGoal && getFinalGoal(mLastGoal) <= getFinalGoal(toGoal))
                || (mLastGoal < toGoal && getFinalGoal(mLastGoal) >= getFinalGoal(toGoal))) {
                return;
            }
        }
        // Both stages are cancelled first so that a stale listener cannot keep writing mColorGoal.
        if(mMainGoalAnim != null) {
            mMainGoalAnim.cancel();
        }
        if(mFixColorAnim != null) {
            mFixColorAnim.cancel();
        }
        if(withAnim) {
        
            if(mMainGoalAnim != null) {
                if(mMainGoalAnim.isRunning()) {
                    mMainGoalAnim.cancel();
                }
            }
            // Animates from the goal currently shown, not from mLastGoal, so an interrupted run
            // continues from where it stopped.
            mMainGoalAnim = new ValueAnimator();
            mMainGoalAnim.setIntValues(mColorGoal, toGoal);
            mMainGoalAnim.setInterpolator(new LinearInterpolator());
            mMainGoalAnim.setDuration(1500);
            mMainGoalAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int goal = (Integer) animation.getAnimatedValue();
                    mColorGoal = goal;
                    mCurrentGoal = goal;
                    toPosition(mIsUseFixColor ? getFinalGoal(goal) : goal);
                    onCurrentGoalChange(mCurrentGoal, mColorGoal);
                }
            });
            mMainGoalAnim.start();
            // fixColor is started from this onFinish, so the final-goal stage follows the main
            // stage.
            new MyAnimationListenerControll(mMainGoalAnim){
                @Override
                public void onFinish() {
                    fixColor(getFinalGoal(toGoal),withAnim);
                }
            };
        } else {
            // Without animation the colour jumps to the final goal while mCurrentGoal keeps the
            // raw goal.
            mColorGoal = getFinalGoal(toGoal);
            mCurrentGoal = toGoal;
            toPosition(mColorGoal);
            onColorChangeFinish();
        }
        
        mLastGoal = toGoal;
    }
    
    /**
     * Second stage: moves mColorGoal from its current value to finalGoal over 1500 ms, keeping the
     * colour pinned at finalGoal when fixed colour is on. It reports onColorChangeFinish at the
     * end, or at once when not animating.
     */
    private void fixColor(final int finalGoal,final boolean withAnim) {
        if(mFixColorAnim != null) {
            if(mFixColorAnim.isRunning()) {
                mFixColorAnim.cancel();
            }
        }
        if(withAnim) {
            mFixColorAnim = new ValueAnimator();
            mFixColorAnim.setIntValues(mColorGoal, finalGoal);
            mFixColorAnim.setInterpolator(new LinearInterpolator());
            mFixColorAnim.setDuration(1500);
            mFixColorAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int goal = (Integer) animation.getAnimatedValue();
                    mColorGoal = goal;
                    onCurrentGoalChange(mCurrentGoal, mColorGoal);
                    toPosition(mIsUseFixColor ? finalGoal : goal);
                }
            });
            mFixColorAnim.start();
            new MyAnimationListenerControll(mFixColorAnim){
                @Override
                public void onFinish() {
                    onColorChangeFinish();
                }
            };
        } else {
            toPosition(finalGoal);
            onColorChangeFinish();
        }
    }
    
    /**
     * Converts a goal to a seek time: goal 100 gives 0 ms (first keyframe, the blue set), goal 0
     * gives 5000 ms (last keyframe, red), and goal 75 gives 5000 * 0.25 = 1250 ms. Seeking a
     * never-started animator fires its update listeners, which is how the colour gets recomputed.
     */
    private void toPosition(int goal) {
        long time = (long) (DURATION * ((100 - goal) / 100f));
        mRedAnimator.setCurrentPlayTime(time);
        mGreenAnimator.setCurrentPlayTime(time);
        mBlueAnimator.setCurrentPlayTime(time);
    }

    /**
     * Identity here; a subclass may map a goal to the value the colour should settle on, and both
     * the direction check in setGoal and fixColor use that mapping.
     */
    protected int getFinalGoal(int goal) {
        return goal;
    }

    protected void onCurrentGoalChange(int goal, int colorGoal) {
    }

    protected void onColorChange(int colors[]) {
    }

    protected void onColorChangeFinish() {
    }
}
