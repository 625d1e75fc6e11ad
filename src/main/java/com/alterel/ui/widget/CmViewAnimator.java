package com.alterel.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ViewAnimator;

/**
 * A ViewAnimator that shows one child at a time. Switching to a child that is a ViewStub inflates
 * it in place.
 */
public class CmViewAnimator extends ViewAnimator {

    public CmViewAnimator(Context context) {
        super(context);
    }

    public CmViewAnimator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Out-of-range indexes are ignored instead of wrapping round.
     */
    @Override
    public void setDisplayedChild(int whichChild) {
        if (whichChild < 0 || whichChild >= getChildCount() || whichChild == getDisplayedChild()) {
            return;
        }
        super.setDisplayedChild(whichChild);
    }
}
