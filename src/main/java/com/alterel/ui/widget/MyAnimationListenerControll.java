package com.alterel.ui.widget;

import com.nineoldandroids.animation.Animator;

/**
 * Listens to one animator and calls onFinish when it ends on its own; an animator that is
 * cancelled does not call it.
 */
public abstract class MyAnimationListenerControll implements Animator.AnimatorListener {
    private boolean mCanceled = false;

    public MyAnimationListenerControll(Animator animator) {
        if (animator != null) {
            animator.addListener(this);
        }
    }

    public abstract void onFinish();

    @Override
    public void onAnimationStart(Animator animation) {
        mCanceled = false;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        animation.removeListener(this);
        if (!mCanceled) {
            onFinish();
        }
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        mCanceled = true;
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }
}
