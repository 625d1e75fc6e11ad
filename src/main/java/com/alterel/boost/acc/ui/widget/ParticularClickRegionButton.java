/*
 * A button that ignores presses starting in its left or right seventh of width. The whole gesture
 * that follows such a press is swallowed as well, until it ends. Presses in the middle go to the
 * normal Button handling.
 */
package com.alterel.boost.acc.ui.widget;

import android.content.Context;
import android.support.v4.view.MotionEventCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

public class ParticularClickRegionButton extends Button {
    /**
     * Set when a down was ignored; it makes later events of the same gesture skip the Button
     * handling.
     */
    private boolean isDownEventHandled = false;

    public ParticularClickRegionButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ParticularClickRegionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ParticularClickRegionButton(Context context) {
        super(context);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = true;
        switch (MotionEventCompat.getActionMasked(event)) {
            case MotionEvent.ACTION_DOWN:
                float x = event.getX();
                //ignore the event when it's touched in the region where the x position is from 0 to 1/7 of the button width,
                //or from 6/7 to 7/7 of the button width
                if (x < getWidth() / 7.0 || x > getWidth() * 6 / 7.0) {
                	// Returning true keeps this view receiving the rest of the gesture so that it
                	// can swallow it too.
                	handled = true;
                	isDownEventHandled = true;
                	break;
                }
                handled = super.onTouchEvent(event);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The up or cancel ends an ignored gesture and clears the flag so the next press
                // is judged afresh.
                if (isDownEventHandled) {
                	isDownEventHandled = false;
                	break;
                }
                handled = super.onTouchEvent(event);
                break; 
            default:
            	// Moves within an ignored gesture are consumed without reaching Button.
            	if (isDownEventHandled) {
            		break;
            	}
            	handled = super.onTouchEvent(event); 
        }
        return handled;
    }
}
