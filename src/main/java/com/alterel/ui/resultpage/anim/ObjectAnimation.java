package com.alterel.ui.resultpage.anim;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * A view animation that only moves a number from one value to another and redraws its view on
 * each frame; the view reads the number with getValue() while drawing.
 */
public class ObjectAnimation extends Animation implements Valuable {
	private final View mView;
	private final float mFrom;
	private final float mTo;
	private float mValue;
	private int mStep;

	public ObjectAnimation(View view, float from, float to) {
		mView = view;
		mFrom = from;
		mTo = to;
		mValue = from;
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		mValue = mFrom + (mTo - mFrom) * interpolatedTime;
		mStep++;
		if (mView != null) {
			mView.invalidate();
		}
	}

	@Override
	public void setValue(float value) {
		mValue = value;
	}

	@Override
	public float getValue() {
		return mValue;
	}

	/**
	 * The number of frames applied so far.
	 */
	@Override
	public int getStep() {
		return mStep;
	}
}
