/*
 * Adds only the constants WHITE, GREEN and DISABLE to Button; the constructors pass straight
 * through, so it behaves as a plain Button.
 */
package com.alterel.ui.resultpage.item;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class StateButton extends Button {
	public static final int WHITE = 0;
	public static final int GREEN = 1;
	public static final int DISABLE = 2;
	
	public StateButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	public StateButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public StateButton(Context context) {
		super(context);
	}
}
