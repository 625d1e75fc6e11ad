/*
 * Draws two ring bitmaps spinning around the centre, a battery outline with a cap, a gradient fill
 * that fades out and back in, and a lightning-bolt path on top. onSizeChanged sizes every
 * rectangle once from the view width and the outer bitmap, then starts a repeating reverse
 * animation. Each animation step writes the shared alpha field and invalidates. Each onDraw turns
 * the time since the animation started into the ring angle. Bitmaps are recycled on detach, and
 * drawing checks for that before using them.
 */
package com.alterel.boost.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.alterel.boost.R;

public class CustomCircleView extends View {
	private Bitmap mBitmapOutCircle;
	private Bitmap mBitmapInnerCircle;

	/**
	 * Gap in pixels between the battery body and its stroked outline; the cap's bottom edge is
	 * also offset by it.
	 */
	private float mBatterOuterWidth=3;
	private float mBatteryHeight=0;
	private float mBatteryWidth=0;
	/**
	 * Battery height divided by battery width.
	 */
	private float mBatteryHWratio=1.7f;
	private float width=0;
	private float height=0;
	
	private RectF mRectBattery;//电池的框
	private RectF mRectBatteryOuter;//电池外面的框
	private RectF mRectBatteryTop;//电池头
	
	private RectF mRectOutCircle;
	private RectF mRectInnerCircle;
	
	private ScanningAnimation mAnimation;
	private float alpha=1.0f;
	private long startTime=0;
	
	public CustomCircleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		init();
	}
	
	private void init() {
		mBitmapOutCircle = BitmapFactory.decodeResource(getResources(), R.drawable.belt_progress_green_clockwise);
		mBitmapInnerCircle = BitmapFactory.decodeResource(getResources(),
				R.drawable.belt_progress_yellow_counterclockwise);
	}
	private void onRecycle(){
		if ((mBitmapOutCircle != null) && !mBitmapOutCircle.isRecycled()){
			mBitmapOutCircle.recycle();
			mBitmapOutCircle = null;
		}
		if ((mBitmapInnerCircle != null) && !mBitmapInnerCircle.isRecycled()){
			mBitmapInnerCircle.recycle();
			mBitmapInnerCircle = null;
		}
	}
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		onRecycle();
	}
	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Both measured dimensions get the same value, so the view is square, and onSizeChanged
		// uses the width for the height as well.
		setMeasuredDimension(widthMeasureSpec,widthMeasureSpec);
	}
	/**
	 * Lets geometry and animation be set up on the first size change only; later resizes keep the
	 * first rectangles.
	 */
	private boolean mbInited=false;
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if(!mbInited){
			mbInited=true;
			width=this.getWidth();
			height=this.getWidth();
			
			// Example: a 300 px wide outer bitmap gives a battery 100 px tall and about 58.8 px
			// wide.
			mBatteryHeight=mBitmapOutCircle.getWidth()/3;
			mBatteryWidth=mBatteryHeight/mBatteryHWratio;
			
			mRectBattery=new RectF(width/2-mBatteryWidth/2, height/2-mBatteryHeight/2, width/2+mBatteryWidth/2, height/2+mBatteryHeight/2);
			mRectBatteryOuter=new RectF(mRectBattery.left-mBatterOuterWidth, mRectBattery.top-mBatterOuterWidth, mRectBattery.right+mBatterOuterWidth, mRectBattery.bottom+mBatterOuterWidth);
			
			// Cap is half the battery width across and sits above the body. With a 58.8 px wide
			// battery it spans 29.4 px, from 14.7 px above the body's top edge down to 3 px above
			// it.
			mRectBatteryTop=new RectF(width/2-mBatteryWidth/4, height/2-mBatteryHeight/2-mBatteryWidth/4, width/2+mBatteryWidth/4, height/2-mBatteryHeight/2-mBatterOuterWidth);
			
			// Ring rectangles match the bitmap sizes and are centred, so the rings are drawn
			// unscaled.
			mRectOutCircle=new RectF(width/2-mBitmapOutCircle.getWidth()/2, height/2-mBitmapOutCircle.getHeight()/2, width/2+mBitmapOutCircle.getWidth()/2
									, height/2+mBitmapOutCircle.getHeight()/2);
			mRectInnerCircle=new RectF(width/2-mBitmapInnerCircle.getWidth()/2, height/2-mBitmapInnerCircle.getHeight()/2, width/2+mBitmapInnerCircle.getWidth()/2
					, height/2+mBitmapInnerCircle.getHeight()/2);
			
			startAnimation();
		}
		
	}
	
	private void startAnimation(){
		mAnimation=new ScanningAnimation();
		mAnimation.setDuration(1000);
		// With a 1000 ms duration and REVERSE mode, alpha falls from 1 to 0 over one second, then
		// rises back over the next.
		mAnimation.setRepeatCount(10000);
		mAnimation.setRepeatMode(Animation.REVERSE);
		mAnimation.setInterpolator(new AccelerateDecelerateInterpolator());	
		mAnimation.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation arg0) {
				// onDraw measures rotation from this moment.
				startTime=SystemClock.elapsedRealtime();
			}
			
			@Override
			public void onAnimationRepeat(Animation arg0) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation arg0) {
				
			}
		});
		this.startAnimation(mAnimation);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Paint p=new Paint();
		p.setAntiAlias(true);
		// The save/restore pair limits the rotation to the two rings, so the battery is drawn
		// upright afterwards.
		canvas.save();
	
		// Rotation angle grows with time elapsed since the animation started
		int degree=(int) (SystemClock.elapsedRealtime()-startTime)/5;
		// One degree per 5 ms: 1800 ms after start the angle is 360, one full turn.
		canvas.rotate(degree, this.mRectOutCircle.centerX(), this.mRectOutCircle.centerY());
		
		// onRecycle nulls and recycles these on detach, so every draw checks them first.
		if ((mBitmapOutCircle != null) && !mBitmapOutCircle.isRecycled()) {
			canvas.drawBitmap(this.mBitmapOutCircle, new Rect(0, 0, mBitmapOutCircle.getWidth(), mBitmapOutCircle.getHeight()), this.mRectOutCircle, p);
		}
		if ((mBitmapInnerCircle != null) && !mBitmapInnerCircle.isRecycled()) {
			canvas.drawBitmap(this.mBitmapInnerCircle, new Rect(0, 0, mBitmapInnerCircle.getWidth(), mBitmapInnerCircle.getHeight()), this.mRectInnerCircle, p);
		}
		canvas.restore();
		
		p.setColor(Color.rgb(9, 45, 103));
		p.setStyle(Paint.Style.STROKE);
		p.setStrokeWidth(3.0f);
		canvas.drawRoundRect(this.mRectBatteryOuter, 10, 10, p);

		p.setStyle(Paint.Style.FILL_AND_STROKE);
		canvas.drawRoundRect(this.mRectBatteryTop, 2, 2, p);
		
		
		Shader mShader=new LinearGradient(mRectBattery.right, mRectBattery.top, mRectBattery.right, mRectBattery.bottom, Color.YELLOW, Color.GREEN, Shader.TileMode.CLAMP);
		p.setShader(mShader);
 		// Alpha is applied to the gradient fill only, making the battery body pulse with the
 		// animation.
 		p.setAlpha((int) (255.0f * alpha));
		
		
		canvas.drawRoundRect(new RectF(mRectBattery), 8, 8, p);
		// Clearing the paint drops the shader, alpha and stroke settings, so the bolt is drawn as
		// a plain opaque fill.
		p.reset();
		
		p.setStyle(Paint.Style.FILL);
		p.setAntiAlias(true);
		
		Path path=new Path();
		// Bolt size follows the body. With a body 100 px tall, perF is about 16.7, so the bolt
		// spans about 33 px vertically and about 17 px horizontally around the centre.
		float perF=mRectBattery.height()/6;
		path.moveTo(mRectBattery.centerX(), mRectBattery.centerY()-perF);
		path.lineTo(mRectBattery.centerX()-perF/2, mRectBattery.centerY()+perF/7);
		path.lineTo(mRectBattery.centerX()+1, mRectBattery.centerY()+perF/7);
		path.lineTo(mRectBattery.centerX(), mRectBattery.centerY()+perF);
		path.lineTo(mRectBattery.centerX()+perF/2, mRectBattery.centerY()-perF/7);
		path.lineTo(mRectBattery.centerX()-1, mRectBattery.centerY()-perF/7);
		path.close();
		
		p.setColor(Color.rgb(9, 45, 103));
		canvas.drawPath(path, p);
	}
	/**
	 * Only alpha is changed and the Transformation is left alone, so the view itself does not
	 * move. Each invalidate also advances the ring rotation, because the angle is read from the
	 * clock.
	 */
	private class ScanningAnimation extends Animation {
		
		@Override
		protected void applyTransformation(float interpolatedTime, Transformation t) {
			alpha = 1 - interpolatedTime;
			invalidate();
		}
	}
}
