/*
 * Shows progress by widening an inner image to a share of this view's width. setProgress stores a
 * value and posts a refresh, and the refresh sets the image width from that value, the current
 * view width and the maximum. getProgress reports the stored value as a percentage of the maximum.
 */
package com.alterel.boost.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.alterel.boost.R;

public class BatteryProgressBar extends RelativeLayout {
	private ImageView mProgressView;
	private int Max =100;
	private int mProcess=0;
	private RelativeLayout.LayoutParams mParams=null;
	
	public BatteryProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context){
		LayoutInflater.from(context).inflate(R.layout.progress_bar_layout, this);
		mProgressView=(ImageView)findViewById(R.id.progress_);
	}
	public void setMax(int max){
		Max=max;
	}
	public int getMax(){
		return Max;
	}
	public void setProgress(int process){
		// Values above Max are dropped without any change or refresh.
		if(process>Max){
			return;
		}
		// Only move forward, except when resetting to 0 or jumping to Max
		if(process==0||process==Max||process>mProcess){	
			mProcess=process;
			// Posting defers the resize to the UI thread's queue, so getWidth is read when the
			// refresh runs rather than at call time.
			post(new Runnable() {
				@Override
				public void run() {
					refreshProcess();
				}
			});
		}else{
			return;
		}
	}
	public int getProgress(){
		// Integer percentage: with Max 200 and mProcess 50 this returns 25.
		return (mProcess*100)/Max;
	}
	
	private int getViewLength(){
		// Example: width 300, mProcess 40 and Max 100 give an image width of 120 px.
		return (getWidth()*mProcess/this.Max);
	}
	private void refreshProcess(){
		mProgressView.setAdjustViewBounds(true);
		mParams=(LayoutParams) mProgressView.getLayoutParams();
		mParams.width=getViewLength();
		mProgressView.setLayoutParams(mParams);
	}
}
