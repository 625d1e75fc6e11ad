/*
 * Shows battery state as a coloured header whose background, shield icon, percentage text and
 * caption all follow three fields set by setParam. Call setParam before reInit or startColorAnim,
 * since both read those fields and calculateColor picks the colour from them. reInit applies the
 * state at once. startColorAnim blends the background to the new colour and fades the caption out
 * and back in while the other views change. startLowBatteryAnim runs a fixed orange-to-red blend
 * while the percentage counts down to the current level.
 */
package com.alterel.boost.acc.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alterel.boost.R;
import com.alterel.boost.lowbatterymode.LBMDataWrapper;
import com.nineoldandroids.animation.ArgbEvaluator;
import com.nineoldandroids.animation.ObjectAnimator;

public class LowBatteryModeHeaderView extends RelativeLayout {
    
    private static final String TAG = "LowBatteryModeHeaderView";

    /**
     * Opaque ARGB colours; reInitShield tests for RED by exact equality, so changing one of these
     * also changes which shield is picked.
     */
    public static int RED = 0xffff4153;
    public static int ORANGE = 0xffffa500; 
    public static int GREEN = 0xff57bf46;
    /**
     * Percentage bounds: below 20 counts as red, 20 up to 59 as orange, but only when low mode is
     * off.
     */
    public static final int BATTERY_DIVIDLINE1 = 20;
    public static final int BATTERY_DIVIDLINE2 = 60;

    private TextView mPreModeText;
    private TextView mBatteryText;
    private ImageView mBatteryIcon;
    private ImageView mProtectIcon;
    private ImageView mCharingIcon;
    /**
     * Colour last applied or animated towards; startColorAnim compares against it, and
     * reInitShield reads it, so it must be set before the shield is refreshed.
     */
    private int mCurrentColor;
    private Context mContext;
    private boolean mLowMode;
    private boolean mCharging;
    private int mCurrBattery;
    /**
     * Length in milliseconds of both animations in startLowBatteryAnim, which run together.
     */
    private final long LOWBATTERY_ANIM_DURATION = 1600; 
    
    public LowBatteryModeHeaderView(Context context) {
        super(context);
        init(context);
    }

    public LowBatteryModeHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LowBatteryModeHeaderView(Context context, AttributeSet attrs, int defStyle)  {
        super(context, attrs, defStyle);
        init(context);
    }
    
    /**
     * Only stores the values; nothing on screen changes until reInit or startColorAnim is called.
     */
    public void setParam(boolean lowMode, boolean charging, int currBattery) {
        mLowMode = lowMode;
        mCharging = charging;
        mCurrBattery = currBattery;
    }
    
    public void reInit() {
        // The colour is stored first because reInitShield reads mCurrentColor to choose the
        // shield.
        mCurrentColor = calculateColor();
        this.setBackgroundColor(mCurrentColor);
        reInitShield();
        reInitBatteryData();
        reInitSubDetail();
    }
    
    /**
     * Charging wins, then a data state of 2 or a low level with low mode off gives red. Example:
     * low mode off at 45 gives orange; low mode on at 10 gives green unless the data state is 2.
     */
    private int calculateColor() {
        int color;
        if (mCharging) {
            color = GREEN;
        } else if (LBMDataWrapper.getInst().getCurrDataState() == 2
                || (!mLowMode && mCurrBattery < BATTERY_DIVIDLINE1)) {
            color = RED;
        } else {
            if (!mLowMode && mCurrBattery >= BATTERY_DIVIDLINE1 
                   && mCurrBattery < BATTERY_DIVIDLINE2) {
                color = ORANGE;
            } else {
                color = GREEN;
            }
        }
        return color;
    }
    
    private void reInitBatteryData() {
        if (mCharging) {
            mCharingIcon.setVisibility(View.VISIBLE);
            mBatteryText.setVisibility(View.GONE);
        } else {
            mCharingIcon.setVisibility(View.GONE);
            mBatteryText.setVisibility(View.VISIBLE);
            mBatteryText.setText(mCurrBattery + "%");
        }
    }
    
    /**
     * Example: not charging, low mode off, 15 gives title_1, 70 gives title_4; low mode on at any
     * level gives title_2.
     */
    private void reInitSubDetail() {
        if (mCharging) {
            mPreModeText.setText(mContext.getString(R.string.boost_tag_low_mode_setting_header_title_3));
        } else if (!mLowMode) {
            if (mCurrBattery < BATTERY_DIVIDLINE1) {
                mPreModeText.setText(mContext.getString(R.string.boost_tag_low_mode_setting_header_title_1));
            } else {
                mPreModeText.setText(mContext.getString(R.string.boost_tag_low_mode_setting_header_title_4));
            }
        } else {
            mPreModeText.setText(mContext.getString(R.string.boost_tag_low_mode_setting_header_title_2));
        }
        mPreModeText.setVisibility(View.VISIBLE);
    }
    
    /**
     * The shield shows only in low mode, with the alert drawable when the current colour is red.
     */
    private void reInitShield() {
        if (mLowMode) {
            if (mCurrentColor == RED) {
                mProtectIcon.setBackgroundResource(R.drawable.icon_shield_alert);
            } else {
                mProtectIcon.setBackgroundResource(R.drawable.icon_shield_normal);
            }
            mProtectIcon.setVisibility(View.VISIBLE);
        } else {
            mProtectIcon.setVisibility(View.GONE);
        }
    }
    
    /**
     * Inflating with this as root attaches the layout to this view, so the lookups below search
     * the inflated children.
     */
    private void init(Context context) {
        mContext = context;
        View rootview = LayoutInflater.from(context).inflate(R.layout.boost_tag_power_low_header,this);
        mPreModeText = (TextView)rootview.findViewById(R.id.premode_text);
        mBatteryText = (TextView)rootview.findViewById(R.id.battery_text);
        mBatteryIcon = (ImageView)rootview.findViewById(R.id.battery_icon);
        mProtectIcon = (ImageView)rootview.findViewById(R.id.protect_icon);
        mCharingIcon = (ImageView)rootview.findViewById(R.id.charging_icon);
    }
    
    /**
     * mCurrentColor is updated before the blend starts, so a second call during the blend compares
     * against the target and does not restart it.
     */
    public void startColorAnim(final long duration) {
        int fromColor = mCurrentColor;
        int toColor = calculateColor();
        if (fromColor != toColor) {
            mCurrentColor = toColor;
            // The animator sets backgroundColor through setBackgroundColor, and ArgbEvaluator
            // blends each channel instead of the raw int.
            ObjectAnimator translationUp = ObjectAnimator
                    .ofInt(this, "backgroundColor",
                            new int[] {fromColor ,toColor });
            translationUp.setDuration(duration);
            translationUp.setEvaluator(new ArgbEvaluator());
            translationUp.start();
        }
        
        // While charging, the views switch at once with no caption fade.
        if (mCharging) {
            mCharingIcon.setVisibility(View.VISIBLE);
            mBatteryText.setVisibility(View.GONE);
            mPreModeText.setVisibility(View.VISIBLE);
            mPreModeText.setText(mContext.getString(R.string.boost_tag_low_mode_setting_header_title_3));
            reInitShield();
        } else {
            // The caption fades out over a third of the time and back in over the rest; integer
            // division with 1600 gives 533 ms out and 1066 ms in.
            AlphaAnimation alphaAnimation = getAlphaAnim(1f, 0f, duration/3, true);
            alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {}
                
                @Override
                public void onAnimationRepeat(Animation animation) {}
                
                @Override
                public void onAnimationEnd(Animation animation) {
                    // The views are updated only after the fade-out ends, so the new caption
                    // appears while it is hidden.
                    reInitShield();
                    reInitBatteryData();
                    reInitSubDetail();
					mPreModeText.startAnimation(getAlphaAnim(0f, 1f, duration/3*2, true));
                }
            });
            mPreModeText.startAnimation(alphaAnimation);
        }
    }
    
    private AlphaAnimation getAlphaAnim(float fromAlpha, float toAlpha, 
            long duration, boolean fillAfter) {
        AlphaAnimation alphaAnimation = new AlphaAnimation(fromAlpha, toAlpha);
        alphaAnimation.setDuration(duration);
        alphaAnimation.setFillAfter(fillAfter);
        return alphaAnimation;
    }
    
    /**
     * mCurrentColor is left unchanged here, so a later startColorAnim compares against the value
     * from before this blend.
     */
    public void startLowBatteryAnim() {
        ObjectAnimator backgroundAnim = ObjectAnimator.ofInt(this, "backgroundColor",
                new int[]{ORANGE, RED});
        backgroundAnim.setEvaluator(new ArgbEvaluator());
        backgroundAnim.setDuration(LOWBATTERY_ANIM_DURATION);

        // The percentage text counts from 40 to the stored level over the same time as the colour
        // blend.
        BatteryAnim batteryAnim = new BatteryAnim(mBatteryText, 40, mCurrBattery);
        batteryAnim.setDuration(LOWBATTERY_ANIM_DURATION);
        mBatteryText.setAnimation(batteryAnim);
        batteryAnim.start();
        backgroundAnim.start();
    }

    class BatteryAnim extends Animation {
        private int mFrom;
        private int mTo;
        private TextView mView;
        public BatteryAnim(TextView view , int from, int to) {
            mFrom = from;
            mTo = to;
            mView = view;
        }
        
        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            // Linear interpolation truncated to int; from 40 to 15 at time 0.5 gives 40 - 25 * 0.5
            // = 27.5, shown as 27%.
            int currTo = (int) (mFrom - (mFrom - mTo) * interpolatedTime);
            mView.setText(currTo + "%");
        }
    }
}
