/*
 * A result card about lagging apps. Each factory returns null for a null or empty list, and
 * otherwise returns an item with its own posid and the list attached. Only createSlowEffectItem
 * sets isEffet; the other three differ only in posid. initView chooses the card's text from
 * isEffet and from how many packages are in the list.
 */
package com.alterel.ui.resultpage.lite;

import android.view.LayoutInflater;
import android.view.View;

import com.alterel.common.Commons;
import com.ixvatra.security.MoSecurityApplication;
import com.speed.booster.cn.R;

import java.util.List;

public class SlowItem extends LiteBaseItem {
	
	/**
	 * Package names; the factories guarantee it is non-empty, which the size() and get(0) calls
	 * rely on.
	 */
	public List<String> mLaggingList;
	
	@Override
	public void initView(LayoutInflater inflater) {
		mViewHolder.mCmViewAnimator.setDisplayedChild(1);
		hide();
		showBtGreen();
		
		// Effect variant: the title is formatted with the package count, the action button is
		// hidden and the solved icon is shown.
		if(isEffet){
			String title = MoSecurityApplication.getInstance().getResources().getString(R.string.result_page_slow_effect_title);
			mViewHolder.mNormalTitlteView.setText(safeFormat(
					title,
					title,
					mLaggingList.size()));
			mViewHolder.mNormalContentView.setText(R.string.result_page_slow_effect_summery);
			mViewHolder.mNormalButton.setVisibility(View.GONE);
			mViewHolder.mNormalIconView.setBackgroundResource(R.drawable.cm_boost_result_ico_exception_solved);
			
		}else{
			// With exactly one package, the title is formatted with that app's name, looked up
			// through Commons.getAppName. With several packages, the title uses the count instead.
			if(mLaggingList.size() == 1){
				String title = MoSecurityApplication.getInstance().getResources().getString(R.string.result_page_slow_title_r1);
				String packageName = mLaggingList.get(0);
				mViewHolder.mNormalTitlteView.setText(safeFormat(title, 
				title, Commons.getAppName(MoSecurityApplication.getInstance(), packageName)));
				String summery = MoSecurityApplication.getInstance().getResources().getString(R.string.result_page_cool_effect_summery);
				mViewHolder.mNormalContentView.setText(R.string.result_page_slow_summery_r1);
				
			}else{
				String title = MoSecurityApplication.getInstance().getResources().getString(R.string.result_page_slow_title);
				mViewHolder.mNormalTitlteView.setText(safeFormat(title, 
						title, mLaggingList.size()));
				mViewHolder.mNormalContentView.setText(R.string.result_page_slow_summery);
			}
			
			// Both non-effect cases show the action button and the exception icon.
			mViewHolder.mNormalButton.setVisibility(View.VISIBLE);
			mViewHolder.mNormalButton.setText(R.string.result_page_slow_bt);
			mViewHolder.mNormalIconView.setBackgroundResource(R.drawable.cm_boost_result_ico_exception);
		}
		
	}
	
	
	/**
	 * Callers must check for null, which is returned when laggingList is null or empty.
	 */
	public static SlowItem createSlowItem(List<String> laggingList){
		SlowItem item = null;
		if(!(laggingList == null || laggingList.isEmpty())){
			item = new SlowItem();
			item.isEffet = false;
			item.posid = 2023;
			item.mLaggingList = laggingList;
		}
		return item;
	}
	
	public static SlowItem createSlowJunkItem(List<String> laggingList){
		SlowItem item = null;
		if(!(laggingList == null || laggingList.isEmpty())){
			item = new SlowItem();
			item.isEffet = false;
			item.posid = 1004;
			item.mLaggingList = laggingList;
		}
		return item;
	}
	
	
	public static SlowItem createSlowProceessItem(List<String> laggingList){
		SlowItem item = null;
		if(!(laggingList == null || laggingList.isEmpty())){
			item = new SlowItem();
			item.isEffet = false;
			item.posid = 3023;
			item.mLaggingList = laggingList;
		}
		return item;
	}
	
	public static SlowItem createSlowEffectItem(List<String> laggingList){
		SlowItem item = null;
		if(!(laggingList == null || laggingList.isEmpty())){
			item = new SlowItem();
			item.isEffet = true;
			item.posid = 2104;
			item.mLaggingList = laggingList;
		}
		return item;
	}
	
}
