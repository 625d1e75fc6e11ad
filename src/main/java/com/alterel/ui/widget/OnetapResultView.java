/*
 * Shows a one-tap cleaning result panel, inflated from onetap_clean_result_layout into this
 * LinearLayout. The constructor inflates it and looks up two icons and two text views. Callers
 * then set the title and subtitle, and run showWithAnim to bring the panel in or dismissWithAnim
 * to fade it out. Either call can take a listener that acts when the animation ends.
 */
package com.alterel.ui.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.speed.booster.cn.R;

/**
 * Result view
 */
public class OnetapResultView extends LinearLayout {

    private ImageView mResultLeftImg;

    private ImageView mResultRightImg;

    private TextView mResultTitleTv;

    private TextView mResultSubTitleTv;

    public OnetapResultView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.onetap_clean_result_layout, this);
        mResultLeftImg = (ImageView) findViewById(R.id.result_left_icon);
        mResultRightImg = (ImageView) findViewById(R.id.result_right_icon);
        mResultTitleTv = (TextView) findViewById(R.id.result_title);
        mResultSubTitleTv = (TextView) findViewById(R.id.result_subtitle);
    }

    /**
     * A null or empty argument leaves that text view unchanged, so one line can be updated without
     * touching the other.
     */
    public void setResultText(CharSequence titleString, CharSequence suttitleString) {
        if (!TextUtils.isEmpty(titleString)) {
            mResultTitleTv.setText(titleString);
        }
        if (!TextUtils.isEmpty(suttitleString)) {
            mResultSubTitleTv.setText(suttitleString);
        }
    }

    /**
     * Moves the view from 200 pixels below its laid-out position up to it while raising alpha from
     * 0.1 to 1. Both run over the same duration because the set's duration applies to each
     * animator it plays.
     */
    public void showWithAnim(long duration, Animator.AnimatorListener animListener) {
        ObjectAnimator resultAnim = ObjectAnimator.ofFloat(this, "translationY", new float[]{
                200,0
        });
        ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(this, "alpha", new float[]{
                0.1f, 1f
        });
        AnimatorSet animSet = new AnimatorSet();
        animSet.setDuration(duration);
        animSet.playTogether(resultAnim, alphaAnim);
        if (animListener != null) {
            animSet.addListener(animListener);
        }
        animSet.start();
    }

    /**
     * Only alpha is animated, down to 0. The view keeps its visibility and its layout space, so
     * hiding or removing it is left to the listener.
     */
    public void dismissWithAnim(long duration, Animator.AnimatorListener animListener) {
        ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(this,"alpha",new float[]{
                1f,0.0f
        });
        alphaAnim.setDuration(duration);
        if (animListener != null) {
            alphaAnim.addListener(animListener);
        }
        alphaAnim.start();
    }
}
