/*
 * Plays a chain of six bursts of white rays. After the first layout, the view's size is turned
 * into six sets of burst size and centre. playAnim then starts two drawables that hand off to each
 * other: each plays a burst and, late in its fade, starts the other on the next set, with both
 * sharing one counter, playTime. Both drawables paint with the view's single mPaint, so whichever
 * animation updates last sets the alpha for both.
 */
package com.alterel.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;

import com.alterel.common.Commons;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ValueAnimator;

public class CelebrateView extends View {

	private float mWidth = 0;
	private float mHeight = 0;
	private Paint mPaint;
	private float[] mPlayData;
	private int playTime = 0;
	private CelebrateDrawable mCelebrateD1 = null;
	private CelebrateDrawable mCelebrateD2 = null;

	public CelebrateView(Context context) {
		this(context, null);
	}

	public CelebrateView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		mPaint = new Paint();
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(Commons.dip2px(getContext(), 3));
		mPaint.setColor(Color.WHITE);
		// Sizes are only known after layout, so the data is built on the first global layout, and
		// the listener then removes itself so that it runs once.
		getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						mWidth = getWidth();
						mHeight = getHeight();
						setData();
						getViewTreeObserver().removeGlobalOnLayoutListener(this);
					}
				});

	}

	private void setData() {
		// Six triples of (burst size, centre x, centre y); for a view 300 high, the first is size
		// 100 with centre (105, 150).
		mPlayData = new float[18];
		mPlayData[0] = mHeight / 3;
		mPlayData[1] = mHeight / 4 + mHeight / 10;
		mPlayData[2] = mHeight / 2;

		mPlayData[3] = mHeight / 4;
		mPlayData[4] = mWidth / 2 - mHeight / 2;
		mPlayData[5] = mHeight / 5;

		mPlayData[6] = mHeight / 5;
		mPlayData[7] = mWidth / 2 + mHeight / 2;
		mPlayData[8] = mHeight / 9;

		mPlayData[9] = mHeight / 3;
		mPlayData[10] = mWidth - mHeight / 4;
		mPlayData[11] = mHeight / 3;

		mPlayData[12] = mHeight / 4;
		mPlayData[13] = mWidth - mHeight / 4;
		mPlayData[14] = mHeight * 3 / 4;

		mPlayData[15] = mHeight / 5;
		mPlayData[16] = mHeight / 4;
		mPlayData[17] = mHeight / 2;
	}

	/**
	 * Needs mPlayData, so it must run after the first layout. D1 plays triple 0; each hand-off
	 * increments playTime and starts triple playTime in the other drawable, until playTime reaches
	 * 6, where 6*3+2 = 20 is no longer below 18.
	 */
	public void playAnim() {
		mCelebrateD1 = new CelebrateDrawable() {
			@Override
			protected void onPlayFinished() {
				playTime++;
				if (playTime * 3 + 2 < mPlayData.length) {
					mCelebrateD2.update(mPlayData[playTime * 3],
							mPlayData[playTime * 3 + 1], mPlayData[playTime * 3 + 2]);
				}
			}
		};

		mCelebrateD2 = new CelebrateDrawable() {
			@Override
			protected void onPlayFinished() {
				playTime++;
				if (playTime * 3 + 2 < mPlayData.length) {
					mCelebrateD1.update(mPlayData[playTime * 3],
							mPlayData[playTime * 3 + 1], mPlayData[playTime * 3 + 2]);
				}
			}
		};

		mCelebrateD1.update(mPlayData[0], mPlayData[1], mPlayData[2]);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// Nothing is drawn before layout has set the size.
		if (0 != mWidth) {
			if (mCelebrateD1 != null) {
				mCelebrateD1.draw(canvas);
			}

			if (mCelebrateD2 != null) {
				mCelebrateD2.draw(canvas);
			}
		}
	}

	private class CelebrateDrawable extends Drawable {
		private float mCenterX = 0;
		private float mCenterY = 0;
		private float mMyWidth = 0;
		private float mCeleOffset = 0;

		/**
		 * Makes onPlayFinished fire once per burst; it is reset when the animator set ends.
		 */
		private boolean isCall = false;

		public void update(float width, float centerX, float centerY) {
			mCenterX = centerX;
			mCenterY = centerY;
			mMyWidth = width;
			initAnim();
		}

		private void initAnim() {

			// The offset grows to a fifth of the burst size, moving the rays outward while they
			// fade.
			ValueAnimator anim = ValueAnimator.ofFloat(0, mMyWidth / 5);
			anim.setDuration(734);
			anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animator) {
					float value = (Float) animator.getAnimatedValue();
					mCeleOffset = value;
					invalidate();

				}
			});

			ValueAnimator alpha = ValueAnimator.ofFloat(1, 0);
			alpha.setDuration(734);
			alpha.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animator) {
					float alpha = (Float) animator.getAnimatedValue();
					mPaint.setAlpha((int) (255 * alpha));
					// The hand-off happens once the fade passes a random point between 75% and
					// 95%, so the next burst overlaps the end of this one by a varying amount.
					if (animator.getAnimatedFraction() > 0.75 + Math.random() * 0.2
							&& !isCall) {
						isCall = true;
						onPlayFinished();
					}
				}

			});

			AnimatorSet set = new AnimatorSet();
			set.playTogether(anim, alpha);
			set.start();
			set.addListener(new Animator.AnimatorListener() {
				@Override
				public void onAnimationStart(Animator animator) {
				}

				@Override
				public void onAnimationRepeat(Animator animator) {
				}

				@Override
				public void onAnimationEnd(Animator animator) {
					isCall = false;
				}

				@Override
				public void onAnimationCancel(Animator animator) {
				}
			});
		}

		@Override
		public void draw(Canvas canvas) {

			// Nine rotations of 45 degrees each; 0 and 360 coincide, which gives eight distinct
			// rays.
			for (int i = 0; i < 9; i++) {
				drawLine(i * 45, canvas);
			}

		}

		@Override
		public void setAlpha(int alpha) {
		}

		@Override
		public void setColorFilter(ColorFilter cf) {
		}

		@Override
		public int getOpacity() {
			return 0;
		}

		private void drawLine(int degree, Canvas canvas) {
			canvas.save();
			canvas.rotate(degree, mCenterX, mCenterY);
			// Each ray runs from 3/10 of the size plus the offset out to 1/2 of the size plus a
			// third of the offset, so it shortens as it moves out: for size 100 it goes from 30–50
			// at the start to 50–56.7 at the full offset of 20.
			canvas.drawLine(mCenterX,
					mCenterY - ((mMyWidth / 2) * 3 / 5) - mCeleOffset, mCenterX,
					mCenterY - mMyWidth / 2 - mCeleOffset / 3, mPaint);
			canvas.restore();
		}

		/**
		 * Does nothing here; the two instances made in playAnim override it to pass the chain on.
		 */
		protected void onPlayFinished() {

		}

	}

}
