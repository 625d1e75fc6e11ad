/*
 * Builds the lagging-apps row. creatMainIconLaggingItem keeps a copy of the package names and the
 * handled count. initView shows the apps' icons, a title that names the one app or counts several,
 * and a summary that depends on the handled count.
 */
package com.alterel.ui.resultpage.lite;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;

import com.alterel.common.Commons;
import com.alterel.ui.resultpage.RPConfig;
import com.alterel.ui.resultpage.item.BottomItem;
import com.ixvatra.security.MoSecurityApplication;
import com.speed.booster.cn.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Main result row showing the icons of the apps that slow the phone down.
 */
public class MainIconItem extends LiteBaseItem {
	/**
	 * Set by the factory, which never leaves it empty, so initView can read its first entry.
	 */
	private ArrayList<String> mPkgList;
	private int mHandledCount;

	@Override
	public void initView(LayoutInflater inflater) {
		Resources res = MoSecurityApplication.getInstance().getResources();
		mViewHolder.mCmViewAnimator.setDisplayedChild(GROUP_NORMALICON);
		show_icon();
		showBtGreen();
		mViewHolder.mNormalIcon.setPackages2(mPkgList);
		// One package puts its app name in the title; two or more put the count instead, so 4 apps
		// give the counted title with 4.
		if (mPkgList.size() == 1) {
			mViewHolder.mNormalTitlteView.setText(res.getString(R.string.main_result_lagging_title_r1,
					Commons.getAppName(MoSecurityApplication.getInstance(), mPkgList.get(0))));
		} else {
			mViewHolder.mNormalTitlteView.setText(res.getString(R.string.main_result_lagging_title,
					mPkgList.size()));
		}
		// A positive handled count replaces the generic summary with the one carrying that count.
		mViewHolder.mNormalContentView.setText(mHandledCount > 0
				? res.getString(R.string.main_result_lagging_fixed, mHandledCount)
				: res.getString(R.string.main_result_lagging_content));
		mViewHolder.mNormalButton.setVisibility(View.VISIBLE);
		mViewHolder.mNormalButton.setText(R.string.main_result_lagging_bt);
	}

	/**
	 * Null for no lagging app. handledCount is how many of them a job has already dealt with.
	 */
	public static BottomItem creatMainIconLaggingItem(List<String> laggingList, int handledCount) {
		if (laggingList == null || laggingList.isEmpty()) {
			return null;
		}
		MainIconItem item = new MainIconItem();
		item.posid = RPConfig.MAIN_POSID_SLOW;
		// A copy, so later changes to the caller's list do not change this row.
		item.mPkgList = new ArrayList<String>(laggingList);
		item.mHandledCount = handledCount;
		return item;
	}
}
