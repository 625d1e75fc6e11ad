/*
 * Runs the background frame animation while the view is attached and visible, and stops it when
 * the view is detached or hidden. The mbStarted flag makes repeated start or stop callbacks do
 * nothing. The background must be an AnimationDrawable, because both paths cast it.
 */
package com.alterel.ui.widget;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

public class AnimImageView extends ImageView {
	private boolean mbStarted = false;
	public AnimImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public AnimImageView(Context context) {
		super(context);
		init();
	}
	
	private void init(){
	}
	
	private void start(){
		if (mbStarted == false) {
			mbStarted = true;
			AnimationDrawable draw = (AnimationDrawable) getBackground();
			draw.start();
		}
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		start();
	}
	
	@Override
	protected void onDetachedFromWindow() {
		// The animation is stopped before the view is detached, so it does not keep running once
		// the view leaves the window.
		stop();
		super.onDetachedFromWindow();
	}
	
	private void stop(){
		if (mbStarted == true) {
			mbStarted = false;
			AnimationDrawable draw = (AnimationDrawable) getBackground();
			draw.stop();
		}
	}
	
	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		if (visibility == View.VISIBLE) {
			start();
		} else {
			stop();
		}
		
		super.onVisibilityChanged(changedView, visibility);
	}
}
