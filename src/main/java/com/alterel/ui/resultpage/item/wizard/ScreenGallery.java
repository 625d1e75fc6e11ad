package com.alterel.ui.resultpage.item.wizard;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

/**
 * Gallery that moves one card per fling instead of sliding freely over several.
 */
@SuppressWarnings("deprecation")
public class ScreenGallery extends Gallery {

	public ScreenGallery(Context context) {
		super(context);
	}

	public ScreenGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// A fling to the right shows the card on the left, and the other way round.
		onKeyDown(velocityX > 0 ? KeyEvent.KEYCODE_DPAD_LEFT : KeyEvent.KEYCODE_DPAD_RIGHT, null);
		return true;
	}
}
