/*
 * Moves the span text's baseline by half the gap between a drawable's intrinsic height and the
 * font ascent, in the same way for measuring and for drawing; a height of 60 with an ascent of 40
 * lowers baselineShift by 10, which raises the text.
 */
package com.alterel.ui.widget;

import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

public class CenterableAffectingSpan extends MetricAffectingSpan{

	int mDrawableH;

	public CenterableAffectingSpan(Drawable drawable) {
		if (drawable != null) {
			mDrawableH = drawable.getIntrinsicHeight();
		}
	}

	@Override
	public void updateDrawState(TextPaint tp) {
		float ch = -tp.getFontMetrics().ascent;
		float shift = ( mDrawableH - ch ) / 2;
		tp.baselineShift = (int) (tp.baselineShift - shift);
	}

	@Override
	public void updateMeasureState(TextPaint tp) {
		float ch = -tp.getFontMetrics().ascent;
		float shift = ( mDrawableH - ch ) / 2;
		tp.baselineShift = (int) (tp.baselineShift - shift);
	}
}
