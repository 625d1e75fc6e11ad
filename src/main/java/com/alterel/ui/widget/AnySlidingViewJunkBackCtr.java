/*
 * Builds a bottom panel with a title, a size text, a content text and two buttons, and installs it
 * in the activity's sliding layer view. Cancel closes the layer, and exit finishes the activity.
 * The constructor looks up R.id.backLayer through the activity, so it must run after the
 * activity's content view has been set.
 */
package com.alterel.ui.widget;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.speed.booster.cn.R;

public class AnySlidingViewJunkBackCtr {
	
	private AnySlidingView slidingView;
	private Activity mActivity;
	
	private TextView titleView;
	private TextView sizeView;
	private TextView contentView;
	

	private Button exitBtn;
	private Button cancelBtn;
	

	private static final float BottomLayoutHeightRatio = 2.5f;

	public AnySlidingViewJunkBackCtr(Activity activity) {
		
		mActivity = activity;		
		
		// The layout is inflated without a parent, so its size and placement come from the
		// FrameLayout params built below: full width, wrapped height, pinned to the bottom.
		this.junkBackView = LayoutInflater.from(activity).inflate(R.layout.junk_back_layout, null);
		titleView = (TextView) junkBackView.findViewById(R.id.tv_title);
		sizeView = (TextView) junkBackView.findViewById(R.id.tv_size);
		contentView = (TextView) junkBackView.findViewById(R.id.tv_content);

		exitBtn = (Button) junkBackView.findViewById(R.id.btn_exit);
		cancelBtn = (Button) junkBackView.findViewById(R.id.btn_cancel);
		
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View paramView) {
				slidingView.closeLayer(true);
			}
		});
		
		exitBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View paramView) {
				mActivity.finish();
			}
		});

		slidingView = (AnySlidingView) activity.findViewById(R.id.backLayer);
		
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT); 

		lp.gravity = Gravity.BOTTOM;
		slidingView.setContent(junkBackView, lp);

		// A listener is registered, but every callback body is empty, so opening and closing
		// trigger nothing here.
		slidingView.setOnInteractListener(new AnySlidingView.OnInteractListener() {

			@Override
			public void onOpened() {
				
			}

			@Override
			public void onOpen() {
				
			}

			@Override
			public void onClosed() {
				
			}

			@Override
			public void onClose() {
				
			}
			
		});
		
	}

	/**
	 * Delegates to the sliding view; the constructor must have found backLayer for this call to
	 * work.
	 */
	public boolean isOpened() {
		return this.slidingView.isOpened();
	}

    View junkBackView;

	
}
