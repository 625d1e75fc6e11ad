/*
 * An ImageView that can dim itself while pressed. When pressed feedback is enabled, touch down
 * applies the down alpha, and up or cancel restores the normal alpha. The event is then still
 * passed to ImageView, so click handling is unchanged.
 */
package com.alterel.ui.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import java.lang.reflect.Method;

public class AlphaImageView extends ImageView{
	private boolean mEnablePressed;
	
	private int mNormalAlpha = 0xFF;
	private int mDownlpha = 0xA0;

	public AlphaImageView(Context context) {
		super(context);
	}
	public AlphaImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public AlphaImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public void alpha(int alpha) {
		// Below API 16 the plain setAlpha is used; otherwise setImageAlpha is found by reflection,
		// and any failure is ignored, leaving the alpha as it was.
		if (Build.VERSION.SDK_INT < 16) {
			setAlpha(alpha);
		} else {
			try {
				Method m = ImageView.class.getMethod("setImageAlpha", int.class);
				m.invoke(this, alpha);
			} catch (Exception e) {}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		if(!mEnablePressed){
			return super.onTouchEvent(event);
		}
		
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			performDown();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			performUp();
			break;
		default:
			break;
		}
		return super.onTouchEvent(event);
	}

	public void setEnablePressed(boolean enable){
		mEnablePressed = enable;
	}
	
	/**
	 * Stores both levels (defaults 255 and 160) and applies the normal level at once.
	 */
	public void setPerformAlpha(int normal, int down){
		
		mNormalAlpha = normal;
		mDownlpha = down;
		
		alpha(mNormalAlpha);
	}
	
	private void performDown() {
		alpha(mDownlpha);
	}
	
	private void performUp(){
		alpha(mNormalAlpha);
	}
}
