/*
 * Paints a stateful background drawable behind a RelativeLayout's children, inset by the padding.
 * A pre-draw listener, registered only while the card is attached, recomputes mBounds from the
 * current size before every frame. dispatchDraw then sizes and draws the background before the
 * children, and press state is passed to the drawable when isPressEnabled is set.
 */
package com.alterel.ui.resultpage.item;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import com.speed.booster.cn.R;

public class PlayCard extends RelativeLayout {
	Drawable mBG;
	Rect mBounds = new Rect();
	boolean isPressEnabled = true;
	private ViewTreeObserver.OnPreDrawListener mPreDrawListener;

	public PlayCard(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public PlayCard(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public PlayCard(Context context) {
		super(context);
		init();
	}

	protected void init() {
		mBG = getResources().getDrawable(R.drawable.playcard_bg);
		mPreDrawListener =
				new ViewTreeObserver.OnPreDrawListener() {
					@Override
					public boolean onPreDraw() {
						// This runs on every pre-draw, so size changes are picked up; for example
						// width 300 with 10 px side padding gives left 10 and right 290.
						mBounds.set(getPaddingLeft(), getPaddingTop(),
								getWidth() - getPaddingRight(), getHeight()
										- getPaddingBottom());

						return true;
					}
				};
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Adding here and removing on detach keeps exactly one registration per attachment.
		getViewTreeObserver().addOnPreDrawListener(mPreDrawListener);
	}

	@Override
	protected void onDetachedFromWindow() {
		getViewTreeObserver().removeOnPreDrawListener(mPreDrawListener);
		super.onDetachedFromWindow();
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		Drawable d = mBG;
		// Only the pressed state is forwarded, and any other state maps to an empty set. With
		// isPressEnabled false the drawable keeps whatever state it had last.
		if (d != null && d.isStateful() && isPressEnabled) {
			int[] is = {};

			if (isPressed()) {
				is = new int[] { android.R.attr.state_pressed };
			}
			d.setState(is);
			invalidate();
		}

	}

	/**
	 * Turns on anti-aliasing, bitmap filtering and dithering for everything drawn in dispatchDraw,
	 * children included.
	 */
	PaintFlagsDrawFilter paintFilter = new PaintFlagsDrawFilter(0,
			Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);

	@Override
	protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
		return super.drawChild(canvas, child, drawingTime);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		canvas.setDrawFilter(paintFilter);
		mBG.setBounds(mBounds);
		// Below API 14 the canvas is clipped to mBounds with no save and restore, so the children
		// are clipped too.
		if (Build.VERSION.SDK_INT < 14) {
			canvas.clipRect(mBounds);
			mBG.draw(canvas);
		} else {
			mBG.draw(canvas);
		}
		super.dispatchDraw(canvas);
	}
}
