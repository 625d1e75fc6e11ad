/*
 * Listens for the end of a first rotation on a ShadowSizeView. Unless the controller reports the
 * result as shown, it swaps in the freeable size and new text and plays a 300 ms second rotation.
 * If the result is showing at either step, the view is cleared and hidden instead. Controller
 * state is re-read at each step and updated through setFreeableSizeState.
 */
package com.alterel.ui.process;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.DecelerateInterpolator;

import com.alterel.commonactivity.Rotate3dAnimation;
import com.alterel.ui.widget.ShadowSizeView;

public class DisplayNextView implements AnimationListener {
	private final float mStart;
	private final float mEnd;
	private ShadowSizeView mRotateView;
	private long mFreeableSize;
	private SunshineController mController;
	private String mChangedText;

	public DisplayNextView(SunshineController controller, ShadowSizeView imgView, float start, float end, long size,
			String text) {
		mRotateView = imgView;
		mStart = start;
		mFreeableSize = size;
		mController = controller;
		mEnd = end;
		mChangedText = text;
	}

	public void onAnimationEnd(Animation animation) {
		if (mRotateView == null || mController == null)
			return;

		// Posting SwapViews defers the content swap until after this animation callback returns,
		// instead of running it inside it.
		if (!mController.isShowResult())
			mRotateView.post(new SwapViews(mStart, mEnd));
		else {
			mRotateView.clearAnimation();
	   		mRotateView.setVisibility(View.GONE);
		}
	}

	public void onAnimationRepeat(Animation animation) {
	}
	
	public void onAnimationStart(Animation animation) {
	}
	
	private final class SwapViews implements Runnable {
		private final float mStart;
		private final float mEnd;

		public SwapViews(float start, float end) {
			mStart = start;
			mEnd = end;
		}

		public void run() {
			if (null == mRotateView) {
				return;
			}
			
			final float centerX = mRotateView.getWidth() / 2.0f;
			final float centerY = mRotateView.getHeight() / 2.0f;
			
			if (mController.isShowResult()) {
			    mRotateView.clearAnimation();
			} else {
				mRotateView.DirectSetSize(mFreeableSize);
				mRotateView.setText(mChangedText);
				mController.setFreeableSizeState(true, mFreeableSize);
				// Both angles are shifted by 270 degrees around the view centre, which is measured
				// when the runnable runs.
				Rotate3dAnimation rotation = new Rotate3dAnimation(mStart + 90 * 3, mEnd + 90 * 3,
						centerX, centerY, 90*4f, false);
				rotation.setDuration(300);
				rotation.setFillAfter(true);
				rotation.setInterpolator(new DecelerateInterpolator());
				rotation.setAnimationListener(new AnimationListener() {

					public void onAnimationEnd(Animation animation) {
						mRotateView.clearAnimation();

						if (!mController.isShowResult()) {
							// Freeable-size state is set both before and after the second
							// rotation, unless the result view appeared in between, in which case
							// the view is hidden.
							mController.setFreeableSizeState(true, mFreeableSize);
						} else {
							mRotateView.setVisibility(View.GONE);
						}
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationStart(Animation animation) {
					}
					
				});
				mRotateView.startAnimation(rotation);
			}
		}
	}
}
