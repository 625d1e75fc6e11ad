/*
 * Header of the result page; it shows the fields of a ResultPadInfo and plays a chained entrance
 * animation. setInfo binds the data and the finish listener, and must come before startAnima,
 * because the animation chain reads mPadInfo. startAnima moves the icon in. When that ends, three
 * things start together: the title, size and total text move in, four stars animate 100 ms apart,
 * and the swipe intro hint begins. The end of the total text's animation fires
 * HeaderAnimaFinishL.onFinished. The intro hint replays on a timer until mIntroRunableCount passes
 * 2, and clear() cancels any pending replay and hides the hint.
 */
package com.alterel.ui.resultpage.lite;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alterel.common.Commons;
import com.alterel.ui.anim.AnimationListenerAdapter;
import com.alterel.ui.resultpage.ResultPadInfo;
import com.alterel.util.DimenUtils;
import com.ixvatra.security.MoSecurityApplication;
import com.speed.booster.cn.R;

public class ResultHeader extends RelativeLayout {
    private ImageView mIcon;//标题icon
    private TextView mTitle;//标题
    private TextView mTotal;//总共显示大小或其他东西
    private RelativeLayout mIconLayout;
    private RelativeLayout mCleanRl;//这个View是容纳标题和大小
    private TextView mCleanNumber;//大小
    private TextView mCleanUnit;//大小旁边的单位
    private ResultPadInfo mPadInfo;//显示需要的一些字段
    /**
     * Counts intro plays: it is incremented before each start and never reset, so clear() runs
     * after the third play ends (count 3 > 2).
     */
    private int mIntroRunableCount = 0;//引导拖动动画已执行的次数
    /**
     * 头部动画结束的回调
     *
     */
    public interface HeaderAnimaFinishL {
        void onFinished();
    }

    private HeaderAnimaFinishL mL;

    public ResultHeader(Context context) {
        this(context, null);
    }

    public ResultHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.result_view_header, this);
        init();
    }

    public void setInfo(ResultPadInfo padInfo, HeaderAnimaFinishL l) {
        mPadInfo = padInfo;
        mL = l;
        // initView reads mPadInfo right away, so padInfo must be non-null.
        initView();
    }

    private void initView() {
        // The icon background is set only for a positive resource id; otherwise the layout's
        // default stays.
        if (mPadInfo.mIconId > 0) {
            mIcon.setBackgroundResource(mPadInfo.mIconId);
        }
        mTitle.setText(mPadInfo.mTitle);
        // With a unit, the number gets the asset font and a separate unit label. Without one,
        // plain subtitle text is shown at 16sp, its margins are adjusted and the unit view is
        // removed from layout.
        if (mPadInfo.mHasUnit) {
            Typeface typeface = Typeface.createFromAsset(MoSecurityApplication.getInstance().getAssets(), "fonts/GothamBook_number.ttf");
            mCleanNumber.setTypeface(typeface);
            mCleanNumber.setText(mPadInfo.mNumberSubTitle);
            mCleanUnit.setText(mPadInfo.mUnitSubTitle);
        } else {
            mCleanNumber.setTextSize(16f);
            mCleanNumber.setText(mPadInfo.mSubTitle);
            DimenUtils.updateLayoutMargin(mCleanNumber, DimenUtils.dp2px(5), -3, -3, -3);
            mCleanUnit.setVisibility(View.GONE);
        }

        mTotal.setText(mPadInfo.mDescText);
        if (!mPadInfo.mShowShareButton) {
            // Removing all compound drawables hides the share icon on the total text when sharing
            // is off.
            mTotal.setCompoundDrawables(null, null, null, null);
        }
    }

    private void init() {
        mIcon = ((ImageView) findViewById(R.id.result_header_icon));
        mTitle = ((TextView) findViewById(R.id.result_header_title));
        mTotal = ((TextView) findViewById(R.id.total));
        mIconLayout = (RelativeLayout) findViewById(R.id.header_icon_layout);
        mCleanRl = (RelativeLayout) findViewById(R.id.clean_layout);
        mCleanNumber = (TextView) findViewById(R.id.clean_number);
        mCleanUnit = (TextView) findViewById(R.id.clean_unit);
        // introView is the view the intro hint animations run on.
        introView = (LinearLayout) findViewById(R.id.header_sliding_intro);
    }

    public void startAnima() {
        startIconAnima();
    }

    /**
     * 开启星空动画
     */
    private void startStarAnimation() {
        AnimationSet firAnim = (AnimationSet) AnimationUtils.loadAnimation(getContext(), R.anim.result_start_animation);
        // Each star loads its own copy of the animation, so each can carry a different start
        // offset (0, 100, 200, 300 ms).
        AnimationSet secAnim = (AnimationSet) AnimationUtils.loadAnimation(getContext(), R.anim.result_start_animation);
        secAnim.setStartOffset(100);
        AnimationSet thiAnim = (AnimationSet) AnimationUtils.loadAnimation(getContext(), R.anim.result_start_animation);
        thiAnim.setStartOffset(200);
        AnimationSet fouAnim = (AnimationSet) AnimationUtils.loadAnimation(getContext(), R.anim.result_start_animation);
        fouAnim.setStartOffset(300);
        findViewById(R.id.first_star).startAnimation(firAnim);
        findViewById(R.id.second_star).startAnimation(secAnim);
        findViewById(R.id.three_star).startAnimation(thiAnim);
        findViewById(R.id.four_star).startAnimation(fouAnim);
    }

    /**
     * 开启icon逐渐展示的动画
     */
    private void startIconAnima() {
        if (mIconLayout != null) {
            Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.result_icon_move_in);
            mIconLayout.setAnimation(anim);
            mIconLayout.setVisibility(View.VISIBLE);
            anim.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // These three start together, only after the icon has finished moving in.
                    startTitleAndSizeAnima();
                    startStarAnimation();
                    startIntroAnim();
                }
            });
        }
    }

    /**
     * 显示标题和大小的动画
     */
    private void startTitleAndSizeAnima() {
        mCleanRl.setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.result_title_move_in));
        mCleanRl.setVisibility(View.VISIBLE);
        mTitle.setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.result_title_move_in));
        mTitle.setVisibility(View.VISIBLE);
        Animation mTotalAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.result_share_move_in);
        mTotalAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (mL != null) {
                    // The finish callback is tied to the total text's animation, not the stars or
                    // the intro hint.
                    mL.onFinished();
                }
            }
        });
        mTotal.setAnimation(mTotalAnimation);
        mTotal.setVisibility(View.VISIBLE);
    }

    public void clear() {
        this.clearAnimation();
        if (introView != null) {
            // introRunnable is posted on this view and repeatIntroRunnable on introView, so each
            // must be removed from the view that queued it.
            removeCallbacks(introRunnable);
            if(repeatIntroRunnable!=null){
                introView.removeCallbacks(repeatIntroRunnable);
            }
            introView.clearAnimation();
            introView.setVisibility(View.GONE);
        }
    }

    void startIntroAnim() {
        if (mPadInfo != null) {
            // Fewer than two groups skips the hint entirely; null groups do not skip it.
            if (mPadInfo.groups != null && mPadInfo.groups.size() < 2) {
                return;
            }
        }
        if (introView != null) {
            // The hint becomes visible before the page check, so for other mFromPage values it
            // shows but never animates or hides itself.
            introView.setVisibility(View.VISIBLE);
        }
        if (mPadInfo.mFromPage == 2
                || mPadInfo.mFromPage == 3
                || mPadInfo.mFromPage == 1) {
            postDelayed(introRunnable, 200);//延时
        }
    }

    private LinearLayout introView;
    Runnable repeatIntroRunnable;
    Runnable introRunnable = new Runnable() {
        @Override
        public void run() {
            // Screens of height 480 or less move the hint up 10% of its own height instead of 30%.
            final boolean small = Commons.getScreenHeight(MoSecurityApplication.getInstance()) <= 480;
            Animation translate = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, small ? -0.1f : -0.3f
            );
            translate.setDuration(500);

            Animation alpha = new AlphaAnimation(1, 0);
            // The fade starts as the 500 ms move ends, so one play lasts 800 ms.
            alpha.setStartOffset(500);
            alpha.setDuration(300);

            // With false, each child keeps its own interpolator. Fill-after leaves the hint moved
            // and transparent between plays.
            final AnimationSet animationSet = new AnimationSet(false);
            animationSet.addAnimation(translate);
            animationSet.addAnimation(alpha);
            animationSet.setFillAfter(true);
            animationSet.setAnimationListener(new AnimationListenerAdapter(){
                @Override
                public void onAnimationEnd(Animation animation) {
                    // Trace: the first play sets the count to 1; ends at 1 and 2 schedule replays
                    // 500 ms later, raising it to 2 and 3; the end at 3 calls clear().
                    if(mIntroRunableCount>2){
                        clear();
                    }else{
                        repeatIntroRunnable = new Runnable() {
                            @Override
                            public void run() {
                                mIntroRunableCount++;
                                // The same AnimationSet is restarted, so the listener and
                                // fill-after settings carry over to every replay.
                                introView.startAnimation(animationSet);
                            }
                        };
                        introView.postDelayed(repeatIntroRunnable,500);
                    }
                }
            });
            mIntroRunableCount++;
            introView.startAnimation(animationSet);
        }
    };
}
